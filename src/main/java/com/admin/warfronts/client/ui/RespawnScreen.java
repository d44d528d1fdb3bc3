/*
 * Lets a player waiting to respawn pick a class, cycle a five-slot loadout and choose a spawn,
 * then ask the server to deploy, while showing a tactical map and a respawn countdown. The screen
 * is built from an S2COpenDeployScreen message; a legacy S2COpenRespawnUI is converted into one
 * first. applyUpdate replaces teams, points and unsafe flags from each S2CMatchStateUpdate, then
 * recomputeSpawnStates derives each spawn's state, ensureValidSelectedSpawn repairs the selection
 * and recomputeDeployEnabled gates the Deploy button. Class, spawn and loadout choices are
 * mirrored into the per-game ClientDeployPlanningState, so reopening the screen restores them.
 * Deploy stays locked from the click until onDeploymentResult answers, and an accepted result
 * closes the screen.
 */
package com.admin.warfronts.client.ui;

import com.admin.warfronts.client.ClientDeployPlanningState;
import com.admin.warfronts.client.MinimapTextureCache;
import com.admin.warfronts.config.ClassType;
import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.network.C2SRunCommand;
import com.admin.warfronts.network.C2SSelectDeployment;
import com.admin.warfronts.network.NetworkHandler;
import com.admin.warfronts.network.S2CDeploymentResult;
import com.admin.warfronts.network.S2CMatchStateUpdate;
import com.admin.warfronts.network.S2COpenDeployScreen;
import com.admin.warfronts.network.S2COpenRespawnUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Respawn/deploy screen: class and loadout selection, tactical map, and spawn list.
 */
public final class RespawnScreen extends Screen {

    /**
     * Match key, compared case-insensitively, used to drop updates and deploy results for other
     * games and to look up planning state and the minimap texture.
     */
    private final String gameId;
    /**
     * Kept as the live model: recomputeSpawnStates overwrites the state of each spawn in
     * data.spawns, and applyUpdate overwrites playerTeamId.
     */
    private final S2COpenDeployScreen data;
    /**
     * Copied into new lists on open and replaced wholesale on every match update, so render code
     * only reads the latest snapshot.
     */
    private List<S2COpenRespawnUI.TeamInfo> teams;
    private List<S2COpenRespawnUI.PointInfo> points;

    // Live, client-side ticking for respawn countdown.
    private final Map<String, Boolean> spawnUnsafe = new HashMap<>();
    /**
     * Displayed countdown in server ticks, re-derived each tick; Deploy is blocked while it is
     * above 5.
     */
    private int localRespawnTicks;
    /**
     * Last authoritative respawn tick count, never negative; the per-tick interpolation subtracts
     * elapsed ticks from this value.
     */
    private int lastServerRespawnTicks;
    // When we last received an authoritative respawn tick count from the server.
    // We interpolate down from this without causing snapback on low-TPS servers.
    private long respawnSyncClientMs;
    /**
     * Baseline match tick count and client time of the previous update; the gap to the next update
     * gives one tick-speed sample.
     */
    private int lastServerMatchTicksElapsed;
    private long lastMatchStateUpdateClientMs;
    /**
     * Smoothed milliseconds per server tick, starting at 50 (20 ticks per second) and kept within
     * 25 to 250.
     */
    private double msPerServerTickEstimate = 50.0;

    // Left-hand loadout panel position, used when rendering the rows.
    private int loadoutPanelX;
    private int loadoutPanelW;
    /**
     * Zero means the layout has not been built yet, and renderLoadoutRows then uses its own
     * fallback positions.
     */
    private int loadoutPanelY;

    /**
     * Compared case-insensitively against spawn ids; it can be null when no spawn is available or
     * unsafe.
     */
    private String selectedSpawnId;

    // Deploy planning state
    private ClassType selectedClass = ClassType.ASSAULT;
    /**
     * Indices into the current class's allowed list for each category; -1 means the category has
     * no entries, and a stored value may be out of range until sanitized.
     */
    private int mainIdx;
    private int sideIdx;
    private int gadgetIdx;
    private int bonusIdx;
    private int foodIdx;

    // Deploy lifecycle feedback (server echoes via S2CDeploymentResult)
    private boolean deployRequested;
    /**
     * Null hides the red feedback line; each Deploy click clears it.
     */
    private String lastDeployError;
    /**
     * Counted down once per client tick in the tick method; while positive, Deploy stays disabled.
     */
    private int deployCooldownTicks;
    /**
     * A click locks Deploy for 10 ticks and a rejection for 20; both use Math.max, so a longer
     * remaining lock is never shortened.
     */
    private static final int DEPLOY_CLICK_COOLDOWN_TICKS = 10;
    private static final int DEPLOY_REJECT_COOLDOWN_TICKS = 20;

    /**
     * Maps an item SNBT string to its display name, including "(invalid)" for strings that fail to
     * parse, so each string is parsed at most once per screen instance.
     */
    private final Map<String, String> itemNameCache = new HashMap<>();

    /**
     * Constant order matches the loadout rows from top to bottom and the order of the index
     * arguments in C2SSelectDeployment.
     */
    private enum Category {
        MAIN, SIDE, GADGET, BONUS, FOOD
    }

    /**
     * Null until the layout is built, so applyUpdate and onSpawnSelected check it before use.
     */
    private WidgetSpawnList spawnList;
    private Button deployButton;
    private Button redeployButton;

    // Class tabs
    private Button tabAssault;
    private Button tabEngineer;
    private Button tabSupport;
    private Button tabRecon;

    // Loadout cycling controls
    private Button mainPrev;
    private Button mainNext;
    private Button sidePrev;
    private Button sideNext;
    private Button gadgetPrev;
    private Button gadgetNext;
    private Button bonusPrev;
    private Button bonusNext;
    private Button foodPrev;
    private Button foodNext;

    /**
     * Order matters here: applyPlanningState restores the saved spawn id first,
     * recomputeSpawnStates derives states from ownership, and only then can
     * ensureValidSelectedSpawn judge and repair the selection.
     */
    public RespawnScreen(S2COpenDeployScreen data) {
        super(Component.m_237113_("Respawn"));
        this.data = data;
        this.gameId = data.gameId;
        this.teams = new ArrayList<>(data.teams);
        this.points = new ArrayList<>(data.points);

        // A negative count from the server is treated as zero, which reads as ready.
        this.localRespawnTicks = Math.max(0, data.respawnTicksRemaining);
        this.lastServerRespawnTicks = this.localRespawnTicks;
        // Anchor our interpolation clock at screen-open time. If ticks are missing at low TPS,
        // we will freeze at the last server value instead of snapping upward.
        this.respawnSyncClientMs = System.currentTimeMillis();
        this.lastMatchStateUpdateClientMs = this.respawnSyncClientMs;
        // Seeds the tick-speed estimator so the first update yields a usable sample.
        this.lastServerMatchTicksElapsed = Math.max(0, data.ticksElapsed);

        this.spawnUnsafe.clear();
        for (S2COpenDeployScreen.SpawnInfo s : data.spawns) {
            // Null entries are skipped; only UNSAFE maps to true, and UNAVAILABLE is stored as
            // false because recomputeSpawnStates re-derives it from point ownership.
            if (s == null || s.spawnId == null) continue;
            spawnUnsafe.put(s.spawnId, (s.state == S2COpenDeployScreen.SpawnState.UNSAFE));
        }

        applyPlanningState();
        recomputeSpawnStates();
        ensureValidSelectedSpawn();
    }

    /**
     * Adapts the older open message by converting it and delegating to the main constructor.
     */
    public RespawnScreen(S2COpenRespawnUI legacy) {
        this(convertLegacy(legacy));
    }

