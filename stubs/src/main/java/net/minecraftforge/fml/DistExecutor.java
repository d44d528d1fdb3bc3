// Stand-in for Forge's DistExecutor: runs code only on a given physical side; this JVM is a client (single player).
package net.minecraftforge.fml;

import java.io.Serializable;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    private DistExecutor() {}

    /**
     * Fixed, unlike Forge's detected side.
     */
    public static final Dist DIST = Dist.CLIENT;

    public interface SafeRunnable extends Runnable, Serializable {
    }

    public static void safeRunWhenOn(Dist dist, Supplier<SafeRunnable> toRun) {
        if (dist == DIST) toRun.get().run();
    }
}
