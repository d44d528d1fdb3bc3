// Stand-in for Forge's FMLPaths: the config folder of the game directory.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of("run").toAbsolutePath();

    public static void loadAbsolutePaths(Path root) { gameDir = root.toAbsolutePath(); }

    public Path get() { return gameDir.resolve("config"); }
}
