// Stand-in for Minecraft's ItemStack: an item, a count and optional NBT; saved as {id:"…",Count:1b,tag:{…}}.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0, null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, null);
    }

    private ItemStack(Item item, int count, CompoundTag tag) {
        this.item = item;
        this.count = count;
        this.tag = tag;
    }

    public static ItemStack m_41712_(CompoundTag saved) {
        ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("id"));
        Item item = id != null && BuiltInRegistries.f_257033_.m_7804_(id) ? BuiltInRegistries.f_257033_.m_7745_(id) : null;
        if (item == null) return f_41583_;
        return new ItemStack(item, saved.getByte("Count"), saved.getCompoundOrNull("tag"));
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.AIR || count <= 0;
    }

    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }

    public int getCount() { return m_41619_() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public CompoundTag m_41783_() { return tag; }

    public ItemStack m_41777_() {
        return m_41619_() ? f_41583_ : new ItemStack(item, count, tag != null ? tag.copy() : null);
    }

    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_())));
        out.putByte("Count", (byte) count);
        if (tag != null) out.put("tag", tag.copy());
        return out;
    }

    /**
     * A custom name saved in the tag is ignored here, unlike Minecraft, which shows it; this name
     * is always built from the item id.
     */
    public Component m_41786_() { return Component.m_237113_(m_41720_().getName()); }

    public boolean sameItemSameTags(ItemStack other) {
        return m_41720_() == other.m_41720_() && Objects.equals(tag, other.tag);
    }

    @Override
    public String toString() { return getCount() + " " + m_41720_(); }
}
