// Stand-in for Minecraft's Items: the items the mod hands out, and one per block for drops.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public final class Items {
    private static final Map<String, Item> BY_ID = new HashMap<>();

    public static final Item AIR = register("air", 64);
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", 1);
    public static final Item POTION = register("potion", 1);
    public static final Item NETHERITE_HELMET = register("netherite_helmet", 1);
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", 1);
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", 1);
    public static final Item NETHERITE_BOOTS = register("netherite_boots", 1);
    public static final Item NETHERITE_SWORD = register("netherite_sword", 1);
    public static final Item BOW = register("bow", 1);
    public static final Item ARROW = register("arrow", 64);
    public static final Item GOLDEN_APPLE = register("golden_apple", 64);
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", 64);
    public static final Item MILK_BUCKET = register("milk_bucket", 1);
    public static final Item SHIELD = register("shield", 1);
    public static final Item NETHER_STAR = register("nether_star", 64);
    public static final Item DIAMOND_BLOCK = register("diamond_block", 64);
    public static final Item NETHERITE_BLOCK = register("netherite_block", 64);
    public static final Item IRON_BLOCK = register("iron_block", 64);

    private Items() {
    }

    private static Item register(String name, int maxStackSize) {
        Item item = new Item("minecraft:" + name, maxStackSize);
        BY_ID.put(item.getId(), item);
        return item;
    }

    /** The item of an id; ids not listed above, such as a block's, become plain 64-stacking items. */
    public static Item byId(String id) {
        // An unknown id gets a new 64-stacking item here, whereas Minecraft's item registry
        // answers unknown ids with air.
        return BY_ID.computeIfAbsent(id, key -> new Item(key, 64));
    }
}
