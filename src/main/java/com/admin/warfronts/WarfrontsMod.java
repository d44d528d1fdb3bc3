/*
 * Mod entry point: the constructor prepares directories and config, calls GameManager.get() early,
 * attaches the sound, block and item registers to the mod bus and hooks game events on the Forge
 * bus. Each game handler looks up the player's MatchInstance through GameManager and returns early
 * when there is none, so players outside a match are left to vanilla behaviour. Player deaths
 * inside a match are cancelled and handed to the match, followed by respawn preparation and the
 * deploy screen. Damage is filtered by match phase, dead flag and friendly fire, and enemy hits
 * record the last attacker. Kills of tagged wave mobs add kills, score and cash to the killer's
 * PlayerMatchState.
 */
package com.admin.warfronts;

import com.admin.warfronts.commands.WarfrontsCommands;
import com.admin.warfronts.config.CommonConfig;
import com.admin.warfronts.config.GameConfig;
import com.admin.warfronts.config.WarfrontsPaths;
import com.admin.warfronts.content.WarfrontsBlocks;
import com.admin.warfronts.content.WarfrontsItems;
import com.admin.warfronts.network.NetworkHandler;
import com.admin.warfronts.runtime.GameManager;
import com.admin.warfronts.runtime.MatchInstance;
import com.admin.warfronts.runtime.MatchPhase;
import com.admin.warfronts.runtime.PlayerMatchState;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(WarfrontsMod.MODID)
public final class WarfrontsMod {