    /**
     * Copies each scalar field and assigns the loadouts, teams and points references as they are,
     * but rebuilds every spawn: the legacy boolean unsafe flag becomes UNSAFE, otherwise
     * AVAILABLE. UNAVAILABLE is not produced here; recomputeSpawnStates can assign it later.
     */
    private static S2COpenDeployScreen convertLegacy(S2COpenRespawnUI legacy) {
        S2COpenDeployScreen deploy = new S2COpenDeployScreen();
        deploy.gameId = legacy.gameId;
        deploy.mode = legacy.mode;
        deploy.timeLimitMinutes = legacy.timeLimitMinutes;
        deploy.ticksElapsed = legacy.ticksElapsed;
        deploy.playerTeamId = legacy.playerTeamId;
        deploy.respawnTicksRemaining = legacy.respawnTicksRemaining;
        deploy.hasBattlefield = legacy.hasBattlefield;
        deploy.battlefieldDimension = legacy.battlefieldDimension;
        deploy.battlefieldMinX = legacy.battlefieldMinX;
        deploy.battlefieldMinY = legacy.battlefieldMinY;
        deploy.battlefieldMinZ = legacy.battlefieldMinZ;
        deploy.battlefieldMaxX = legacy.battlefieldMaxX;
        deploy.battlefieldMaxY = legacy.battlefieldMaxY;
        deploy.battlefieldMaxZ = legacy.battlefieldMaxZ;
        deploy.loadouts = legacy.loadouts;
        deploy.teams = legacy.teams;
        deploy.points = legacy.points;
        for (S2COpenRespawnUI.SpawnInfo s : legacy.spawns) {
            S2COpenDeployScreen.SpawnInfo si = new S2COpenDeployScreen.SpawnInfo();
            si.spawnId = s.spawnId;
            si.name = s.name;
            si.teamId = s.teamId;
            si.dimension = s.dimension;
            si.x = s.x;
            si.y = s.y;
            si.z = s.z;
            si.state = s.unsafe ? S2COpenDeployScreen.SpawnState.UNSAFE : S2COpenDeployScreen.SpawnState.AVAILABLE;
            deploy.spawns.add(si);
        }
        return deploy;
    }

    /**
     * Restores the last choices made for this game. A null saved class keeps the ASSAULT default.
     * Only negative indices are replaced with defaults; a non-negative index beyond the list is
     * kept and later handled by sanitizeIdx or the default fallbacks.
     */
    private void applyPlanningState() {
        ClientDeployPlanningState ps = ClientDeployPlanningState.forGame(gameId);
        if (ps.selectedClass != null) {
            selectedClass = ps.selectedClass;
        }
        selectedSpawnId = ps.selectedSpawnId;

        mainIdx = ps.mainIdx;
        sideIdx = ps.sideIdx;
        gadgetIdx = ps.gadgetIdx;
        bonusIdx = ps.bonusIdx;
        foodIdx = ps.foodIdx;

        // Ensure indices default-clamp
        if (mainIdx < 0) mainIdx = clampToDefault(Category.MAIN);
        if (sideIdx < 0) sideIdx = clampToDefault(Category.SIDE);
        if (gadgetIdx < 0) gadgetIdx = clampToDefault(Category.GADGET);
        if (bonusIdx < 0) bonusIdx = clampToDefault(Category.BONUS);
        if (foodIdx < 0) foodIdx = clampToDefault(Category.FOOD);
    }

    /**
     * Called after every user choice, so closing and reopening the screen for the same game
     * restores class, spawn and loadout.
     */
    private void persistPlanningState() {
        ClientDeployPlanningState ps = ClientDeployPlanningState.forGame(gameId);
        ps.selectedClass = selectedClass;
        ps.selectedSpawnId = selectedSpawnId;
        ps.mainIdx = mainIdx;
        ps.sideIdx = sideIdx;
        ps.gadgetIdx = gadgetIdx;
        ps.bonusIdx = bonusIdx;
        ps.foodIdx = foodIdx;
    }

    /**
     * Updates for a different or null game id are ignored. The order is: refresh the tick-speed
     * estimate, re-anchor the countdown, replace team, point and unsafe data, then re-derive spawn
     * states, repair the selection, refresh the list widget and re-gate Deploy.
     */
    public void applyUpdate(S2CMatchStateUpdate update) {
        if (update == null) return;
        if (update.gameId == null || !update.gameId.equalsIgnoreCase(this.gameId)) return;

        // Estimate server tick speed from incoming updates to keep client countdown smooth.
        long nowMs = System.currentTimeMillis();
        int newTicksElapsed = Math.max(0, update.ticksElapsed);
        int deltaTicks = newTicksElapsed - lastServerMatchTicksElapsed;
        long deltaMs = Math.max(0L, nowMs - lastMatchStateUpdateClientMs);
        // Skips the sample when the tick count did not advance or went backwards, or no time
        // passed, which avoids dividing by zero and negative speeds.
        if (deltaTicks > 0 && deltaMs > 0L) {
            double sample = (double) deltaMs / (double) deltaTicks;
            sample = Math.max(25.0, Math.min(250.0, sample));
            msPerServerTickEstimate = (msPerServerTickEstimate * 0.8d) + (sample * 0.2d);
        }
        // The baselines advance even when no sample was taken, so the next sample measures only
        // the newest gap.
        lastServerMatchTicksElapsed = newTicksElapsed;
        lastMatchStateUpdateClientMs = nowMs;

        this.lastServerRespawnTicks = Math.max(0, update.respawnTicksRemaining);

        // Re-anchor the countdown on the authoritative server value.
        respawnSyncClientMs = nowMs;
        localRespawnTicks = lastServerRespawnTicks;

        // A team change matters here because point spawns are usable only when owned by this team.
        data.playerTeamId = update.playerTeamId;

        // Replace mutable, volatile game state.
        this.teams = new ArrayList<>(update.teams);
        this.points = new ArrayList<>(update.points);
        // The unsafe flags are replaced entirely; a spawn missing from the update's map counts as
        // safe.
        this.spawnUnsafe.clear();
        this.spawnUnsafe.putAll(update.spawnUnsafe);

        // Recompute spawn states based on playerTeamId + point ownership and existing unsafe flags.
        recomputeSpawnStates();
        ensureValidSelectedSpawn();

        // The list is handed the same SpawnInfo objects whose states were just recomputed, then
        // re-synced to the possibly repaired selection.
        if (spawnList != null) {
            spawnList.setDataDeploy(data.spawns);
            spawnList.setSelectedSpawn(selectedSpawnId);
            // Allow selecting unsafe spawns when nothing else is available.
            spawnList.setAllowUnsafeSelection(!hasAnyAvailableSpawn());
        }

        recomputeDeployEnabled();
    }

    /**
     * Results for other games leave the pending flag set. An accepted deploy clears the current
     * screen straight away; a rejection shows the server reason and starts the longer lock.
     */
    public void onDeploymentResult(S2CDeploymentResult msg) {
        if (msg == null) return;
        if (msg.gameId == null || !msg.gameId.equalsIgnoreCase(this.gameId)) return;
        deployRequested = false;
        if (msg.accepted) {
            Minecraft.m_91087_().m_91152_(null);
            return;
        }
        // A null or blank reason falls back to a generic message so the player still sees
        // feedback.
        lastDeployError = (msg.reason == null || msg.reason.isBlank()) ? "Deploy rejected" : msg.reason;
        deployCooldownTicks = Math.max(deployCooldownTicks, DEPLOY_REJECT_COOLDOWN_TICKS);
        recomputeDeployEnabled();
    }

    /**
     * Spawn ids beginning with "point:" (any case) take ownership from the named point: not owned
     * by this team gives UNAVAILABLE, otherwise the unsafe flag picks UNSAFE or AVAILABLE.
     * Example: id "point:B", point "b" owned by "red", player team "RED" gives owned. A point
     * missing from the list or with no owner makes its spawn UNAVAILABLE.
     */
    private void recomputeSpawnStates() {
        // Build ownership map for points
        Map<String, String> ownerByPointId = new HashMap<>();
        for (S2COpenRespawnUI.PointInfo p : this.points) {
            if (p == null || p.pointId == null) continue;
            // Keys are lowercased for case-insensitive lookup; if two points share an id, the
            // later one wins.
            ownerByPointId.put(p.pointId.toLowerCase(), p.ownerTeamId);
        }

        // A null team becomes the empty string, so a point spawn then counts as owned only if its
        // owner id is also empty.
        String myTeamId = (data.playerTeamId != null) ? data.playerTeamId : "";
        for (S2COpenDeployScreen.SpawnInfo s : data.spawns) {
            if (s == null || s.spawnId == null) continue;
            // Unlike other lookups in this class, this map lookup uses the exact spawn id, so the
            // case must match the server's keys.
            boolean unsafe = Boolean.TRUE.equals(spawnUnsafe.get(s.spawnId));

            // Point spawns are owned by the point's owner.
            if (s.spawnId.toLowerCase().startsWith("point:")) {
                String pointId = s.spawnId.substring("point:".length());
                String owner = ownerByPointId.get(pointId.toLowerCase());
                boolean owned = owner != null && owner.equalsIgnoreCase(myTeamId);
                if (!owned) {
                    s.state = S2COpenDeployScreen.SpawnState.UNAVAILABLE;
                } else {
                    s.state = unsafe ? S2COpenDeployScreen.SpawnState.UNSAFE : S2COpenDeployScreen.SpawnState.AVAILABLE;
                }
                continue;
            }

            // Other spawns are available unless flagged unsafe.
            s.state = unsafe ? S2COpenDeployScreen.SpawnState.UNSAFE : S2COpenDeployScreen.SpawnState.AVAILABLE;
        }
    }

