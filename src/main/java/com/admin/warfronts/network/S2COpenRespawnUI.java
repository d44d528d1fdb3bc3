/*
 * Builds a server-side snapshot of a match as seen by one player, writes it to a network buffer,
 * rebuilds it on the receiving side and passes it to the client handler. from() copies match state
 * into the public fields, encode() writes them in a fixed order, and decode() must read them back
 * in exactly that order. Optional parts (battlefield, point bounds, owner and capturing team) are
 * preceded by a boolean, and lists by their count. Loadouts nest four classes, five categories
 * each, then entries with their grants.
 */
package com.admin.warfronts.network;

import com.admin.warfronts.client.ClientPacketHandlers;
import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.config.LoadoutConfig;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.PlayerMatchState;
import com.admin.warfronts.runtime.TeamState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Mutable message holder; every field is public and filled either by from() on the server or by
 * decode() on the client.
 */
public final class S2COpenRespawnUI {

    /**
     * Copied from match.config.id; encode writes it without a null substitute.
     */
    public String gameId;
    public GameConfig.Mode mode;
    public int timeLimitMinutes;
    /**
     * Captured once when from() runs, so the client receives the elapsed time as of packet
     * creation.
     */
    public int ticksElapsed;

    public String playerTeamId;
    /**
     * Zero when the player has no match state.
     */
    public int respawnTicksRemaining;

    // Battlefield bounds
    public boolean hasBattlefield;
    /**
     * Only meaningful when hasBattlefield is true; otherwise neither sent nor read, and the bounds
     * stay 0.
     */
    public String battlefieldDimension;
    public double battlefieldMinX, battlefieldMinY, battlefieldMinZ;
    public double battlefieldMaxX, battlefieldMaxY, battlefieldMaxZ;

    // Player loadouts (class-based)
    public LoadoutData loadouts = new LoadoutData();

    public List<TeamInfo> teams = new ArrayList<>();
    /**
     * Filled from the spawn system for the specific player, so different players of the same match
     * can receive different lists.
     */
    public List<SpawnInfo> spawns = new ArrayList<>();

    // Capture point snapshot.
    public List<PointInfo> points = new ArrayList<>();

    /**
     * Per-team scoreboard row; rgb goes over the wire as a full int after the other team fields.
     */
    public static final class TeamInfo {
        public String teamId;
        public String displayName;
        public int tickets;
        public int score;
        public int rgb;
    }

    public static final class SpawnInfo {
        public String spawnId;
        public String name;
        public String teamId;
        public String dimension;
        public double x;
        public double y;
        public double z;

        /**
         * Written as the last field of each spawn record, after the coordinates.
         */
        public boolean unsafe;
    }

    /**
     * Capture point record; the min/max box is only transmitted when useBounds is true, otherwise
     * the receiver keeps 0 for all six values.
     */
    public static final class PointInfo {
        public String pointId;
        public String name;
        public String dimension;
        public double x;
        public double y;
        public double z;
        public double radius;
        public boolean useBounds;
        public double minX, minY, minZ;
        public double maxX, maxY, maxZ;

        // Nullable (no owner).
        public String ownerTeamId;
        // Nullable (no one capturing).
        public String capturingTeamId;
        /**
         * Sent unchanged; no range is enforced here.
         */
        public double captureProgress;
    }

    /**
     * One ClassLoadout per class, encoded and decoded in the fixed order assault, engineer,
     * support, recon.
     */
    public static final class LoadoutData {
        public ClassLoadout assault = new ClassLoadout();
        public ClassLoadout engineer = new ClassLoadout();
        public ClassLoadout support = new ClassLoadout();
        public ClassLoadout recon = new ClassLoadout();
    }

    /**
     * Five categories, always encoded in the order main, side, gadget, bonus, food.
     */
    public static final class ClassLoadout {
        public CategoryLoadout main = new CategoryLoadout();
        public CategoryLoadout side = new CategoryLoadout();
        public CategoryLoadout gadget = new CategoryLoadout();
        public CategoryLoadout bonus = new CategoryLoadout();
        public CategoryLoadout food = new CategoryLoadout();
    }

