/*
 * Holds one team's mutable match standing: tickets begin at the configured start count, and a team
 * reaching zero tickets loses, while score is checked against the TDM kill limit.
 */
package com.admin.warfronts.runtime;

public final class TeamState {

    public final String teamId;
    public String displayName;
    public final int rgb;

    public int tickets;
    public int score;

    // Ticket-bleed accumulator (Conquest only). Used to support fractional rates.
    public double bleedAccumulator;

    public TeamState(String teamId, String displayName, int rgb, int startTickets) {
        this.teamId = teamId;
        this.displayName = displayName;
        this.rgb = rgb;
        this.tickets = startTickets;
    }
}
