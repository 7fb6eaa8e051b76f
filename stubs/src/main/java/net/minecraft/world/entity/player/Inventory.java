// Stand-in for Minecraft's Inventory: 36 slots that merge like stacks up to the item's stack size.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SIZE = 36;

    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(SIZE, ItemStack.EMPTY));
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    /** Puts what fits straight into the inventory, as a give does; pickups go through merge. */
    public boolean add(ItemStack stack) {
        ItemStack before = stack.copy();
        boolean added = merge(stack);
        if (added) {
            Main.print("item " + player.getGameProfile().getName(), "given " + before.copyWithCount(before.getCount() - stack.getCount()));
        }
        return added;
    }

    /** Moves what fits out of the stack, into matching stacks first, then empty slots. */
    public boolean merge(ItemStack stack) {
        int before = stack.getCount();
        for (int slot = 0; slot < SIZE && !stack.isEmpty(); slot++) {
            ItemStack held = items.get(slot);
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(slot, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.getCount() < before;
    }

    public List<ItemStack> getItems() {
        return items;
    }

}
