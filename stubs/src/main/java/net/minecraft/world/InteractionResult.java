// Stand-in for Minecraft's InteractionResult: the outcome of using a block or item.
package net.minecraft.world;

/**
 * No FAIL, unlike Minecraft.
 */
public enum InteractionResult { SUCCESS, CONSUME, PASS }
