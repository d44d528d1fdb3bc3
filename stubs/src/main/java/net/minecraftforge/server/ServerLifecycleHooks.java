// Stand-in for Forge's ServerLifecycleHooks: the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    /**
     * Never reset here, unlike Forge after a server stops.
     */
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static void handleServerAboutToStart(MinecraftServer server) { currentServer = server; }

    public static MinecraftServer getCurrentServer() { return currentServer; }
}
