/*
 * Builds a one-player snapshot of a running match for the deployment screen, sends it from server
 * to client, and hands it to client-side code there. `from` reads the match's config, the player's
 * state, the teams, the spawn and capture systems and the loadout set into public fields. `encode`
 * and `decode` then write and read those fields in one fixed order, which both must keep in step.
 * Team, point and loadout data use the `S2COpenRespawnUI` types and that class's loadout encoding.
 * `handle` then runs the client hook on the main thread.
 */
package com.admin.warfronts.network;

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
 * Opens the custom deployment/respawn screen (GUI) for players in a Warfronts match.
 * Contains a full snapshot set so the GUI can render it.
 */
public final class S2COpenDeployScreen {

    public String gameId;
    public GameConfig.Mode mode;
    public int timeLimitMinutes;
    /**
     * Taken once from `getTicksElapsed()` when the packet is built, so it is a snapshot and does
     * not advance on the client by itself.
     */
    public int ticksElapsed;

    /**
     * Both are per-player values; when the player has no state in this match they are set to an
     * empty string and 0.
     */
    public String playerTeamId;
    public int respawnTicksRemaining;

    /**
     * The battlefield fields below are written and read only when this flag is true; otherwise
     * they keep their defaults (null dimension, all zeros) on both sides.
     */
    public boolean hasBattlefield;
    public String battlefieldDimension;
    public double battlefieldMinX, battlefieldMinY, battlefieldMinZ;
    public double battlefieldMaxX, battlefieldMaxY, battlefieldMaxZ;

    /**
     * These lists start empty and are filled by `from` on the server or `decode` on the client,
     * each in the order its source yields.
     */
    public List<S2COpenRespawnUI.TeamInfo> teams = new ArrayList<>();
    public List<SpawnInfo> spawns = new ArrayList<>();
    public List<S2COpenRespawnUI.PointInfo> points = new ArrayList<>();

    /** Loadouts snapshot for the game, per class. */
    public S2COpenRespawnUI.LoadoutData loadouts = new S2COpenRespawnUI.LoadoutData();

    /**
     * A spawn entry as the deploy screen sees it; the server fills these through the spawn
     * system's per-player query.
     */
    public static final class SpawnInfo {
        public String spawnId;
        public String name;
        /**
         * On the wire a null team id is written as an empty string and decoded as that empty
         * string, so after `decode` a neutral spawn has "" here, not null.
         */
        public String teamId; // null => neutral
        public String dimension;
        public double x, y, z;
        /**
         * A null state is encoded as `UNAVAILABLE`.
         */
        public SpawnState state;
    }

    /** Spawn availability state at the time the GUI is opened. */
    public enum SpawnState { AVAILABLE, UNSAFE, UNAVAILABLE }

    /**
     * Only the team id, respawn timer and spawn list depend on `player`; battlefield, teams,
     * points and loadouts are the same for every player in the match. The `loadouts` field keeps
     * its empty default when there is no loadout system or no set for the game id.
     */
    public static S2COpenDeployScreen from(MatchInstance match, ServerPlayer player) {
        S2COpenDeployScreen pkt = new S2COpenDeployScreen();
        pkt.gameId = match.config.id;
        pkt.mode = match.config.mode;
        pkt.timeLimitMinutes = match.config.timeLimitMinutes;
        pkt.ticksElapsed = match.getTicksElapsed();

        // A null result means the player has no state in this match, which picks the fallback
        // values on the next two lines.
        PlayerMatchState ps = match.getPlayerState(player.m_20148_());
        pkt.playerTeamId = ps != null ? ps.teamId : "";
        pkt.respawnTicksRemaining = ps != null ? ps.respawnTicksRemaining : 0;

        // Battlefield bounds snapshot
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

        // Team snapshot
        for (TeamState t : match.teams()) {
            S2COpenRespawnUI.TeamInfo ti = new S2COpenRespawnUI.TeamInfo();
            ti.teamId = t.teamId;
            ti.displayName = t.displayName;
            ti.tickets = t.tickets;
            ti.score = t.score;
            ti.rgb = t.rgb;
            pkt.teams.add(ti);
        }

        // Spawn snapshot
        pkt.spawns.addAll(match.spawnSystem.getDeploySpawnInfosForPlayer(player));

        // Point snapshot
        pkt.points.addAll(match.captureSystem.getPointInfos());

        // Loadout snapshot (from LoadoutSystem)
        if (match.loadoutSystem != null) {
            // The loadout set is looked up by game id, passing null when the config is missing.
            LoadoutConfig.LoadoutSet loadoutSet = match.loadoutSystem.getSetForGame(match.config != null ? match.config.id : null);
            if (loadoutSet != null) {
                // Each class is copied into the matching slot of the packet's preset `LoadoutData`
                // instead of replacing it, so slots stay non-null.
                copyClass(pkt.loadouts.assault, loadoutSet.assault);
                copyClass(pkt.loadouts.engineer, loadoutSet.engineer);
                copyClass(pkt.loadouts.support, loadoutSet.support);
                copyClass(pkt.loadouts.recon, loadoutSet.recon);
            }
        }

        return pkt;
    }

