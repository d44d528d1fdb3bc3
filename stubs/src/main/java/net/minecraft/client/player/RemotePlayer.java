// Stand-in for Minecraft's RemotePlayer: another player as the client sees it.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, Player serverPlayer) {
        super(level, serverPlayer.m_20148_(), serverPlayer.m_6302_());
        setPos(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
    }
}
