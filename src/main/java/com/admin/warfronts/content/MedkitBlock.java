/*
 * Defines a block that restores health when used by a server player who is not flagged dead in a
 * match. Each use spends one of three charges held in USES, and the block removes itself after the
 * last one. The heal amount comes from the config, clamped to at least zero, or defaults to 20.
 */
package com.admin.warfronts.content;

import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.runtime.GameManager;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.PlayerMatchState;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class MedkitBlock extends Block {
    public static final IntegerProperty USES = IntegerProperty.m_61631_("uses", 1, 3);

    public MedkitBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_().m_61124_(USES, 3));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.CONSUME;

        MatchInstance match = GameManager.get().getPlayersMatch(sp.m_20148_());
        if (match != null) {
            PlayerMatchState ps = match.getPlayerState(sp.m_20148_());
            if (ps != null && ps.dead) return InteractionResult.CONSUME;
        }

        double healAmount = 20.0D;
        CommonConfig cfg = CommonConfig.get();
        // A negative config value becomes 0, which then fails the gain check below, so the kit
        // does nothing and keeps its charges.
        if (cfg != null) healAmount = Math.max(0.0D, cfg.medkitHealAmount);

        float before = sp.m_21223_();
        // Health is raised by healAmount but capped by m_21233_. Example: 14 plus 20 with a cap of
        // 20 gives 20.
        float after = (float)Math.min(sp.m_21233_(), before + healAmount);
        // If there is no measurable gain (health already at the cap, or a zero heal), the method
        // returns before a charge is spent. The 0.0001 margin treats float rounding as no gain.
        if (after <= before + 0.0001f) {
            return InteractionResult.CONSUME;
        }
        sp.m_21153_(after);

        // Charges count down the same way as the ammo box: 3 to 2 to 1, and the third use removes
        // the block.
        int uses = state.m_61143_(USES) - 1;
        if (uses <= 0) {
            level.m_7471_(pos, false);
        } else {
            level.m_7731_(pos, state.m_61124_(USES, uses), 3);
        }

        level.m_5594_(null, pos, SoundEvents.f_12275_, SoundSource.BLOCKS, 0.5f, 1.2f);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(USES);
    }
}
