/*
 * Defines a placeable block that hands out ammunition. When a server player who is not flagged
 * dead in a match uses it, the player gets one stack for each loadout grant item whose registry id
 * passes the config filters. The block then spends one of its three charges. collectAmmoStacks
 * gathers the grants from the loadout system on every use, and matchesAnyKeyword filters them by
 * id. The remaining charges live in the USES block state, which starts at 3, and the block is
 * removed once a use would bring it to zero.
 */
package com.admin.warfronts.content;

import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.runtime.GameManager;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.PlayerMatchState;
import com.admin.warfronts.systems.LoadoutSystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class AmmoBoxBlock extends Block {
    /**
     * Remaining charges. The range 1 to 3 means zero is never stored, so the last charge removes
     * the block instead.
     */
    public static final IntegerProperty USES = IntegerProperty.m_61631_("uses", 1, 3);

    public AmmoBoxBlock(BlockBehaviour.Properties props) {
        super(props);
        m_49959_(this.f_49792_.m_61090_().m_61124_(USES, 3));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Only a ServerPlayer reaches the reward logic; every other case returns without changing
        // any state.
        if (!(player instanceof ServerPlayer sp)) return InteractionResult.CONSUME;

        MatchInstance match = GameManager.get().getPlayersMatch(sp.m_20148_());
        // Players outside any match may still use the box; only a match participant flagged dead
        // is turned away.
        if (match != null) {
            PlayerMatchState ps = match.getPlayerState(sp.m_20148_());
            if (ps != null && ps.dead) return InteractionResult.CONSUME;
        }

        List<ItemStack> ammoStacks = collectAmmoStacks();
        // With nothing to give, no charge is spent and the block stays as it is.
        if (ammoStacks.isEmpty()) {
            return InteractionResult.CONSUME;
        }

        for (ItemStack stack : ammoStacks) {
            if (stack == null || stack.m_41619_()) continue;
            sp.m_36356_(stack.m_41777_());
        }

        // Example: a new block has USES 3, so uses go from 3 to 2 to 1, and the third use computes
        // 0 and removes the block.
        int uses = state.m_61143_(USES) - 1;
        if (uses <= 0) {
            level.m_7471_(pos, false);
        } else {
            level.m_7731_(pos, state.m_61124_(USES, uses), 3);
        }

        level.m_5594_(null, pos, SoundEvents.f_11725_, SoundSource.BLOCKS, 0.6f, 1.0f);
        return InteractionResult.CONSUME;
    }
    /**
     * Builds the reward list fresh on each use from all loadout grant SNBT strings. A null config
     * means no keywords, so every id passes the keyword test, while ids in the minecraft namespace
     * are dropped.
     */
    private static List<ItemStack> collectAmmoStacks() {
        CommonConfig cfg = CommonConfig.get();
        List<String> keywords = cfg != null ? cfg.ammoBoxKeywords : List.of();
        boolean allowMinecraft = cfg != null && cfg.ammoBoxIncludeMinecraftItems;

        List<String> grants = GameManager.get().loadouts().collectAllGrantSnbt();
        if (grants == null || grants.isEmpty()) return List.of();

        HashSet<String> seen = new HashSet<>();
        ArrayList<ItemStack> out = new ArrayList<>();

        for (String snbt : grants) {
            ItemStack st = LoadoutSystem.deserializeStackSafe(snbt);
            if (st == null || st.m_41619_()) continue;

            String id = BuiltInRegistries.f_257033_.m_7981_(st.m_41720_()).toString();
            if (id.isBlank()) continue;
            if (!allowMinecraft && id.startsWith("minecraft:")) continue;

            if (!matchesAnyKeyword(id, keywords)) continue;

            // Duplicates are detected by the SNBT text, not the item id, so two grants of the same
            // item with different counts or tags both land in the list.
            if (!seen.add(snbt)) continue;
            out.add(st);
        }

        return out;
    }

    /**
     * A null or empty keyword list accepts every id. Otherwise matching is a case-insensitive
     * substring test; for example, keyword AMMO matches somemod:rifle_ammo. A list holding only
     * blank keywords matches nothing.
     */
    private static boolean matchesAnyKeyword(String itemId, List<String> keywords) {
        if (keywords == null || keywords.isEmpty()) return true;
        String id = itemId.toLowerCase(Locale.ROOT);
        for (String k : keywords) {
            if (k == null || k.isBlank()) continue;
            if (id.contains(k.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(USES);
    }
}