    /**
     * An allowed item plus the list of grant strings that accompany it.
     */
    public static final class AllowedEntry {
        public String item;
        public List<String> grants = new ArrayList<>();
    }

    public static final class CategoryLoadout {
        public List<AllowedEntry> allowed = new ArrayList<>();
        /**
         * Copied from config as-is; nothing here checks it against the size of allowed.
         */
        public int defaultIndex;
    }

    /**
     * Reads the match, the player's own state, the teams, spawns, points and the game's loadout
     * set; anything absent leaves the packet's defaults (empty lists, false, 0).
     */
    public static S2COpenRespawnUI from(MatchInstance match, ServerPlayer player) {
        S2COpenRespawnUI pkt = new S2COpenRespawnUI();
        pkt.gameId = match.config.id;
        pkt.mode = match.config.mode;
        pkt.timeLimitMinutes = match.config.timeLimitMinutes;
        pkt.ticksElapsed = match.getTicksElapsed();

        // The player's UUID keys the lookup; a player without state still gets a packet, with an
        // empty team id.
        PlayerMatchState ps = match.getPlayerState(player.m_20148_());
        pkt.playerTeamId = ps != null ? ps.teamId : "";
        pkt.respawnTicksRemaining = ps != null ? ps.respawnTicksRemaining : 0;

        // The bounds are copied only for an enabled battlefield, so hasBattlefield false also
        // covers a disabled one.
        if (match.config != null && match.config.battlefield != null && match.config.battlefield.enabled) {
            pkt.hasBattlefield = true;
            pkt.battlefieldDimension = match.config.battlefield.dimension;
            pkt.battlefieldMinX = match.config.battlefield.minX;
            pkt.battlefieldMinY = match.config.battlefield.minY;
            pkt.battlefieldMinZ = match.config.battlefield.minZ;
            pkt.battlefieldMaxX = match.config.battlefield.maxX;
            pkt.battlefieldMaxY = match.config.battlefield.maxY;
            pkt.battlefieldMaxZ = match.config.battlefield.maxZ;
        }

        for (TeamState t : match.teams()) {
            TeamInfo ti = new TeamInfo();
            ti.teamId = t.teamId;
            ti.displayName = t.displayName;
            ti.tickets = t.tickets;
            ti.score = t.score;
            ti.rgb = t.rgb;
            pkt.teams.add(ti);
        }

        pkt.spawns.addAll(match.spawnSystem.getSpawnInfosForPlayer(player));
        pkt.points.addAll(match.captureSystem.getPointInfos());

        // Resolve per-game loadout set and mirror into the packet.
        if (match.loadoutSystem != null) {
            // The loadout set is chosen by game id; with no matching set the four class loadouts
            // stay with empty categories.
            LoadoutConfig.LoadoutSet loadoutSet = match.loadoutSystem.getSetForGame(match.config != null ? match.config.id : null);
            if (loadoutSet != null) {
                copyClass(pkt.loadouts.assault, loadoutSet.assault);
                copyClass(pkt.loadouts.engineer, loadoutSet.engineer);
                copyClass(pkt.loadouts.support, loadoutSet.support);
                copyClass(pkt.loadouts.recon, loadoutSet.recon);
            }
        }
        return pkt;
    }

    /**
     * Skips silently when either side is null, leaving that class with its empty defaults.
     */
    private static void copyClass(ClassLoadout out, LoadoutConfig.ClassLoadout in) {
        if (out == null || in == null) return;
        copyCategory(out.main, in.main);
        copyCategory(out.side, in.side);
        copyCategory(out.gadget, in.gadget);
        copyCategory(out.bonus, in.bonus);
        copyCategory(out.food, in.food);
    }

