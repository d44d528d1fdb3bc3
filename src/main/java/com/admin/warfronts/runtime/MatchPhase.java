/*
 * Match lifecycle: LOBBY counts down warmup, RUNNING plays, ENDED stops updates.
 */
package com.admin.warfronts.runtime;

public enum MatchPhase {
    LOBBY,
    RUNNING,
    ENDED
}
