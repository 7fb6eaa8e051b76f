// Stand-in for Minecraft's ItemStack: a count of an item, with its enchantments and potion.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<String, Integer> enchantments = new LinkedHashMap<>();
    private Holder<Potion> potion;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * Only item, enchantments and potion are compared, since this stub holds no other components,
     * whereas Minecraft compares every data component.
     */
    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.item == second.item && first.enchantments.equals(second.enchantments)
                && Objects.equals(first.potion, second.potion);
    }

    public Item getItem() {
        return item;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return count;
    }

    public int getMaxStackSize() {
        return item.getMaxStackSize();
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public ItemStack copy() {
        return copyWithCount(count);
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, newCount);
        copy.enchantments.putAll(enchantments);
        copy.potion = potion;
        return copy;
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        // Enchantments are kept by key path alone, so the namespace is dropped, whereas Minecraft
        // keeps the enchantment holder itself.
        enchantments.put(((Holder.Reference<Enchantment>) enchantment).key().location().getPath(), level);
    }

    public void setPotion(Holder<Potion> potion) {
        this.potion = potion;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", item.getId());
        tag.putInt("count", count);
        if (potion != null) {
            tag.putString("potion", potion.value().name());
        }
        CompoundTag levels = new CompoundTag();
        // Enchantment levels and the potion are saved as top-level keys here, where Minecraft
        // nests them under components.
        enchantments.forEach(levels::putInt);
        tag.put("enchantments", levels);
        return tag;
    }

    public static ItemStack load(CompoundTag tag) {
        ItemStack stack = new ItemStack(Items.byId(tag.getString("id")), tag.getInt("count"));
        if (tag.contains("potion")) {
            stack.potion = Potions.byName(tag.getString("potion"));
        }
        CompoundTag levels = tag.getCompound("enchantments");
        levels.getAllKeys().forEach(name -> stack.enchantments.put(name, levels.getInt(name)));
        return stack;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(item.getId()).append(" x").append(count);
        if (potion != null) {
            text.append(" (").append(potion.value().name()).append(')');
        }
        if (!enchantments.isEmpty()) {
            text.append(' ').append(enchantments);
        }
        return text.toString();
    }
}
