// Stand-in for Minecraft's PotionContents: makes a potion item of a potion kind.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class PotionContents {
    private PotionContents() {
    }

    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.setPotion(potion);
        return stack;
    }
}
