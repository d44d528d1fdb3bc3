// Stand-in for Minecraft's PlayerList: the online players, their joining, leaving and respawning.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer m_11259_(UUID id) { return players.get(id); }

    public List<ServerPlayer> getPlayers() { return new ArrayList<>(players.values()); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players.values()) {
            if (p.m_6302_().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** A player connects into the level it was last in (the overworld when new); posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.m_20148_(), player);
        ServerLevel level = player.m_9236_() instanceof ServerLevel sl ? sl : server.m_129783_();
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** A player disconnects; posts PlayerLoggedOutEvent. */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().removeEntity(player);
        players.remove(player.m_20148_());
    }

    /** A player who died comes back with full health at the overworld spawn; posts PlayerRespawnEvent. */
    public void respawn(ServerPlayer player) {
        // Reuses the same player object, while Minecraft makes a new one on respawn.
        player.m_21153_(player.m_21233_());
        player.m_8999_(server.m_129783_(), 0.5, 64.0, 0.5, 0.0f, 0.0f);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }
}
