// Stand-in for Minecraft's LocalPlayer: the client's own player, at the position of its server player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends AbstractClientPlayer {
    private final Player serverPlayer;

    public LocalPlayer(ClientLevel level, Player serverPlayer) {
        super(level, serverPlayer.m_20148_(), serverPlayer.m_6302_());
        this.serverPlayer = serverPlayer;
    }

    @Override
    public double m_20185_() { return serverPlayer.m_20185_(); }

    @Override
    public double m_20186_() { return serverPlayer.m_20186_(); }

    @Override
    public double m_20189_() { return serverPlayer.m_20189_(); }
}