    /**
     * Copies the five weapon categories one by one; if either side is null nothing is changed and
     * the target keeps its current contents.
     */
    private static void copyClass(S2COpenRespawnUI.ClassLoadout out, LoadoutConfig.ClassLoadout in) {
        if (out == null || in == null) return;
        copyCategory(out.main, in.main);
        copyCategory(out.side, in.side);
        copyCategory(out.gadget, in.gadget);
        copyCategory(out.bonus, in.bonus);
        copyCategory(out.food, in.food);
    }

    /**
     * Clears the target first so the copy replaces, not appends; a null source list leaves the
     * target empty. Null entries are skipped, and each kept entry gets a new `AllowedEntry` with
     * its own grants list, so later edits to the packet do not reach the config.
     */
    private static void copyCategory(S2COpenRespawnUI.CategoryLoadout out, LoadoutConfig.CategoryLoadout in) {
        if (out == null || in == null) return;
        out.allowed.clear();
        if (in.allowed != null) {
            for (LoadoutConfig.AllowedEntry e : in.allowed) {
                if (e == null) continue;
                S2COpenRespawnUI.AllowedEntry oe = new S2COpenRespawnUI.AllowedEntry();
                oe.item = e.item;
                if (e.grants != null) oe.grants.addAll(e.grants);
                out.allowed.add(oe);
            }
        }
        out.defaultIndex = in.defaultIndex;
    }

    /**
     * Each list is written as a count followed by its entries, and each optional block as a
     * boolean followed by its data; `decode` reads in exactly this order, so any field added or
     * moved here must be added or moved there too.
     */
    public static void encode(S2COpenDeployScreen msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.gameId);
        buf.m_130068_(msg.mode);
        buf.m_130130_(msg.timeLimitMinutes);
        buf.m_130130_(msg.ticksElapsed);
        // A null team id goes out as an empty string, the same value `from` uses when the player
        // has no state.
        buf.m_130070_(msg.playerTeamId != null ? msg.playerTeamId : "");
        buf.m_130130_(msg.respawnTicksRemaining);

        buf.writeBoolean(msg.hasBattlefield);
        if (msg.hasBattlefield) {
            // A missing dimension is sent as "minecraft:overworld", the same fallback used for
            // spawns and points below.
            buf.m_130070_(msg.battlefieldDimension != null ? msg.battlefieldDimension : "minecraft:overworld");
            buf.writeDouble(msg.battlefieldMinX);
            buf.writeDouble(msg.battlefieldMinY);
            buf.writeDouble(msg.battlefieldMinZ);
            buf.writeDouble(msg.battlefieldMaxX);
            buf.writeDouble(msg.battlefieldMaxY);
            buf.writeDouble(msg.battlefieldMaxZ);
        }

        // Teams
        buf.m_130130_(msg.teams.size());
        for (S2COpenRespawnUI.TeamInfo t : msg.teams) {
            buf.m_130070_(t.teamId);
            buf.m_130070_(t.displayName);
            buf.m_130130_(t.tickets);
            buf.m_130130_(t.score);
            buf.writeInt(t.rgb);
        }

        // Spawns
        buf.m_130130_(msg.spawns.size());
        for (SpawnInfo s : msg.spawns) {
            buf.m_130070_(s.spawnId);
            buf.m_130070_(s.name);
            buf.m_130070_(s.teamId != null ? s.teamId : "");
            buf.m_130070_(s.dimension != null ? s.dimension : "minecraft:overworld");
            buf.writeDouble(s.x);
            buf.writeDouble(s.y);
            buf.writeDouble(s.z);
            // A null state falls back to `UNAVAILABLE`.
            buf.m_130068_(s.state != null ? s.state : SpawnState.UNAVAILABLE);
        }

