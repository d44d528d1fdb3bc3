// Stand-in for Minecraft's ServerLevel: a server dimension holding its entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.m_216327_();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public Scoreboard getScoreboard() { return server.m_129896_(); }

    public RandomSource m_213780_() { return random; }

    /** Chunks are always loaded here. */
    public void m_46865_(BlockPos pos) {}

    public boolean m_7967_(Entity entity) {
        if (entities.containsKey(entity.m_20148_())) return false;
        entity.setLevel(this);
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity.m_20148_()); }

    public Entity m_8791_(UUID id) { return entities.get(id); }

    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    public List<ServerPlayer> players() { return m_6443_(ServerPlayer.class, null, p -> true); }

    /** Entities of a class whose position lies in the box (every one for a null box) and that match. */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (!type.isInstance(e)) continue;
            T t = type.cast(e);
            // Only the entity's position is tested against the box; Minecraft tests whether the
            // entity's bounding box overlaps it.
            if (box != null && !box.contains(e.m_20185_(), e.m_20186_(), e.m_20189_())) continue;
            if (filter.test(t)) out.add(t);
        }
        return out;
    }

    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Every player in this level hears it, whatever the distance; Minecraft sends it only to
        // players within range of the sound.
        for (ServerPlayer p : players()) {
            if (p != except) p.receive("[sound] " + sound.getLocation() + " at " + pos);
        }
    }
}
