// Stand-in for Minecraft's DefaultedRegistry: a registry answering a default value for unknown ids.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> extends Registry<T> {
    private final ResourceLocation defaultId;

    public DefaultedRegistry(ResourceLocation name, ResourceLocation defaultId) {
        super(name);
        this.defaultId = defaultId;
    }

    @Override
    public T m_7745_(ResourceLocation id) {
        T value = id != null ? super.m_7745_(id) : null;
        return value != null ? value : super.m_7745_(defaultId);
    }

    @Override
    public ResourceLocation m_7981_(T value) {
        ResourceLocation id = super.m_7981_(value);
        return id != null ? id : defaultId;
    }
}
