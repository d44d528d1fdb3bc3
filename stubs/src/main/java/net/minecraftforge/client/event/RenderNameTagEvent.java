// Stand-in for Forge's RenderNameTagEvent: an entity's name tag is about to be drawn; DENY hides it.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private final Component content;

    public RenderNameTagEvent(Entity entity, Component content) {
        this.entity = entity;
        this.content = content;
    }

    @Override
    public boolean hasResult() { return true; }

    public Entity getEntity() { return entity; }

    public Component getContent() { return content; }
}
