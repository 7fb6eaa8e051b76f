// Stand-in for Minecraft's RegistryAccess: the server's data registries; here only enchantments.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public class RegistryAccess implements HolderLookup.Provider {
    @Override
    @SuppressWarnings("unchecked")
    public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        // Only enchantments exist here; the game's holds every other data registry too.
        if (!registryKey.equals(Registries.ENCHANTMENT)) {
            throw new IllegalStateException("Missing registry: " + registryKey);
        }
        HolderLookup.RegistryLookup<Enchantment> lookup = key -> Optional.ofNullable(Enchantments.get(key));
        return (HolderLookup.RegistryLookup<T>) lookup;
    }
}