    /**
     * Deep-copies one category: a new AllowedEntry per source entry and a fresh grants list, so
     * later edits to the packet do not touch the config objects.
     */
    private static void copyCategory(CategoryLoadout out, LoadoutConfig.CategoryLoadout in) {
        if (out == null || in == null) return;
        // Clearing first keeps the copy from appending onto entries already in the packet.
        out.allowed.clear();
        if (in.allowed != null) {
            for (LoadoutConfig.AllowedEntry e : in.allowed) {
                // Null entries are dropped: a source list [A, null, B] yields [A, B].
                if (e == null) continue;
                AllowedEntry oe = new AllowedEntry();
                oe.item = e.item;
                if (e.grants != null) oe.grants.addAll(e.grants);
                out.allowed.add(oe);
            }
        }
        // Copied even when allowed was null, in which case the packet holds an empty list with the
        // configured index.
        out.defaultIndex = in.defaultIndex;
    }

    /**
     * Field order here is the wire format; any field added, removed or reordered must be changed
     * identically in decode().
     */
    public static void encode(S2COpenRespawnUI msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.gameId);
        buf.m_130068_(msg.mode);
        buf.m_130130_(msg.timeLimitMinutes);
        buf.m_130130_(msg.ticksElapsed);

        buf.m_130070_(msg.playerTeamId);
        buf.m_130130_(msg.respawnTicksRemaining);

        // The boolean tells decode() whether the seven battlefield values follow.
        buf.writeBoolean(msg.hasBattlefield);
        if (msg.hasBattlefield) {
            // A null dimension is sent as the overworld id, so the client always reads a string
            // here.
            buf.m_130070_(msg.battlefieldDimension != null ? msg.battlefieldDimension : "minecraft:overworld");
            buf.writeDouble(msg.battlefieldMinX);
            buf.writeDouble(msg.battlefieldMinY);
            buf.writeDouble(msg.battlefieldMinZ);
            buf.writeDouble(msg.battlefieldMaxX);
            buf.writeDouble(msg.battlefieldMaxY);
            buf.writeDouble(msg.battlefieldMaxZ);
        }

        // Each list is prefixed by its size so decode() knows how many records to read.
        buf.m_130130_(msg.teams.size());
        for (TeamInfo t : msg.teams) {
            buf.m_130070_(t.teamId);
            buf.m_130070_(t.displayName);
            buf.m_130130_(t.tickets);
            buf.m_130130_(t.score);
            buf.writeInt(t.rgb);
        }

        buf.m_130130_(msg.spawns.size());
        for (SpawnInfo s : msg.spawns) {
            buf.m_130070_(s.spawnId);
            buf.m_130070_(s.name);
            buf.m_130070_(s.teamId);
            buf.m_130070_(s.dimension);
            buf.writeDouble(s.x);
            buf.writeDouble(s.y);
            buf.writeDouble(s.z);

            buf.writeBoolean(s.unsafe);
        }

        buf.m_130130_(msg.points.size());
        for (PointInfo p : msg.points) {
            buf.m_130070_(p.pointId);
            buf.m_130070_(p.name);
            // Same overworld fallback as the battlefield dimension.
            buf.m_130070_(p.dimension != null ? p.dimension : "minecraft:overworld");
            buf.writeDouble(p.x);
            buf.writeDouble(p.y);
            buf.writeDouble(p.z);
            buf.writeDouble(p.radius);

            buf.writeBoolean(p.useBounds);
            if (p.useBounds) {
                buf.writeDouble(p.minX);
                buf.writeDouble(p.minY);
                buf.writeDouble(p.minZ);
                buf.writeDouble(p.maxX);
                buf.writeDouble(p.maxY);
                buf.writeDouble(p.maxZ);
            }

            // Presence flag then value: a point with no owner costs one false boolean, and
            // decode() restores null.
            buf.writeBoolean(p.ownerTeamId != null);
            if (p.ownerTeamId != null) buf.m_130070_(p.ownerTeamId);

            buf.writeBoolean(p.capturingTeamId != null);
            if (p.capturingTeamId != null) buf.m_130070_(p.capturingTeamId);

            buf.writeDouble(p.captureProgress);
        }