    /**
     * Builds the three-column layout. top is 38 and the middle height is the screen height minus
     * 108. The side panels take a fifth of the width, clamped to 170–210; at width 960 both are
     * 192, leaving a map of 960 − 20 − 384 = 556. renderTacticalMap repeats these formulas, so
     * both must change together.
     */
    @Override
    protected void m_7856_() {
        int padding = 10;
        int topBarY = 6;
        int topBarH = 22;
        int top = topBarY + topBarH + 10;
        int bottomH = 70;
        int mainH = this.f_96544_ - top - bottomH;

        int leftW = Math.min(210, Math.max(170, this.f_96543_ / 5));
        int rightW = Math.min(210, Math.max(170, this.f_96543_ / 5));
        int mapW = Math.max(160, this.f_96543_ - padding * 2 - leftW - rightW);

        // Top bar: class tabs (centered)
        int tabsTotalW = 90 * 4 + 4 * 3;
        int tabsX = (this.f_96543_ - tabsTotalW) / 2;
        tabAssault = Button.m_253074_(Component.m_237113_("ASSAULT"), b -> onClassSelected(ClassType.ASSAULT))
                .m_252987_(tabsX, topBarY, 90, 20)
                .m_253136_();
        tabEngineer = Button.m_253074_(Component.m_237113_("ENGINEER"), b -> onClassSelected(ClassType.ENGINEER))
                .m_252987_(tabsX + 94, topBarY, 90, 20)
                .m_253136_();
        tabSupport = Button.m_253074_(Component.m_237113_("SUPPORT"), b -> onClassSelected(ClassType.SUPPORT))
                .m_252987_(tabsX + 188, topBarY, 90, 20)
                .m_253136_();
        tabRecon = Button.m_253074_(Component.m_237113_("RECON"), b -> onClassSelected(ClassType.RECON))
                .m_252987_(tabsX + 282, topBarY, 90, 20)
                .m_253136_();
        this.m_142416_(tabAssault);
        this.m_142416_(tabEngineer);
        this.m_142416_(tabSupport);
        this.m_142416_(tabRecon);
        // Tabs only exist from this point on; earlier calls to updateTabStyles return early.
        updateTabStyles();

        // Left panel: stacked loadout cycling (MAIN/SIDE/GADGET/BONUS/FOOD), vertically centered.
        int leftX = padding;
        int leftY = top;
        int loadoutRows = 6; // 5 categories + ammo summary row
        int rowH = 22;
        int loadoutPanelH = loadoutRows * rowH;
        // Centres the six rows in the middle area but never above top. Example: a middle height of
        // 400 and a 132-pixel panel put the first row 134 pixels below top.
        int loadoutY = Math.max(leftY, leftY + (mainH - loadoutPanelH) / 2);

        int arrowsW = 18;
        // Two 18-pixel arrows plus a 4-pixel gap and a 4-pixel right margin, right-aligned in the
        // left panel.
        int arrowsLeftX = leftX + leftW - (arrowsW * 2) - 4;

        // Saved so renderLoadoutRows draws labels beside the arrow buttons built below.
        loadoutPanelX = leftX;
        loadoutPanelW = leftW;
        loadoutPanelY = loadoutY;

        mainPrev = Button.m_253074_(Component.m_237113_("<"), b -> cycleLoadout(Category.MAIN, -1))
                .m_252987_(arrowsLeftX, loadoutY, arrowsW, 20).m_253136_();
        this.m_142416_(mainPrev);
        mainNext = Button.m_253074_(Component.m_237113_(">"), b -> cycleLoadout(Category.MAIN, +1))
            .m_252987_(arrowsLeftX + arrowsW + 4, loadoutY, arrowsW, 20).m_253136_();
        this.m_142416_(mainNext);

        sidePrev = Button.m_253074_(Component.m_237113_("<"), b -> cycleLoadout(Category.SIDE, -1))
                .m_252987_(arrowsLeftX, loadoutY + rowH, arrowsW, 20).m_253136_();
        this.m_142416_(sidePrev);
        sideNext = Button.m_253074_(Component.m_237113_(">"), b -> cycleLoadout(Category.SIDE, +1))
            .m_252987_(arrowsLeftX + arrowsW + 4, loadoutY + rowH, arrowsW, 20).m_253136_();
        this.m_142416_(sideNext);

        gadgetPrev = Button.m_253074_(Component.m_237113_("<"), b -> cycleLoadout(Category.GADGET, -1))
            .m_252987_(arrowsLeftX, loadoutY + rowH * 2, arrowsW, 20).m_253136_();
        this.m_142416_(gadgetPrev);
        gadgetNext = Button.m_253074_(Component.m_237113_(">"), b -> cycleLoadout(Category.GADGET, +1))
            .m_252987_(arrowsLeftX + arrowsW + 4, loadoutY + rowH * 2, arrowsW, 20).m_253136_();
        this.m_142416_(gadgetNext);

        bonusPrev = Button.m_253074_(Component.m_237113_("<"), b -> cycleLoadout(Category.BONUS, -1))
            .m_252987_(arrowsLeftX, loadoutY + rowH * 3, arrowsW, 20).m_253136_();
        this.m_142416_(bonusPrev);
        bonusNext = Button.m_253074_(Component.m_237113_(">"), b -> cycleLoadout(Category.BONUS, +1))
            .m_252987_(arrowsLeftX + arrowsW + 4, loadoutY + rowH * 3, arrowsW, 20).m_253136_();
        this.m_142416_(bonusNext);

        foodPrev = Button.m_253074_(Component.m_237113_("<"), b -> cycleLoadout(Category.FOOD, -1))
            .m_252987_(arrowsLeftX, loadoutY + rowH * 4, arrowsW, 20).m_253136_();
        this.m_142416_(foodPrev);
        foodNext = Button.m_253074_(Component.m_237113_(">"), b -> cycleLoadout(Category.FOOD, +1))
            .m_252987_(arrowsLeftX + arrowsW + 4, loadoutY + rowH * 4, arrowsW, 20).m_253136_();
        this.m_142416_(foodNext);

        // Right panel: spawns list
        spawnList = new WidgetSpawnList(this.f_96541_, padding + leftW + mapW, top, rightW, mainH,
            this::onSpawnSelected);
        spawnList.setDataDeploy(data.spawns);
        spawnList.setSelectedSpawn(selectedSpawnId);
        // Unsafe spawns become clickable only when no spawn is AVAILABLE, matching the last-resort
        // rule in canAttemptDeploy.
        spawnList.setAllowUnsafeSelection(!hasAnyAvailableSpawn());
        this.m_142416_(spawnList);

        // Bottom bar
        deployButton = Button.m_253074_(Component.m_237113_("Deploy"), b -> {
            if (!canAttemptDeploy()) return;
            deployRequested = true;
            lastDeployError = null;
            deployCooldownTicks = Math.max(deployCooldownTicks, DEPLOY_CLICK_COOLDOWN_TICKS);
            recomputeDeployEnabled();
            NetworkHandler.sendToServer(new C2SSelectDeployment(
                    data.gameId,
                    selectedClass,
                    selectedSpawnId,
                    sanitizeIdx(Category.MAIN, mainIdx),
                    sanitizeIdx(Category.SIDE, sideIdx),
                    sanitizeIdx(Category.GADGET, gadgetIdx),
                    sanitizeIdx(Category.BONUS, bonusIdx),
                    sanitizeIdx(Category.FOOD, foodIdx)
            ));
        })
                .m_252987_(padding + leftW + mapW + rightW - 140, this.f_96544_ - 36, 130, 26)
                .m_253136_();
        this.m_142416_(deployButton);

        redeployButton = Button.m_253074_(Component.m_237113_("Redeploy"), b -> {
            NetworkHandler.sendToServer(new C2SRunCommand("warfronts redeploy"));
        })
            .m_252987_(padding + leftW + mapW + rightW - 250, this.f_96544_ - 36, 100, 26)
            .m_253136_();
        // Redeploy is disabled in WAVES mode and otherwise sends a server command string.
        redeployButton.f_93623_ = (data.mode != GameConfig.Mode.WAVES);
        this.m_142416_(redeployButton);

        // Sends the leave command and then the GUI command in that order, then closes this screen
        // without waiting for a reply.
        Button leaveMatchButton = Button.m_253074_(Component.m_237113_("Leave Match"), b -> {
            NetworkHandler.sendToServer(new C2SRunCommand("warfronts game leave"));
            NetworkHandler.sendToServer(new C2SRunCommand("warfronts gui"));
            Minecraft.m_91087_().m_91152_(null);
        })
            .m_252987_(padding + leftW + mapW + rightW - 380, this.f_96544_ - 36, 120, 26)
            .m_253136_();
        this.m_142416_(leaveMatchButton);

        // Applies the current lock, countdown and selection rules to the newly created Deploy
        // button.
        recomputeDeployEnabled();
    }

