// Stand-in for Minecraft's ServerPlayer: a connected player on the server; what it receives is printed as "<name> | <text>".
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    public final MinecraftServer f_8924_;

    private final List<String> received = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.f_8924_ = server;
    }

    /** Prints what the player receives and keeps it. */
    public void receive(String text) {
        received.add(text);
        System.out.println(m_6302_() + " | " + text);
    }

    public List<String> received() { return received; }

    public void setPermissionLevel(int level) { this.permissionLevel = level; }

    @Override
    public int permissionLevel() { return permissionLevel; }

    public GameType gameMode() { return gameMode; }

    public boolean m_143403_(GameType mode) {
        // No PlayerChangeGameModeEvent is posted here; under Forge that event can cancel the
        // change or pick another mode.
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }

    /** Moves the player; into another level it leaves the old one and posts PlayerChangedDimensionEvent. */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        m_7678_(x, y, z, yRot, xRot);
        if (target == from) return;
        from.removeEntity(this);
        target.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
    }

    @Override
    public void m_213846_(Component message) { receive(message.getString()); }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        receive(actionBar ? "[action bar] " + message.getString() : message.getString());
    }

    @Override
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The volume, pitch and category are dropped here, while Minecraft sends all of them to
        // the player's client.
        receive("[sound] " + sound.getLocation());
    }
}
