package com.admin.warfronts.config;

/**
 * One capture point as stored in a game's JSON.
 */
public final class PointConfig {

    public String pointId;

    public String name;

    public String dimension = "minecraft:overworld";

    // Point position (centre of the capture cube when bounds are not used)
    public double x;
    public double y;
    public double z;

    /** Half side of the capture cube around x/y/z (used when useBounds is false). */
    public double radius = 8.0;

    /**
     * Seconds a single team must hold the point. CaptureSystem treats values below 1 as 1.
     */
    public int captureTimeSeconds = 10;

    // Optional axis-aligned capture bounds
    public boolean useBounds = false;
    public double minX;
    public double minY;
    public double minZ;
    public double maxX;
    public double maxY;
    public double maxZ;

    /** Team that currently owns the point; null = neutral. */
    public String ownerTeamId;

    /**
     * The inside test expects min <= max. Bounds given as 20..10 become 10..20.
     */
    public void normalizeBounds() {
        // normalize bounds so min <= max on every axis
        double lo = Math.min(minX, maxX);
        double hi = Math.max(minX, maxX);
        minX = lo;
        maxX = hi;

        lo = Math.min(minY, maxY);
        hi = Math.max(minY, maxY);
        minY = lo;
        maxY = hi;

        lo = Math.min(minZ, maxZ);
        hi = Math.max(minZ, maxZ);
        minZ = lo;
        maxZ = hi;
    }

    public double centerX() {
        // With bounds, x/y/z are ignored. minX 10 and maxX 20 give 15.
        return useBounds ? (minX + maxX) * 0.5 : x;
    }

    public double centerY() {
        return useBounds ? (minY + maxY) * 0.5 : y;
    }

    public double centerZ() {
        return useBounds ? (minZ + maxZ) * 0.5 : z;
    }
}