    /**
     * selectedClass is set first because cat() reads it, so each index is checked against the new
     * class's list: it is kept if still in range, otherwise replaced with that category's default.
     */
    private void onClassSelected(ClassType type) {
        this.selectedClass = type;

        // Preserve previous selections where possible when switching class.
        this.mainIdx = sanitizeOrDefault(Category.MAIN, this.mainIdx);
        this.sideIdx = sanitizeOrDefault(Category.SIDE, this.sideIdx);
        this.gadgetIdx = sanitizeOrDefault(Category.GADGET, this.gadgetIdx);
        this.bonusIdx = sanitizeOrDefault(Category.BONUS, this.bonusIdx);
        this.foodIdx = sanitizeOrDefault(Category.FOOD, this.foodIdx);

        persistPlanningState();
        updateTabStyles();
        recomputeDeployEnabled();
    }

    /**
     * No state check happens here; an UNAVAILABLE pick simply leaves Deploy disabled through
     * canAttemptDeploy.
     */
    private void onSpawnSelected(String spawnId) {
        this.selectedSpawnId = spawnId;
        if (spawnList != null) spawnList.setSelectedSpawn(selectedSpawnId);
        persistPlanningState();
        recomputeDeployEnabled();
    }

    /**
     * Returns the state of the first case-insensitive id match, or null when nothing is selected
     * or the id is gone, which keeps Deploy disabled.
     */
    private S2COpenDeployScreen.SpawnState selectedSpawnState() {
        if (selectedSpawnId == null) return null;
        for (S2COpenDeployScreen.SpawnInfo s : data.spawns) {
            if (s == null || s.spawnId == null) continue;
            if (s.spawnId.equalsIgnoreCase(selectedSpawnId)) return s.state;
        }
        return null;
    }

    /**
     * True as soon as one spawn is AVAILABLE; UNSAFE and UNAVAILABLE spawns do not count.
     */
    private boolean hasAnyAvailableSpawn() {
        for (S2COpenDeployScreen.SpawnInfo s : data.spawns) {
            if (s == null) continue;
            if (s.state == S2COpenDeployScreen.SpawnState.AVAILABLE) return true;
        }
        return false;
    }

    /**
     * The 5-tick threshold is the same one the timer uses to show "Ready". Every check must pass:
     * no pending request, no lock, a class, a spawn, valid indices, and a spawn that is AVAILABLE
     * or, when none is, UNSAFE.
     */
    private boolean canAttemptDeploy() {
        // Once we've requested deploy, keep Deploy disabled until the server responds.
        if (deployRequested) return false;
        if (deployCooldownTicks > 0) return false;
        if (localRespawnTicks > 5) return false;
        if (selectedClass == null) return false;
        if (selectedSpawnId == null || selectedSpawnId.isBlank()) return false;

        // Require: exactly one selection per stacked category (category required),
        // and food is optional only when the category has no allowed entries.
        if (sanitizeIdx(Category.MAIN, mainIdx) < 0) return false;
        if (sanitizeIdx(Category.SIDE, sideIdx) < 0) return false;
        if (sanitizeIdx(Category.GADGET, gadgetIdx) < 0) return false;
        if (sanitizeIdx(Category.BONUS, bonusIdx) < 0) return false;
        // Food may be left unselected only when its allowed list is empty.
        if (requiresSelection(Category.FOOD) && sanitizeIdx(Category.FOOD, foodIdx) < 0) {
            return false;
        }

        S2COpenDeployScreen.SpawnState spawnState = selectedSpawnState();
        if (spawnState == S2COpenDeployScreen.SpawnState.AVAILABLE) return true;
        // Unsafe spawns are allowed only as a last resort.
        if (spawnState == S2COpenDeployScreen.SpawnState.UNSAFE && !hasAnyAvailableSpawn()) return true;
        return false;
    }

    /**
     * Keeps a selection that canAttemptDeploy would accept; otherwise picks the first AVAILABLE
     * spawn in list order, then the first UNSAFE one, else null. The result is not persisted here.
     */
    private void ensureValidSelectedSpawn() {
        // If current selection is still valid for this game, keep it.
        S2COpenDeployScreen.SpawnState st = selectedSpawnState();
        if (st == S2COpenDeployScreen.SpawnState.AVAILABLE) return;
        if (st == S2COpenDeployScreen.SpawnState.UNSAFE && !hasAnyAvailableSpawn()) return;

        // Otherwise pick a good default: first AVAILABLE, else first UNSAFE.
        String firstUnsafe = null;
        for (S2COpenDeployScreen.SpawnInfo s : data.spawns) {
            if (s == null || s.spawnId == null) continue;
            if (s.state == S2COpenDeployScreen.SpawnState.AVAILABLE) {
                selectedSpawnId = s.spawnId;
                return;
            }
            if (firstUnsafe == null && s.state == S2COpenDeployScreen.SpawnState.UNSAFE) {
                firstUnsafe = s.spawnId;
            }
        }
        selectedSpawnId = firstUnsafe;
    }

    /**
     * Does nothing before the layout exists, because the button is created there.
     */
    private void recomputeDeployEnabled() {
        if (deployButton == null) return;
        deployButton.f_93623_ = canAttemptDeploy();
    }

