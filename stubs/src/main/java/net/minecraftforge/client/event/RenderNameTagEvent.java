// Stand-in for Forge's RenderNameTagEvent: an entity's name tag is about to be drawn; DENY hides it.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class RenderNameTagEvent extends Event {
    private final Entity entity;
    public RenderNameTagEvent(Entity entity) {
        this.entity = entity;
    }

    @Override
    public boolean hasResult() { return true; }

    public Entity getEntity() { return entity; }
}