        // Loadouts are always written last and always in full, so decode() reads them
        // unconditionally.
        encodeLoadouts(buf, msg.loadouts);
    }

    /**
     * Public so the same loadout layout can be written outside this packet; a null argument is
     * encoded as four classes of empty categories.
     */
    public static void encodeLoadouts(FriendlyByteBuf buf, LoadoutData loadouts) {
        if (loadouts == null) loadouts = new LoadoutData();
        encodeClassLoadout(buf, loadouts.assault);
        encodeClassLoadout(buf, loadouts.engineer);
        encodeClassLoadout(buf, loadouts.support);
        encodeClassLoadout(buf, loadouts.recon);
    }

    /**
     * A null class is written as five empty categories, keeping the byte layout the same as for a
     * real class.
     */
    private static void encodeClassLoadout(FriendlyByteBuf buf, ClassLoadout cl) {
        if (cl == null) cl = new ClassLoadout();
        encodeCategoryLoadout(buf, cl.main);
        encodeCategoryLoadout(buf, cl.side);
        encodeCategoryLoadout(buf, cl.gadget);
        encodeCategoryLoadout(buf, cl.bonus);
        encodeCategoryLoadout(buf, cl.food);
    }

    /**
     * Layout per category: entry count, then for each entry its item, grant count and grants, then
     * defaultIndex. Example: entries [{item "a", grants ["g"]}, {item "b", no grants}] with
     * defaultIndex 1 writes 2, "a", 1, "g", "b", 0, 1.
     */
    private static void encodeCategoryLoadout(FriendlyByteBuf buf, CategoryLoadout cat) {
        if (cat == null) cat = new CategoryLoadout();
        buf.m_130130_(cat.allowed != null ? cat.allowed.size() : 0);
        if (cat.allowed != null) {
            for (AllowedEntry e : cat.allowed) {
                // A null entry or item is written as an empty string and a null entry gets a grant
                // count of 0, so the count already written stays correct.
                buf.m_130070_(e != null && e.item != null ? e.item : "");
                int grantCount = e != null && e.grants != null ? e.grants.size() : 0;
                buf.m_130130_(grantCount);
                if (e != null && e.grants != null) {
                    for (String g : e.grants) {
                        buf.m_130070_(g != null ? g : "");
                    }
                }
            }
        }
        // Written after the entries, so decode() reads it only after consuming every entry.
        buf.m_130130_(cat.defaultIndex);
    }

    /**
     * Mirror of encode(); each read must match the type and position of the corresponding write,
     * or every later field is misread.
     */
    public static S2COpenRespawnUI decode(FriendlyByteBuf buf) {
        S2COpenRespawnUI msg = new S2COpenRespawnUI();
        msg.gameId = buf.m_130277_();
        // Reads the enum by its class, paired with the enum write in encode().
        msg.mode = buf.m_130066_(GameConfig.Mode.class);
        msg.timeLimitMinutes = buf.m_130242_();
        msg.ticksElapsed = buf.m_130242_();

        msg.playerTeamId = buf.m_130277_();
        msg.respawnTicksRemaining = buf.m_130242_();

        // The battlefield fields are read only when this flag is true, matching the conditional
        // block in encode().
        msg.hasBattlefield = buf.readBoolean();
        if (msg.hasBattlefield) {
            msg.battlefieldDimension = buf.m_130277_();
            msg.battlefieldMinX = buf.readDouble();
            msg.battlefieldMinY = buf.readDouble();
            msg.battlefieldMinZ = buf.readDouble();
            msg.battlefieldMaxX = buf.readDouble();
            msg.battlefieldMaxY = buf.readDouble();
            msg.battlefieldMaxZ = buf.readDouble();
        }

        // The counts drive the loops, so the list sizes on the client equal those written by the
        // server.
        int teamCount = buf.m_130242_();
        for (int i = 0; i < teamCount; i++) {
            TeamInfo t = new TeamInfo();
            t.teamId = buf.m_130277_();
            t.displayName = buf.m_130277_();
            t.tickets = buf.m_130242_();
            t.score = buf.m_130242_();
            t.rgb = buf.readInt();
            msg.teams.add(t);
        }

        int spawnCount = buf.m_130242_();
        for (int i = 0; i < spawnCount; i++) {
            SpawnInfo s = new SpawnInfo();
            s.spawnId = buf.m_130277_();
            s.name = buf.m_130277_();
            s.teamId = buf.m_130277_();
            s.dimension = buf.m_130277_();
            s.x = buf.readDouble();
            s.y = buf.readDouble();
            s.z = buf.readDouble();

            s.unsafe = buf.readBoolean();

            msg.spawns.add(s);
        }

        int pointCount = buf.m_130242_();
        for (int i = 0; i < pointCount; i++) {
            PointInfo p = new PointInfo();
            p.pointId = buf.m_130277_();
            p.name = buf.m_130277_();
            p.dimension = buf.m_130277_();
            p.x = buf.readDouble();
            p.y = buf.readDouble();
            p.z = buf.readDouble();
            p.radius = buf.readDouble();

            p.useBounds = buf.readBoolean();
            if (p.useBounds) {
                p.minX = buf.readDouble();
                p.minY = buf.readDouble();
                p.minZ = buf.readDouble();
                p.maxX = buf.readDouble();
                p.maxY = buf.readDouble();
                p.maxZ = buf.readDouble();
            }

            // Absent owner or capturing team comes back as null, restoring the nullable fields of
            // PointInfo.
            boolean hasOwner = buf.readBoolean();
            p.ownerTeamId = hasOwner ? buf.m_130277_() : null;

            boolean hasCapturing = buf.readBoolean();
            p.capturingTeamId = hasCapturing ? buf.m_130277_() : null;

            p.captureProgress = buf.readDouble();
            msg.points.add(p);
        }

        // Replaces the default LoadoutData with the decoded one.
        msg.loadouts = decodeLoadouts(buf);
        return msg;
    }

    /**
     * Reads exactly what encodeLoadouts() writes, in the same class order.
     */
    public static LoadoutData decodeLoadouts(FriendlyByteBuf buf) {
        LoadoutData out = new LoadoutData();
        out.assault = decodeClassLoadout(buf);
        out.engineer = decodeClassLoadout(buf);
        out.support = decodeClassLoadout(buf);
        out.recon = decodeClassLoadout(buf);
        return out;
    }

    private static ClassLoadout decodeClassLoadout(FriendlyByteBuf buf) {
        ClassLoadout cl = new ClassLoadout();
        cl.main = decodeCategoryLoadout(buf);
        cl.side = decodeCategoryLoadout(buf);
        cl.gadget = decodeCategoryLoadout(buf);
        cl.bonus = decodeCategoryLoadout(buf);
        cl.food = decodeCategoryLoadout(buf);
        return cl;
    }

    /**
     * Rebuilds one category; entries written as empty strings by the encoder come back as empty
     * strings, not null.
     */
    private static CategoryLoadout decodeCategoryLoadout(FriendlyByteBuf buf) {
        CategoryLoadout cat = new CategoryLoadout();
        int n = buf.m_130242_();
        for (int i = 0; i < n; i++) {
            AllowedEntry e = new AllowedEntry();
            e.item = buf.m_130277_();
            int grantCount = buf.m_130242_();
            for (int g = 0; g < grantCount; g++) {
                e.grants.add(buf.m_130277_());
            }
            cat.allowed.add(e);
        }
        cat.defaultIndex = buf.m_130242_();
        return cat;
    }

    /**
     * Runs the client-side handler on the main thread via enqueueWork, and only on the client
     * distribution.
     */
    public static void handle(S2COpenRespawnUI msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientPacketHandlers.handleOpenRespawnUI(msg)));
        // Marks the packet handled right away; the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}