    /**
     * Example: the last server value is 100 ticks, the estimate is 50 ms and 1200 ms have passed
     * since the sync, giving 24 elapsed ticks and a display of 76. Past 2500 ms without an update,
     * the display holds the server value and re-anchors its clock.
     */
    @Override
    public void m_86600_() {
        // Interpolate the displayed respawn countdown from the last authoritative server sync.
        // If updates stall, fall back to the last server value.
        long nowMs = System.currentTimeMillis();

        long msSinceUpdate = Math.max(0L, nowMs - this.lastMatchStateUpdateClientMs);
        if (msSinceUpdate > 2500L) {
            // Updates stalled; freeze on the last known server-authoritative value.
            this.localRespawnTicks = Math.max(0, this.lastServerRespawnTicks);
            this.respawnSyncClientMs = nowMs;
        } else {
            long elapsedMs = Math.max(0, nowMs - this.respawnSyncClientMs);
            // Clamps again because the estimate is also clamped when it is updated.
            double msPerTick = Math.max(25.0, Math.min(250.0, this.msPerServerTickEstimate));
            int elapsedServerTicks = (int) Math.floor(elapsedMs / msPerTick);
            this.localRespawnTicks = Math.max(0, this.lastServerRespawnTicks - elapsedServerTicks);
        }

        // Runs once per client tick; re-gating every tick is what enables Deploy once the
        // countdown reaches 5 and the lock expires.
        if (deployCooldownTicks > 0) deployCooldownTicks--;
        recomputeDeployEnabled();
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Swallow ESC so the respawn screen can't be closed with it
        if (keyCode == 256) return true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Draw order: background, header and tickets, map, loadout rows, timer, error line, then the
     * widgets on top via the super call.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        // Header
        g.m_280488_(this.f_96547_, "Mode: " + data.mode, 10, 36, 0xFFFFFF);

        // Builds one line such as "Red: 120  Blue: 95  ", in team list order.
        String tickets = "";
        for (S2COpenRespawnUI.TeamInfo t : teams) {
            tickets += t.displayName + ": " + t.tickets + "  ";
        }
        g.m_280488_(this.f_96547_, tickets, 10, 48, 0xCCCCCC);

        // Center tactical map
        renderTacticalMap(g, mouseX, mouseY);

        // Loadout rows
        renderLoadoutRows(g);

        // Respawn timer
        int displayTicks = localRespawnTicks;
        // Rounds up to whole seconds: 21 ticks shows 2s and 6 ticks shows 1s; 5 or fewer shows
        // "Ready" in green.
        int timerSec = (int) Math.ceil(displayTicks / 20.0);
        String timerText = displayTicks > 5 ? ("Respawn in " + timerSec + "s") : "Ready";
        g.m_280488_(this.f_96547_, timerText, 10, this.f_96544_ - 55, displayTicks > 5 ? 0xFFAA00 : 0x55FF55);

        // Feedback
        if (lastDeployError != null) {
            // Drawn 12 pixels above the timer line, in red.
            g.m_280488_(this.f_96547_, lastDeployError, 10, this.f_96544_ - 67, 0xFF5555);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * The tab for the selected class is disabled and the others enabled, which marks the current
     * class.
     */
    private void updateTabStyles() {
        if (tabAssault == null) return; // Tabs not created yet
        tabAssault.f_93623_ = (selectedClass != ClassType.ASSAULT);
        tabEngineer.f_93623_ = (selectedClass != ClassType.ENGINEER);
        tabSupport.f_93623_ = (selectedClass != ClassType.SUPPORT);
        tabRecon.f_93623_ = (selectedClass != ClassType.RECON);
    }

    /**
     * Null loadouts yield an empty ClassLoadout; a null entry for one class is handled by cat().
     */
    private S2COpenRespawnUI.ClassLoadout currentClassLoadout() {
        if (data.loadouts == null) return new S2COpenRespawnUI.ClassLoadout();
        return switch (selectedClass) {
            case ASSAULT -> data.loadouts.assault;
            case ENGINEER -> data.loadouts.engineer;
            case SUPPORT -> data.loadouts.support;
            case RECON -> data.loadouts.recon;
        };
    }

    /**
     * Reads the category from the currently selected class, so results change as soon as the class
     * changes; a missing class loadout yields an empty category.
     */
    private S2COpenRespawnUI.CategoryLoadout cat(Category c) {
        S2COpenRespawnUI.ClassLoadout cl = currentClassLoadout();
        if (cl == null) return new S2COpenRespawnUI.CategoryLoadout();
        return switch (c) {
            case MAIN -> cl.main;
            case SIDE -> cl.side;
            case GADGET -> cl.gadget;
            case BONUS -> cl.bonus;
            case FOOD -> cl.food;
        };
    }

    /**
     * Required means the category offers at least one entry.
     */
    private boolean requiresSelection(Category c) {
        S2COpenRespawnUI.CategoryLoadout cat = cat(c);
        return cat.allowed != null && !cat.allowed.isEmpty();
    }

    /**
     * Sets every index to its category default, or -1 where the category is empty.
     */
    private void resetLoadoutToDefaults() {
        mainIdx = clampToDefault(Category.MAIN);
        sideIdx = clampToDefault(Category.SIDE);
        gadgetIdx = clampToDefault(Category.GADGET);
        bonusIdx = clampToDefault(Category.BONUS);
        foodIdx = clampToDefault(Category.FOOD);
    }

    private int sanitizeOrDefault(Category c, int idx) {
        int i = sanitizeIdx(c, idx);
        return (i >= 0) ? i : clampToDefault(c);
    }

    /**
     * Example: defaultIndex 7 with three entries gives 2, a negative default gives 0, and an empty
     * list gives -1.
     */
    private int clampToDefault(Category c) {
        S2COpenRespawnUI.CategoryLoadout cat = cat(c);
        if (cat.allowed == null || cat.allowed.isEmpty()) return -1;
        return Math.max(0, Math.min(cat.defaultIndex, cat.allowed.size() - 1));
    }

    /**
     * Wraps around in both directions. Example: size 4, current 0, delta −1: −1 % 4 is −1 in Java,
     * so adding size gives 3. An invalid current index first snaps to the default. The Deploy gate
     * is refreshed on the next tick.
     */
    private void cycleLoadout(Category c, int delta) {
        S2COpenRespawnUI.CategoryLoadout cat = cat(c);
        int size = (cat.allowed != null) ? cat.allowed.size() : 0;
        if (size <= 0) return;

        int current = switch (c) {
            case MAIN -> mainIdx;
            case SIDE -> sideIdx;
            case GADGET -> gadgetIdx;
            case BONUS -> bonusIdx;
            case FOOD -> foodIdx;
        };
        if (current < 0 || current >= size) {
            current = Math.max(0, Math.min(cat.defaultIndex, size - 1));
        }
        int next = (current + delta) % size;
        if (next < 0) next += size;

        switch (c) {
            case MAIN -> mainIdx = next;
            case SIDE -> sideIdx = next;
            case GADGET -> gadgetIdx = next;
            case BONUS -> bonusIdx = next;
            case FOOD -> foodIdx = next;
        }

        persistPlanningState();
    }

    /**
     * Unlike labelFor, this has no default fallback: an index outside the list becomes -1, so what
     * is shown and what is sent can differ for such an index.
     */
    private int sanitizeIdx(Category c, int idx) {
        S2COpenRespawnUI.CategoryLoadout cat = cat(c);
        int size = (cat.allowed != null) ? cat.allowed.size() : 0;
        if (size <= 0) return -1;
        return (idx >= 0 && idx < size) ? idx : -1;
    }

    /**
     * Falls back to the default entry for an out-of-range index, the same rule collectGrants uses.
     */
    private String labelFor(Category c, int idx) {
        S2COpenRespawnUI.CategoryLoadout cat = cat(c);
        if (cat.allowed == null || cat.allowed.isEmpty()) return "(none)";
        int size = cat.allowed.size();
        int use = idx;
        if (use < 0 || use >= size) use = Math.max(0, Math.min(cat.defaultIndex, size - 1));
        String snbt = cat.allowed.get(use) != null ? cat.allowed.get(use).item : null;
        return itemDisplayName(snbt);
    }

    /**
     * Food grants are not included. Example: five grant entries show the first three readable
     * names followed by "…". Blank or unnamed grants are skipped, but they still count toward the
     * total that triggers the ellipsis.
     */
    private String ammoSummary() {
        // Ammo is granted by selected main/side/gadget/bonus weapon items.
        List<String> grantSnbt = new ArrayList<>();
        collectGrants(Category.MAIN, mainIdx, grantSnbt);
        collectGrants(Category.SIDE, sideIdx, grantSnbt);
        collectGrants(Category.GADGET, gadgetIdx, grantSnbt);
        collectGrants(Category.BONUS, bonusIdx, grantSnbt);

        if (grantSnbt.isEmpty()) return "(none)";

        // Show up to three granted item names.
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (String s : grantSnbt) {
            if (s == null || s.isBlank()) continue;
            String name = itemDisplayName(s);
            if (name == null || name.isBlank()) continue;
            if (shown > 0) sb.append(", ");
            sb.append(name);
            shown++;
            if (shown >= 3) break;
        }
        if (shown == 0) return "(none)";
        if (grantSnbt.size() > shown) sb.append("…");
        return sb.toString();
    }

    /**
     * Resolves the index with the same default fallback as labelFor and appends every grant SNBT
     * of that entry to out.
     */
    private void collectGrants(Category c, int idx, List<String> out) {
        S2COpenRespawnUI.CategoryLoadout cat = cat(c);
        if (cat.allowed == null || cat.allowed.isEmpty()) return;
        int size = cat.allowed.size();
        int use = idx;
        if (use < 0 || use >= size) use = Math.max(0, Math.min(cat.defaultIndex, size - 1));
        S2COpenRespawnUI.AllowedEntry e = cat.allowed.get(use);
        if (e == null || e.grants == null || e.grants.isEmpty()) return;
        for (String grant : e.grants) out.add(grant);
    }

    /**
     * Parses the SNBT into a tag, builds an item stack and uses its hover name, or "(empty)" for
     * an empty stack. Any exception caches "(invalid)". A null input returns an empty string
     * without caching.
     */
    private String itemDisplayName(String snbt) {
        if (snbt == null) return "";
        String cached = itemNameCache.get(snbt);
        if (cached != null) return cached;
        try {
            CompoundTag tag = TagParser.m_129359_(snbt);
            ItemStack stack = ItemStack.m_41712_(tag);
            String name = stack.m_41619_() ? "(empty)" : stack.m_41786_().getString();
            itemNameCache.put(snbt, name);
            return name;
        } catch (Exception e) {
            itemNameCache.put(snbt, "(invalid)");
            return "(invalid)";
        }
    }

    /**
     * The non-zero checks are fallbacks for rendering before layout. Each label sits 6 pixels down
     * in its 22-pixel row, level with the arrows, and the 44-pixel reserve equals the two arrows,
     * the gap and the margin.
     */
    private void renderLoadoutRows(GuiGraphics g) {
        int leftX = (loadoutPanelX != 0) ? loadoutPanelX : 10;
        int leftW = (loadoutPanelW != 0) ? loadoutPanelW : Math.min(230, Math.max(180, this.f_96543_ / 4));
        int startY = (loadoutPanelY != 0) ? loadoutPanelY : 40;
        int rowH = 22;

        int textX = leftX + 4;
        int textMaxW = Math.max(50, leftW - 44);
        g.m_280488_(this.f_96547_, trim("Main: " + labelFor(Category.MAIN, mainIdx), textMaxW), textX, startY + 6, 0xFFFFFF);
        g.m_280488_(this.f_96547_, trim("Side: " + labelFor(Category.SIDE, sideIdx), textMaxW), textX, startY + rowH + 6, 0xFFFFFF);
        g.m_280488_(this.f_96547_, trim("Gadget: " + labelFor(Category.GADGET, gadgetIdx), textMaxW), textX, startY + rowH * 2 + 6, 0xFFFFFF);
        g.m_280488_(this.f_96547_, trim("Bonus: " + labelFor(Category.BONUS, bonusIdx), textMaxW), textX, startY + rowH * 3 + 6, 0xFFFFFF);
        g.m_280488_(this.f_96547_, trim("Food: " + labelFor(Category.FOOD, foodIdx), textMaxW), textX, startY + rowH * 4 + 6, 0xFFFFFF);
        g.m_280488_(this.f_96547_, trim("Ammo: " + ammoSummary(), textMaxW), textX, startY + rowH * 5 + 6, 0xCCCCCC);
    }

    /**
     * Cuts the text to the given pixel width using the screen font; null becomes an empty string.
     */
    private String trim(String s, int maxWidth) {
        if (s == null) return "";
        return this.f_96547_.m_92834_(s, maxWidth);
    }

    /**
     * Recomputes the same geometry as the layout method. When bounds are degenerate, only the
     * frame and header are drawn. Otherwise it draws the backdrop, grid, battlefield outline,
     * north mark, team counts, cursor coordinates, point and spawn markers, and finally the
     * nearest hover label.
     */
    private void renderTacticalMap(GuiGraphics g, int mouseX, int mouseY) {
        int padding = 10;
        int topBarY = 6;
        int topBarH = 22;
        int top = topBarY + topBarH + 10;
        int bottomH = 70;
        int mainH = this.f_96544_ - top - bottomH;

        int leftW = Math.min(210, Math.max(170, this.f_96543_ / 5));
        int rightW = Math.min(210, Math.max(170, this.f_96543_ / 5));
        int mapX = padding + leftW;
        int mapW = Math.max(160, this.f_96543_ - padding * 2 - leftW - rightW);
        int mapY = top;
        int mapH = mainH;

        // Panel background
        g.m_280509_(mapX, mapY, mapX + mapW, mapY + mapH, 0xD0101010);
        g.m_280509_(mapX + 1, mapY + 1, mapX + mapW - 1, mapY + mapH - 1, 0xCC1A1A1A);

        // Header strip
        g.m_280509_(mapX + 2, mapY + 2, mapX + mapW - 2, mapY + 20, 0xFF202020);
        g.m_280488_(this.f_96547_, "TACTICAL MAP", mapX + 8, mapY + 7, 0xFFFFFF);

        Bounds b = computeBoundsForMap();
        if (b == null || b.w() <= 1e-6 || b.h() <= 1e-6) {
            return;
        }

        int innerX = mapX + 4;
        int innerY = mapY + 26;
        int innerW = mapW - 8;
        int innerH = mapH - 30;
        // Very small maps skip all content below the header.
        if (innerW <= 8 || innerH <= 8) return;

        // A cached minimap texture takes priority; sampled terrain is drawn only when it is
        // missing or cannot be drawn.
        boolean drewMinimap = renderMinimapTexture(g, innerX, innerY, innerW, innerH);
        if (drewMinimap) {
            // Vignette overlay: keeps icons readable regardless of map color palette.
            g.m_280509_(innerX, innerY, innerX + innerW, innerY + innerH, 0x22000000);
        } else {
            // Heightmap-like terrain backdrop (sampled from client world if loaded)
            renderTerrain(g, b, innerX, innerY, innerW, innerH);
        }

        // Subtle grid (in world coordinates)
        drawWorldGrid(g, b, innerX, innerY, innerW, innerH);

        // Battlefield outline (if known)
        drawBattlefieldOutline(g, b, innerX, innerY, innerW, innerH);

        // North indicator
        g.m_280488_(this.f_96547_, "N", innerX + innerW - 10, innerY + 6, 0xFFCCCCCC);

        // Owned points per team (top right)
        renderOwnedPointCounts(g, innerX, innerY, innerW);

        // Linear pixel-to-world mapping. Example: innerX 200, innerW 400, minX −100, width 800,
        // mouseX 300 gives −100 + 0.25 × 800 = 100.
        boolean inside = mouseX >= innerX && mouseX < innerX + innerW && mouseY >= innerY && mouseY < innerY + innerH;
        if (inside) {
            double wx = b.minX + (((double) (mouseX - innerX) / (double) innerW) * b.w());
            double wz = b.minZ + (((double) (mouseY - innerY) / (double) innerH) * b.h());
            String coord = "X " + (int) Math.round(wx) + "  Z " + (int) Math.round(wz);
            g.m_280488_(this.f_96547_, coord, innerX + 6, innerY + 6, 0xFFCCCCCC);
        }

        // Point markers
        String hoverText = null;
        int hoverDist2 = Integer.MAX_VALUE;

        // A point is filtered by dimension only when the point's dimension, the battlefield flag
        // and the battlefield dimension are all known.
        for (S2COpenRespawnUI.PointInfo p : points) {
            if (p == null) continue;
            if (p.dimension != null && data.hasBattlefield && data.battlefieldDimension != null
                    && !p.dimension.equalsIgnoreCase(data.battlefieldDimension)) {
                continue;
            }
            // Same projection as the grid; positions are not clamped to the panel.
            int px = innerX + (int) (((p.x - b.minX) / b.w()) * innerW);
            int pz = innerY + (int) (((p.z - b.minZ) / b.h()) * innerH);

            int color = 0xFFAAAAAA;
            if (p.ownerTeamId != null) {
                color = teamColor(p.ownerTeamId);
            }
            g.m_280509_(px - 3, pz - 1, px + 3, pz + 1, color);
            g.m_280509_(px - 1, pz - 3, px + 1, pz + 3, color);

            // Labels are cut to the first two characters of the point id, or "?" when it has none.
            String label = (p.pointId == null || p.pointId.isBlank()) ? "?" : p.pointId;
            // Keep labels short to reduce clutter.
            label = label.length() > 2 ? label.substring(0, 2) : label;
            g.m_280488_(this.f_96547_, label, px + 5, pz - 4, 0xFFFFFFFF);

            // Capture progress bar below each point (mini bar style)
            if (p.capturingTeamId != null && p.captureProgress > 0.0) {
                int barW = 12;
                int barH = 2;
                int barX = px - (barW / 2);
                int barY = pz + 4;
                int fillW = (int) Math.round(barW * Math.max(0.0, Math.min(1.0, p.captureProgress)));
                g.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xAA000000);
                g.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF333333);
                g.m_280509_(barX, barY, barX + fillW, barY + barH, teamColor(p.capturingTeamId));
            }

            // Hover tooltip
            int dx = mouseX - px;
            int dz = mouseY - pz;
            int d2 = dx * dx + dz * dz;
            if (inside && d2 < hoverDist2 && d2 <= 11 * 11) {
                hoverDist2 = d2;
                String owner = (p.ownerTeamId == null || p.ownerTeamId.isBlank()) ? "neutral" : p.ownerTeamId;
                hoverText = (p.name != null && !p.name.isBlank()) ? p.name : ("Point " + label);
                hoverText = hoverText + " (" + owner + ")";
            }
        }

        // Spawn markers
        for (S2COpenDeployScreen.SpawnInfo s : data.spawns) {
            if (s == null) continue;
            if (s.dimension != null && data.hasBattlefield && data.battlefieldDimension != null
                    && !s.dimension.equalsIgnoreCase(data.battlefieldDimension)) {
                continue;
            }
            int sx = innerX + (int) (((s.x - b.minX) / b.w()) * innerW);
            int sz = innerY + (int) (((s.z - b.minZ) / b.h()) * innerH);

            int base = 0xFF55FFFF;
            if (s.teamId != null && !s.teamId.isBlank()) {
                if (s.teamId.equalsIgnoreCase("neutral")) base = 0xFF55FFFF;
                else base = teamColor(s.teamId);
            }

            int fill = base;
            int outline = 0xFF000000;
            if (s.state == S2COpenDeployScreen.SpawnState.UNAVAILABLE) {
                fill = 0xFF666666; // grayed out: point not owned
            }
            if (s.state == S2COpenDeployScreen.SpawnState.UNSAFE) {
                outline = 0xFFFF5555;
            }

            g.m_280509_(sx - 3, sz - 3, sx + 3, sz + 3, outline);
            g.m_280509_(sx - 2, sz - 2, sx + 2, sz + 2, fill);

            if (selectedSpawnId != null && selectedSpawnId.equalsIgnoreCase(s.spawnId)) {
                g.m_280509_(sx - 6, sz - 6, sx + 6, sz - 5, 0xFFFFFF55);
                g.m_280509_(sx - 6, sz + 5, sx + 6, sz + 6, 0xFFFFFF55);
                g.m_280509_(sx - 6, sz - 6, sx - 5, sz + 6, 0xFFFFFF55);
                g.m_280509_(sx + 5, sz - 6, sx + 6, sz + 6, 0xFFFFFF55);
            }

            int dx = mouseX - sx;
            int dz = mouseY - sz;
            int d2 = dx * dx + dz * dz;
            if (inside && d2 < hoverDist2 && d2 <= 11 * 11) {
                hoverDist2 = d2;
                String state = switch (s.state) {
                    case AVAILABLE -> "available";
                    case UNSAFE -> "unsafe";
                    case UNAVAILABLE -> "unavailable";
                };
                String name = (s.name != null && !s.name.isBlank()) ? s.name : s.spawnId;
                hoverText = name + " (" + state + ")";
            }
        }

        // The hover text goes at the bottom-left of the map, cut to the inner width.
        if (hoverText != null) {
            g.m_280488_(this.f_96547_, trim(hoverText, innerW - 12), innerX + 6, innerY + innerH - 14, 0xFFFFFFFF);
        }
    }

