// Stand-in for Minecraft's Entity: an object in a level with an id, position and rotation.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity implements CommandSource {
    private final EntityType<?> type;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();

    public float f_19789_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public UUID m_20148_() { return uuid; }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public Level m_9236_() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel sl ? sl.getServer() : null;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /**
     * The motion is ignored here, while Minecraft stores it as the entity's velocity.
     */
    public void m_20334_(double x, double y, double z) {}

    public boolean m_6084_() { return !removed; }

    public boolean isRemoved() { return removed; }

    /** Takes the entity out of its level. */
    public void discard() {
        removed = true;
        if (level instanceof ServerLevel sl) sl.removeEntity(this);
    }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    public DamageSources m_269291_() { return new DamageSources(); }

    public CompoundTag getPersistentData() { return persistentData; }

    public String m_6302_() { return uuid.toString(); }

    public PlayerTeam m_5647_() {
        return level != null && level.getScoreboard() != null ? level.getScoreboard().getPlayersTeam(m_6302_()) : null;
    }

    /** The permission (op) level this entity's commands run with. */
    public int permissionLevel() { return 0; }

    public boolean m_20310_(int level) { return permissionLevel() >= level; }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, level instanceof ServerLevel sl ? sl : null, permissionLevel(), this);
    }

    @Override
    public void m_213846_(Component message) {}
}
