// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, keeping the last tab list sent.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ClientboundTabListPacket;

public class ServerGamePacketListenerImpl {
    private ClientboundTabListPacket lastTabList;

    public void m_9829_(Object packet) {
        // Other packets are dropped.
        if (packet instanceof ClientboundTabListPacket tab) lastTabList = tab;
    }

    public ClientboundTabListPacket lastTabList() { return lastTabList; }
}