    /**
     * Scales the texture to cover the area and centre-crops it. Example: a 400 × 300 area with a
     * 256 × 256 texture gives a scale of max(1.5625, 1.171875) = 1.5625 and a source of 256 × 192
     * from v 32. Any throwable returns false, so the terrain fallback draws instead.
     */
    private boolean renderMinimapTexture(GuiGraphics g, int x, int y, int w, int h) {
        try {
            MinimapTextureCache.Minimap minimap = MinimapTextureCache.get(gameId);
            if (minimap == null || minimap.texture == null) return false;

            int tw = Math.max(1, minimap.width);
            int th = Math.max(1, minimap.height);

            // "Cover" crop (scale-to-fill + center-crop) so we avoid stretching.
            double scale = Math.max((double) w / (double) tw, (double) h / (double) th);
            double srcW = w / scale;
            double srcH = h / scale;
            double u0 = (tw - srcW) * 0.5;
            double v0 = (th - srcH) * 0.5;

            // Returns false when the cropped source region is one texel or less.
            if (srcW <= 1.0 || srcH <= 1.0) return false;

            // Draw the cropped texture region scaled into the map area.
            g.m_280411_(minimap.texture, x, y, w, h,
                (float) u0, (float) v0,
                (int) Math.round(srcW), (int) Math.round(srcH),
                tw, th);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Forces full alpha over the team's RGB; an unknown or null team gets opaque grey.
     */
    private int teamColor(String teamId) {
        if (teamId == null) return 0xFFAAAAAA;
        for (S2COpenRespawnUI.TeamInfo t : teams) {
            if (t == null || t.teamId == null) continue;
            if (t.teamId.equalsIgnoreCase(teamId)) {
                return 0xFF000000 | (t.rgb & 0x00FFFFFF);
            }
        }
        return 0xFFAAAAAA;
    }

    /**
     * An X/Z world rectangle in blocks; width and height can be zero, which callers check before
     * dividing.
     */
    private static final class Bounds {
        double minX;
        double minZ;
        double maxX;
        double maxZ;

        double w() {
            return maxX - minX;
        }

        double h() {
            return maxZ - minZ;
        }
    }

    /**
     * With a battlefield, its XZ box is scaled by 1.15 about its centre. Otherwise it takes the
     * union of all spawns and points, pads each axis by max(8, 5%) and scales by 1.15. Example:
     * spawns at x 0 and 100 give −8..108, then −16.7..116.7. Returns null when there is neither a
     * spawn nor a point.
     */
    private Bounds computeBoundsForMap() {
        Bounds b = new Bounds();
        boolean seeded = false;

        if (data.hasBattlefield) {
            b.minX = data.battlefieldMinX;
            b.maxX = data.battlefieldMaxX;
            b.minZ = data.battlefieldMinZ;
            b.maxZ = data.battlefieldMaxZ;
            // Expand the world-status bounds a bit so the in-match minimap shows
            // some surrounding terrain.
            return expandBounds(b, 1.15);
        }

        for (S2COpenDeployScreen.SpawnInfo s : data.spawns) {
            if (s == null) continue;
            if (!seeded) {
                b.minX = b.maxX = s.x;
                b.minZ = b.maxZ = s.z;
                seeded = true;
            } else {
                b.minX = Math.min(b.minX, s.x);
                b.maxX = Math.max(b.maxX, s.x);
                b.minZ = Math.min(b.minZ, s.z);
                b.maxZ = Math.max(b.maxZ, s.z);
            }
        }

        for (S2COpenRespawnUI.PointInfo p : points) {
            if (p == null) continue;
            if (!seeded) {
                b.minX = b.maxX = p.x;
                b.minZ = b.maxZ = p.z;
                seeded = true;
            } else {
                b.minX = Math.min(b.minX, p.x);
                b.maxX = Math.max(b.maxX, p.x);
                b.minZ = Math.min(b.minZ, p.z);
                b.maxZ = Math.max(b.maxZ, p.z);
            }
        }

        if (!seeded) return null;

        // Small padding so markers at the edges are visible.
        double padX = Math.max(8.0, (b.maxX - b.minX) * 0.05);
        double padZ = Math.max(8.0, (b.maxZ - b.minZ) * 0.05);
        b.minX -= padX;
        b.maxX += padX;
        b.minZ -= padZ;
        b.maxZ += padZ;
        return expandBounds(b, 1.15);
    }

    /**
     * Mutates and returns the same instance; a factor of 1 or less leaves it unchanged.
     */
    private Bounds expandBounds(Bounds b, double factor) {
        if (b == null) return null;
        if (factor <= 1.0) return b;
        double cx = (b.minX + b.maxX) * 0.5;
        double cz = (b.minZ + b.maxZ) * 0.5;
        double hw = (b.w() * 0.5) * factor;
        double hh = (b.h() * 0.5) * factor;
        b.minX = cx - hw;
        b.maxX = cx + hw;
        b.minZ = cz - hh;
        b.maxZ = cz + hh;
        return b;
    }

    /**
     * LinkedHashMap keeps team order, and labels are laid out right to left, so the first team
     * ends up rightmost. Point owners are matched case-insensitively but counted under the team's
     * own id. The total counts every entry in the points list.
     */
    private void renderOwnedPointCounts(GuiGraphics g, int innerX, int innerY, int innerW) {
        if (teams == null || teams.isEmpty()) return;

        // Count owned points per team using each point's current ownerTeamId.
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (S2COpenRespawnUI.TeamInfo t : teams) {
            if (t == null || t.teamId == null) continue;
            counts.put(t.teamId, 0);
        }
        for (S2COpenRespawnUI.PointInfo p : points) {
            if (p == null || p.ownerTeamId == null) continue;
            // Only count for configured teams.
            for (S2COpenRespawnUI.TeamInfo t : teams) {
                if (t == null || t.teamId == null) continue;
                if (t.teamId.equalsIgnoreCase(p.ownerTeamId)) {
                    counts.merge(t.teamId, 1, Integer::sum);
                    break;
                }
            }
        }

        int totalPoints = (points != null) ? points.size() : 0;
        int cursorX = innerX + innerW - 6;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            String label = e.getKey() + " " + e.getValue() + "/" + totalPoints;

            int w = this.f_96547_.m_92895_(label);
            cursorX -= w;
            g.m_280488_(this.f_96547_, label, cursorX, innerY + 6, teamColor(e.getKey()));

            // Tiny separator spacing
            cursorX -= 10;
        }
    }

    /**
     * Lines sit at whole multiples of the spacing, starting at or before the minimum and ending at
     * or past the maximum, and are projected with the same mapping as the markers.
     */
    private void drawWorldGrid(GuiGraphics g, Bounds b, int mapX, int mapY, int mapW, int mapH) {
        double worldSpan = Math.max(b.w(), b.h());
        double grid = chooseGridSpacing(worldSpan);

        // Start at a grid multiple.
        double startX = Math.floor(b.minX / grid) * grid;
        double endX = Math.ceil(b.maxX / grid) * grid;
        double startZ = Math.floor(b.minZ / grid) * grid;
        double endZ = Math.ceil(b.maxZ / grid) * grid;

        int gridCol = 0x22333333; // faint gray

        for (double x = startX; x <= endX; x += grid) {
            int px = mapX + (int) (((x - b.minX) / b.w()) * mapW);
            g.m_280509_(px, mapY, px + 1, mapY + mapH, gridCol);
        }
        for (double z = startZ; z <= endZ; z += grid) {
            int pz = mapY + (int) (((z - b.minZ) / b.h()) * mapH);
            g.m_280509_(mapX, pz, mapX + mapW, pz + 1, gridCol);
        }
    }

    /**
     * Example: a span of 900 gives a target of 112.5, and 128 wins with an error of 15.5 against
     * 48.5 for 64. Ties keep the smaller option because the comparison is strict.
     */
    private double chooseGridSpacing(double worldSpan) {
        // Pick the spacing closest to about 8 lines across the larger dimension.
        if (worldSpan <= 0) return 64;
        double target = worldSpan / 8.0;
        double[] options = new double[] { 16, 32, 64, 128, 256, 512, 1024 };
        double best = options[0];
        double bestErr = Math.abs(best - target);
        for (double o : options) {
            double err = Math.abs(o - target);
            if (err < bestErr) {
                bestErr = err;
                best = o;
            }
        }
        return best;
    }

    /**
     * Draws the raw battlefield box. Because the map bounds are that box scaled by 1.15, the
     * outline sits about 6.5% of the map width inside each edge (0.075 / 1.15).
     */
    private void drawBattlefieldOutline(GuiGraphics g, Bounds mapBounds, int mapX, int mapY, int mapW, int mapH) {
        if (!data.hasBattlefield) return;
        Bounds bf = new Bounds();
        bf.minX = data.battlefieldMinX;
        bf.maxX = data.battlefieldMaxX;
        bf.minZ = data.battlefieldMinZ;
        bf.maxZ = data.battlefieldMaxZ;
        if (bf.w() <= 1e-6 || bf.h() <= 1e-6) return;

        int minX = mapX + (int) (((bf.minX - mapBounds.minX) / mapBounds.w()) * mapW);
        int maxX = mapX + (int) (((bf.maxX - mapBounds.minX) / mapBounds.w()) * mapW);
        int minZ = mapY + (int) (((bf.minZ - mapBounds.minZ) / mapBounds.h()) * mapH);
        int maxZ = mapY + (int) (((bf.maxZ - mapBounds.minZ) / mapBounds.h()) * mapH);

        int border = 0x66FFFFFF;
        g.m_280509_(minX, minZ, maxX, minZ + 1, border);
        g.m_280509_(minX, maxZ - 1, maxX, maxZ, border);
        g.m_280509_(minX, minZ, minX + 1, maxZ, border);
        g.m_280509_(maxX - 1, minZ, maxX, maxZ, border);
    }

    /**
     * Runs every frame, sampling at least 24 cells per axis (about one per 4 pixels), so (samplesX
     * + 1) × (samplesZ + 1) heightmap reads. Heights are normalised between the lowest and highest
     * loaded samples. If the client is in a different dimension from the battlefield, nothing is
     * drawn.
     */
    private void renderTerrain(GuiGraphics g, Bounds b, int mapX, int mapY, int mapW, int mapH) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null) return;

