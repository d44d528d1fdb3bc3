package com.admin.warfronts.config;

/**
 * One spawn as stored in a game's JSON.
 */
public final class SpawnConfig {

    public String spawnId;

    public String name;

    /** Team that may use this spawn, or "neutral". */
    public String teamId;

    public String dimension = "minecraft:overworld";

    public double x;
    public double y;
    public double z;

    public float yaw;
    public float pitch;

    public boolean enabled = true;
}
