// Stand-in for Minecraft's BlockHitResult: the block a player aimed at (nothing reads it back).
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult {
    public BlockHitResult(BlockPos pos) {}
}