        // Only render if we're in the battlefield dimension.
        if (data.hasBattlefield && data.battlefieldDimension != null) {
            String dim = mc.f_91073_.m_46472_().m_135782_().toString();
            if (!dim.equalsIgnoreCase(data.battlefieldDimension)) return;
        }

        int samplesX = Math.max(24, mapW / 4);
        int samplesZ = Math.max(24, mapH / 4);
        double stepX = b.w() / samplesX;
        double stepZ = b.h() / samplesZ;
        if (stepX <= 0 || stepZ <= 0) return;

        // Collect heights
        int[][] heights = new int[samplesX + 1][samplesZ + 1];
        int minH = Integer.MAX_VALUE;
        int maxH = Integer.MIN_VALUE;
        for (int ix = 0; ix <= samplesX; ix++) {
            double wx = b.minX + ix * stepX;
            int x = (int) Math.floor(wx);
            for (int iz = 0; iz <= samplesZ; iz++) {
                double wz = b.minZ + iz * stepZ;
                int z = (int) Math.floor(wz);
                int h = sampleHeight(mc, x, z);
                heights[ix][iz] = h;
                if (h >= 0) {
                    minH = Math.min(minH, h);
                    maxH = Math.max(maxH, h);
                }
            }
        }
        if (minH == Integer.MAX_VALUE) return;
        // A minimum range of 1 avoids dividing by zero on flat terrain.
        int range = Math.max(1, maxH - minH);