    public static final String MODID = "warfronts";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Builds a location in this mod's namespace; for example, id("round_end") gives
     * warfronts:round_end.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MODID, path);
    }

    /**
     * Directories are created before the config is loaded. GameManager.get() runs before any
     * listener is added, so the manager exists before the first tick or player event reaches the
     * handlers below.
     */
    public WarfrontsMod() {
        WarfrontsPaths.ensureBaseDirs();
        CommonConfig.loadOrCreate();
        GameManager.get();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        WarfrontsSounds.REGISTER.register(modBus);
        WarfrontsBlocks.REGISTER.register(modBus);
        WarfrontsItems.REGISTER.register(modBus);
        modBus.addListener(this::onCommonSetup);

        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(this::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLoggedOut);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerChangedDimension);
        MinecraftForge.EVENT_BUS.addListener(this::onLivingDeath);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerRespawn);
        MinecraftForge.EVENT_BUS.addListener(this::onLivingHurt);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // Common setup listeners can run in parallel; enqueueWork defers NetworkHandler.init to
        // run serially on the main thread after them.
        event.enqueueWork(NetworkHandler::init);
        LOGGER.info("Warfronts starting (Forge 1.20.1)");
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        WarfrontsCommands.register(event.getDispatcher());
    }

    private void onServerTick(TickEvent.ServerTickEvent event) {
        // The server tick event fires in both the START and END phases, so filtering to END makes
        // tickAll run once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        GameManager.get().tickAll(event.getServer());
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) GameManager.get().onPlayerLoggedIn(sp);
    }

    private void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // A player dead in a match keeps their place, so relogging reopens the respawn screen (onPlayerLoggedIn).
        MatchInstance match = GameManager.get().getPlayersMatch(sp.m_20148_());
        PlayerMatchState ps = match != null ? match.getPlayerState(sp.m_20148_()) : null;
        // A player who is in no match, or who is alive, is removed through leave; only a dead
        // player stays registered in the match.
        if (ps == null || !ps.dead) GameManager.get().leave(sp);
    }

    private void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A dimension change runs the same GameManager hook as a fresh login, so whatever that
        // hook applies is applied again after the change.
        if (event.getEntity() instanceof ServerPlayer sp) GameManager.get().onPlayerLoggedIn(sp);
    }

    /**
     * Handles two cases: a ServerPlayer dying while in a match, and any other living entity whose
     * persistent data marks it as a wave mob.
     */
    private void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            MatchInstance match = GameManager.get().getPlayersMatch(sp.m_20148_());
            if (match == null) return;

            PlayerMatchState existing = match.getPlayerState(sp.m_20148_());
            // A player already flagged dead cannot die a second time. The event is cancelled,
            // m_21153_(1.0f) is applied and the respawn is prepared again, and no further
            // onPlayerDeath is recorded.
            if (existing != null && existing.dead) {
                event.setCanceled(true);
                sp.m_21153_(1.0f);
                match.spawnSystem.prepareForRespawn(sp);
                return;
            }

            // When the phase is not RUNNING, the death is cancelled with no match bookkeeping: no
            // kill, no score and no deploy screen.
            if (match.phase != MatchPhase.RUNNING) {
                event.setCanceled(true);
                sp.m_21153_(1.0f);
                return;
            }

            // In a running match the vanilla death never completes. onPlayerDeath receives the
            // killer's m_20148_() value, or null when no player is credited. Then
            // m_150109_().m_6211_() runs, the respawn is prepared and the deploy screen is sent.
            event.setCanceled(true);
            sp.m_21153_(1.0f);

            ServerPlayer killer = resolveAttackerPlayer(event.getSource());
            match.onPlayerDeath(sp.f_8924_, sp, killer != null ? killer.m_20148_() : null);

            sp.m_150109_().m_6211_();
            match.spawnSystem.prepareForRespawn(sp);
            NetworkHandler.openDeployScreen(sp, match);
            return;
        }

        // PvE: Kill eines Wave-NPC zählt mit Cash + Score
        try {
            LivingEntity entity = event.getEntity();
            if (entity == null) return;

            CompoundTag tag = entity.getPersistentData();
            // Only entities tagged warfronts_wave count. Their warfronts_game string must equal
            // the killer's match config id, ignoring case, so a wave mob from one game gives
            // nothing to a player in another.
            if (!tag.m_128471_("warfronts_wave")) return;

            String gameId = tag.m_128461_("warfronts_game");
            if (gameId == null || gameId.isBlank()) return;

            ServerPlayer killer = resolveAttackerPlayer(event.getSource());
            // Kills that resolveAttackerPlayer cannot trace to a ServerPlayer give no reward.
            if (killer == null) return;

            MatchInstance match = GameManager.get().getPlayersMatch(killer.m_20148_());
            if (match == null) return;
            if (match.phase != MatchPhase.RUNNING) return;

            GameConfig cfg = match.config;
            // PvE kill rewards apply only to matches whose config mode is WAVES.
            if (cfg == null || cfg.mode != GameConfig.Mode.WAVES) return;
            if (!gameId.equalsIgnoreCase(cfg.id)) return;

            PlayerMatchState ps = match.getPlayerState(killer.m_20148_());
            if (ps == null) return;

            ps.kills++;
            ps.score += CommonConfig.get().killScore;

            // A negative wavesCashPerKill is clamped to 0, so a kill never lowers cash: -5 gives 0
            // and 25 gives 25. killScore is added as configured, with no clamp.
            int reward = Math.max(0, CommonConfig.get().wavesCashPerKill);
            ps.cash += reward;

        } catch (Throwable t) {
        }
    }

    /**
     * Covers a vanilla respawn of a player flagged dead in a match that has not ENDED, running the
     * same prepare-and-deploy-screen steps as a cancelled match death.
     */
    private void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            MatchInstance match = GameManager.get().getPlayersMatch(sp.m_20148_());
            if (match == null) return;
            if (match.phase == MatchPhase.ENDED) return;

            PlayerMatchState ps = match.getPlayerState(sp.m_20148_());
            if (ps == null) return;
            if (!ps.dead) return;

            match.spawnSystem.prepareForRespawn(sp);
            NetworkHandler.openDeployScreen(sp, match);
        }
    }

    /**
     * Cancelling this event blocks the damage entirely, so each early cancel below means the
     * victim takes no damage from this hit.
     */
    private void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        MatchInstance match = GameManager.get().getPlayersMatch(victim.m_20148_());
        if (match == null) return;

        PlayerMatchState vState = match.getPlayerState(victim.m_20148_());
        // A player flagged dead takes no damage. Neither does any player while the match phase is
        // not RUNNING.
        if (vState != null && vState.dead) {
            event.setCanceled(true);
            return;
        }

        if (match.phase != MatchPhase.RUNNING) {
            event.setCanceled(true);
            return;
        }

        ServerPlayer attacker = resolveAttackerPlayer(event.getSource());
        // Damage that cannot be traced to a ServerPlayer passes through unchanged.
        if (attacker == null) return;

        PlayerMatchState aState = match.getPlayerState(attacker.m_20148_());
        // If either player has no state in this match, the damage is allowed and no attacker is
        // recorded.
        if (aState == null || vState == null) return;

        // Objects.equals treats two null team ids as equal, so two players without a team count as
        // teammates here.
        boolean sameTeam = Objects.equals(aState.teamId, vState.teamId);
        if (!CommonConfig.get().friendlyFire && sameTeam) {
            event.setCanceled(true);
            return;
        }

        // Only enemy hits record the attacker and the wall-clock time of the hit in the victim's
        // state.
        if (!sameTeam && match.phase == MatchPhase.RUNNING) {
            vState.lastAttackerId = attacker.m_20148_();
            vState.lastAttackedAtMs = System.currentTimeMillis();
        }
    }

    /**
     * Returns the ServerPlayer from m_7639_() if there is one. Otherwise it returns the m_19749_()
     * of a Projectile taken from m_7640_(), when that is a ServerPlayer. In every other case it
     * returns null.
     */
    private static ServerPlayer resolveAttackerPlayer(DamageSource source) {
        if (source == null) return null;
        if (source.m_7639_() instanceof ServerPlayer sp) return sp;
        if (source.m_7640_() instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer owner) return owner;
        return null;
    }
}