        // Points
        buf.m_130130_(msg.points.size());
        for (S2COpenRespawnUI.PointInfo p : msg.points) {
            buf.m_130070_(p.pointId);
            buf.m_130070_(p.name);
            buf.m_130070_(p.dimension != null ? p.dimension : "minecraft:overworld");
            buf.writeDouble(p.x);
            buf.writeDouble(p.y);
            buf.writeDouble(p.z);
            buf.writeDouble(p.radius);
            // The box bounds are sent only when `useBounds` is true, so points without bounds take
            // no space for them.
            buf.writeBoolean(p.useBounds);
            if (p.useBounds) {
                buf.writeDouble(p.minX);
                buf.writeDouble(p.minY);
                buf.writeDouble(p.minZ);
                buf.writeDouble(p.maxX);
                buf.writeDouble(p.maxY);
                buf.writeDouble(p.maxZ);
            }
            // Owner and capturing team are sent as a presence flag then the id, so a null here
            // decodes back to null, unlike the spawn team id above.
            buf.writeBoolean(p.ownerTeamId != null);
            if (p.ownerTeamId != null) buf.m_130070_(p.ownerTeamId);
            buf.writeBoolean(p.capturingTeamId != null);
            if (p.capturingTeamId != null) buf.m_130070_(p.capturingTeamId);
            buf.writeDouble(p.captureProgress);
        }

        // Loadouts
        S2COpenRespawnUI.encodeLoadouts(buf, msg.loadouts);
    }

    /**
     * Mirrors `encode` field for field; the counts read here size the loops, so a mismatch in
     * order with `encode` would misread every field after it.
     */
    public static S2COpenDeployScreen decode(FriendlyByteBuf buf) {
        S2COpenDeployScreen msg = new S2COpenDeployScreen();
        msg.gameId = buf.m_130277_();
        msg.mode = buf.m_130066_(GameConfig.Mode.class);
        msg.timeLimitMinutes = buf.m_130242_();
        msg.ticksElapsed = buf.m_130242_();
        msg.playerTeamId = buf.m_130277_();
        msg.respawnTicksRemaining = buf.m_130242_();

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

        int teamCount = buf.m_130242_();
        for (int i = 0; i < teamCount; i++) {
            S2COpenRespawnUI.TeamInfo t = new S2COpenRespawnUI.TeamInfo();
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
            // Receives the empty string `encode` writes for a neutral spawn.
            s.teamId = buf.m_130277_();
            s.dimension = buf.m_130277_();
            s.x = buf.readDouble();
            s.y = buf.readDouble();
            s.z = buf.readDouble();
            s.state = buf.m_130066_(SpawnState.class);
            msg.spawns.add(s);
        }

        int pointCount = buf.m_130242_();
        for (int i = 0; i < pointCount; i++) {
            S2COpenRespawnUI.PointInfo p = new S2COpenRespawnUI.PointInfo();
            p.pointId = buf.m_130277_();
            p.name = buf.m_130277_();
            p.dimension = buf.m_130277_();
            p.x = buf.readDouble();
            p.y = buf.readDouble();
            p.z = buf.readDouble();
            p.radius = buf.readDouble();

            // optional box bounds
            p.useBounds = buf.readBoolean();
            if (p.useBounds) {
                p.minX = buf.readDouble();
                p.minY = buf.readDouble();
                p.minZ = buf.readDouble();
                p.maxX = buf.readDouble();
                p.maxY = buf.readDouble();
                p.maxZ = buf.readDouble();
            }
            boolean hasOwner = buf.readBoolean();
            // Restores null when the flag is false, so an unowned point keeps a null owner on the
            // client.
            p.ownerTeamId = hasOwner ? buf.m_130277_() : null;
            boolean hasCapturing = buf.readBoolean();
            p.capturingTeamId = hasCapturing ? buf.m_130277_() : null;
            p.captureProgress = buf.readDouble();
            msg.points.add(p);
        }

        // Replaces the default `LoadoutData` made by the field initializer with the one read from
        // the buffer.
        msg.loadouts = S2COpenRespawnUI.decodeLoadouts(buf);
        return msg;
    }

    /**
     * `enqueueWork` defers the work to the main thread, and `safeRunWhenOn(Dist.CLIENT, ...)` runs
     * the client handler only on the client; the packet is marked handled right away, before the
     * queued work runs.
     */
    public static void handle(S2COpenDeployScreen msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> () ->
                        com.admin.warfronts.client.ClientPacketHandlers.handleOpenDeployScreen(msg)
                )
        );
        ctx.get().setPacketHandled(true);
    }
}
