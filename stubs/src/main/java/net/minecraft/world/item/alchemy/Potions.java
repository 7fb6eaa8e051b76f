// Stand-in for Minecraft's Potions: the potions the mod hands out.
package net.minecraft.world.item.alchemy;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public final class Potions {
    private static final Map<String, Holder<Potion>> BY_NAME = new HashMap<>();

    public static final Holder<Potion> HEALING = register("healing");
    public static final Holder<Potion> STRONG_HEALING = register("strong_healing");
    public static final Holder<Potion> STRONG_SWIFTNESS = register("strong_swiftness");
    public static final Holder<Potion> NIGHT_VISION = register("night_vision");
    public static final Holder<Potion> LONG_FIRE_RESISTANCE = register("long_fire_resistance");
    public static final Holder<Potion> LONG_REGENERATION = register("long_regeneration");
    public static final Holder<Potion> STRENGTH = register("strength");

    private Potions() {
    }

    private static Holder<Potion> register(String name) {
        // Potions here are direct holders with no registry key, unlike Minecraft's, which are
        // registry references.
        Holder<Potion> potion = Holder.direct(new Potion(name));
        BY_NAME.put(name, potion);
        return potion;
    }

    public static Holder<Potion> byName(String name) {
        return BY_NAME.get(name);
    }
}
