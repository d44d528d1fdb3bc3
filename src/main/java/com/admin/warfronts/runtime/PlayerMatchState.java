package com.admin.warfronts.runtime;

import java.util.UUID;

/**
 * Mutable per-player record. It starts alive, with zero stats, no spawn and selections at -1.
 */
public final class PlayerMatchState {

    public final UUID playerId;

    public String teamId;

    // Last attacker, used for late-death kill attribution.
    public UUID lastAttackerId;
    /**
     * Wall-clock milliseconds. Cleared to 0 on death.
     */
    public long lastAttackedAtMs;

    public String selectedSpawnId;
    public int selectedMainIdx = -1;
    public int selectedSideIdx = -1;
    public int selectedGadgetIdx = -1;
    public int selectedBonusIdx = -1;

    public int kills;
    public int deaths;
    public int captures;
    public int score;

    // Money.
    public int cash;

    /**
     * Only dead players may deploy. Set on death.
     */
    public boolean dead;
    public int respawnTicksRemaining;

    // Out-of-bounds enforcement (only used when a battlefield is configured+enabled).
    // Counts how long (in ticks) the player has continuously been outside the battlefield bounds.
    public int outOfBoundsTicks;
    public boolean outOfBoundsWarned;

    public PlayerMatchState(UUID playerId, String teamId) {
        this.playerId = playerId;
        this.teamId = teamId;
    }
}
