// Stand-in for Minecraft's BlockBehaviour: how a block reacts to use.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    /** Block settings; taken and not kept, as nothing reads them. */
    public static class Properties {
        public static Properties m_284310_() { return new Properties(); }

        public Properties m_284180_(MapColor color) { return this; }

        /**
         * Minecraft sets both hardness and blast resistance from this value; here it is dropped.
         */
        public Properties m_60978_(float strength) { return this; }

        public Properties m_60918_(SoundType sound) { return this; }

        public Properties m_60955_() { return this; }
    }

    protected BlockBehaviour(Properties properties) {}

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
}
