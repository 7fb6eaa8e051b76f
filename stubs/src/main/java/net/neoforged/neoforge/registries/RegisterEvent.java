// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry to fill it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    public Registry<?> getRegistry() {
        return registry;
    }

    @SuppressWarnings("unchecked")
    public <T> T register(Registry<? super T> target, ResourceLocation id, Supplier<T> value) {
        if (target != registry) {
            return null;
        }
        return ((Registry<T>) target).register(id, value.get());
    }
}
