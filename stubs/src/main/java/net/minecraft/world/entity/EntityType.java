// Stand-in for Minecraft's EntityType: a registered kind of entity that can be created with its default attributes.
package net.minecraft.world.entity;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<Mob> PIG = register("pig", Mob::new,
            Map.of(Attributes.f_22276_, 10.0, Attributes.f_22279_, 0.25));
    /**
     * Zombies and skeletons are plain Mob instances here, while Minecraft creates its Zombie and
     * Skeleton classes with their own behaviour.
     */
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new,
            Map.of(Attributes.f_22276_, 20.0, Attributes.f_22281_, 3.0, Attributes.f_22279_, 0.23));
    public static final EntityType<Mob> SKELETON = register("skeleton", Mob::new,
            Map.of(Attributes.f_22276_, 20.0, Attributes.f_22281_, 2.0, Attributes.f_22279_, 0.25));
    public static final EntityType<Entity> PLAYER = register("player", null,
            Map.of(Attributes.f_22276_, 20.0, Attributes.f_22281_, 1.0, Attributes.f_22279_, 0.1));

    private final EntityFactory<T> factory;
    private final Map<Attribute, Double> defaultAttributes;

    private EntityType(EntityFactory<T> factory, Map<Attribute, Double> defaultAttributes) {
        this.factory = factory;
        this.defaultAttributes = defaultAttributes;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, Map<Attribute, Double> attributes) {
        return BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", id), new EntityType<>(factory, attributes));
    }

    public static void bootstrap() {}

    public Map<Attribute, Double> defaultAttributes() { return defaultAttributes; }

    public T m_20615_(Level level) { return factory != null ? factory.create(this, level) : null; }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.f_256780_.m_7981_(this)); }
}