        // Draw as a grid of quads
        int cellW = Math.max(1, mapW / samplesX);
        int cellH = Math.max(1, mapH / samplesZ);

        for (int ix = 0; ix < samplesX; ix++) {
            for (int iz = 0; iz < samplesZ; iz++) {
                int h = heights[ix][iz];
                int col;
                if (h < 0) {
                    col = 0xFF121212;
                } else {
                    // t runs from 0 at the lowest sample to 1 at the highest, giving RGB
                    // (40,60,40) up to (100,170,100).
                    float t = (float) (h - minH) / (float) range;
                    // Simple green-ish relief
                    int r = (int) (40 + t * 60);
                    int gCh = (int) (60 + t * 110);
                    int bCh = (int) (40 + t * 60);
                    col = (0xFF << 24) | (r << 16) | (gCh << 8) | bCh;
                }

                int px = mapX + ix * cellW;
                int pz = mapY + iz * cellH;
                g.m_280509_(px, pz, Math.min(mapX + mapW, px + cellW), Math.min(mapY + mapH, pz + cellH), col);
            }
        }
    }

    /**
     * Shifting by 4 turns block coordinates into 16-block chunk coordinates; unloaded chunks
     * return -1, and renderTerrain treats any negative height as missing and draws it dark.
     */
    private int sampleHeight(Minecraft mc, int x, int z) {
        ClientLevel level = mc.f_91073_;
        if (level == null) return -1;

        // Skip chunks that aren't loaded on the client.
        int cx = x >> 4;
        int cz = z >> 4;
        if (!level.m_7232_(cx, cz)) {
            return -1;
        }
        return level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
    }
}
