// Stand-in for Minecraft's Inventory: a player's 36 slots (0-8 the hotbar), armour and off hand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Every item stacks to 64 here, unlike Minecraft's per-item limit, and any slot past 40 reads the
 * off hand, where Minecraft gives an empty stack.
 */
public class Inventory {
    public static final int MAX_STACK = 64;

    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.f_41583_);
    public int selected;

    public ItemStack m_8020_(int slot) {
        if (slot < 36) return f_35974_.get(slot);
        if (slot < 40) return armor.get(slot - 36);
        return offhand.get(0);
    }

    /** Merges the stack into matching stacks, then into free slots; true when all of it fit. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && slot.sameItemSameTags(stack) && slot.getCount() < MAX_STACK) {
                int moved = Math.min(MAX_STACK - slot.getCount(), stack.getCount());
                slot.setCount(slot.getCount() + moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.setCount(0);
            }
        }
        return stack.m_41619_();
    }

    public void m_6211_() {
        f_35974_.clear();
        armor.clear();
        offhand.clear();
    }
}
