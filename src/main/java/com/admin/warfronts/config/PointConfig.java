package com.admin.warfronts.config;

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

    public void normalizeBounds() {
        // normalize bounds so min <= max on every axis
        double a = Math.min(minX, maxX);
        double b = Math.max(minX, maxX);
        minX = a;
        maxX = b;

        a = Math.min(minY, maxY);
        b = Math.max(minY, maxY);
        minY = a;
        maxY = b;

        a = Math.min(minZ, maxZ);
        b = Math.max(minZ, maxZ);
        minZ = a;
        maxZ = b;
    }

    public double centerX() {
        return useBounds ? (minX + maxX) * 0.5 : x;
    }

    public double centerY() {
        return useBounds ? (minY + maxY) * 0.5 : y;
    }

    public double centerZ() {
        return useBounds ? (minZ + maxZ) * 0.5 : z;
    }
}
