// Stand-in for Minecraft's Enchantments: the enchantment keys the mod names, all held by the registry.
package net.minecraft.world.item.enchantment;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    private static final Map<ResourceKey<Enchantment>, Holder.Reference<Enchantment>> REGISTERED = new HashMap<>();

    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> THORNS = key("thorns");
    public static final ResourceKey<Enchantment> RESPIRATION = key("respiration");
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = key("aqua_affinity");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = key("depth_strider");
    public static final ResourceKey<Enchantment> SOUL_SPEED = key("soul_speed");
    public static final ResourceKey<Enchantment> SWIFT_SNEAK = key("swift_sneak");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> POWER = key("power");

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
        // Each key is paired with a stand-alone holder here, whereas Minecraft's enchantments are
        // data-driven and their holders come from the world's registry, not from this class.
        REGISTERED.put(key, Holder.Reference.createStandAlone(key, new Enchantment()));
        return key;
    }

    /** The registry's entry for a key, or null for a key it does not hold. */
    public static Holder.Reference<Enchantment> get(ResourceKey<Enchantment> key) {
        return REGISTERED.get(key);
    }
}
