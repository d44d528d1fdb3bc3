// Stand-in for Minecraft's MinecraftServer: the levels, players, scoreboard and commands; the console prints "console | <text>".
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final Commands commands = new Commands();

    /** Creates the overworld, the nether and the end, and becomes the current server. */
    public MinecraftServer() {
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public Commands m_129892_() { return commands; }

    public ServerScoreboard m_129896_() { return scoreboard; }

    public PlayerList m_6846_() { return playerList; }

    /** The console's command source: permission level 4, no entity. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, m_129783_(), 4, null);
    }

    /** One game tick: posts ServerTickEvent START and END. */
    public void tickServer() {
        // This only posts the two tick events, while Minecraft's tick also runs the levels,
        // players and connections between them.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    @Override
    public void m_213846_(Component message) {
        // This prints to standard output with a prefix, while Minecraft's server logs the plain
        // text.
        System.out.println("console | " + message.getString());
    }
}
