/*
 * Defines the four class kinds that LoadoutConfig.byClass maps to loadouts.
 */
package com.admin.warfronts.config;

public enum ClassType {
    ASSAULT,
    ENGINEER,
    SUPPORT,
    RECON
}
