/*
 * Registers the mod's one entity type under the hollowsteve namespace through a deferred register,
 * which builds the type lazily after register attaches it to the mod event bus.
 */
package net.cyledor.hollowsteve.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.cyledor.hollowsteve.entity.HollowSteveEntity;

/**
 * The builder gives a 0.90 by 3.10 hitbox with eyes at 2.75, a tracking range of 10 chunks and
 * position updates every 3 ticks; build receives the same id the type is registered under.
 */
public final class ModEntities { private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "hollowsteve"); private static final ResourceKey<EntityType<?>> HOLLOW_STEVE_KEY = ResourceKey.create(BuiltInRegistries.ENTITY_TYPE.key(), ResourceLocation.fromNamespaceAndPath("hollowsteve", "hollow_steve")); public static final Supplier<EntityType<HollowSteveEntity>> HOLLOW_STEVE = ENTITIES.register("hollow_steve", () -> EntityType.Builder.of(HollowSteveEntity::new, MobCategory.MONSTER).sized(0.90F, 3.10F).eyeHeight(2.75F).clientTrackingRange(10).updateInterval(3).build(HOLLOW_STEVE_KEY.location().toString())); private ModEntities() {} public static void register(IEventBus modBus) { ENTITIES.register(modBus); } }
