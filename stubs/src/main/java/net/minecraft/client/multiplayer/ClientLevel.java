// Stand-in for Minecraft's ClientLevel: the client's copy of a dimension; no chunks are loaded here.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final Scoreboard scoreboard;

    public ClientLevel(ResourceKey<Level> dimension, Scoreboard scoreboard) {
        super(dimension, true);
        this.scoreboard = scoreboard;
    }

    @Override
    public Scoreboard getScoreboard() { return scoreboard; }

    public boolean m_7232_(int chunkX, int chunkZ) { return false; }

    public int m_6924_(Heightmap.Types type, int x, int z) { return 0; }
}
