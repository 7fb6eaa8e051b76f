/*
 * Creates the mod's sound events and hands them to a deferred register bound to the hollowsteve
 * namespace. Each constant is built eagerly when the class loads, so other code such as the
 * nightmare logic can use it directly. The register's supplier returns that same object once
 * register(IEventBus) attaches the register to the event bus.
 */
package net.cyledor.hollowsteve.registry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The private register helper maps a name such as hollow_breath to the id
 * hollowsteve:hollow_breath, creates a variable-range event whose audible distance scales with
 * playback volume, and queues it under that name. Static fields initialise in declaration order,
 * so SOUNDS must stay above the constants; placed below them, it would still be null when the
 * first helper call uses it.
 */
public final class ModSounds { private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(BuiltInRegistries.SOUND_EVENT, "hollowsteve"); public static final SoundEvent HOLLOW_SPAWN = register("hollow_spawn"); public static final SoundEvent HOLLOW_AMBIENT = register("hollow_ambient"); public static final SoundEvent HOLLOW_STARE = register("hollow_stare"); public static final SoundEvent HOLLOW_STEP = register("hollow_step"); public static final SoundEvent HOLLOW_STEP1 = register("hollow_step1"); public static final SoundEvent HOLLOW_STEP2 = register("hollow_step2"); public static final SoundEvent HOLLOW_STEP3 = register("hollow_step3"); public static final SoundEvent HOLLOW_STEP_HEAVY = register("hollow_step_heavy"); public static final SoundEvent HOLLOW_STEP_DRAG = register("hollow_step_drag"); public static final SoundEvent HOLLOW_CHASE = register("hollow_chase"); public static final SoundEvent HOLLOW_ATTACK = register("hollow_attack"); public static final SoundEvent HOLLOW_HURT = register("hollow_hurt"); public static final SoundEvent HOLLOW_VANISH = register("hollow_vanish"); public static final SoundEvent HOLLOW_DEATH = register("hollow_death"); public static final SoundEvent HOLLOW_FINAL_DEATH = register("hollow_final_death"); public static final SoundEvent HOLLOW_WHISPER = register("hollow_whisper"); public static final SoundEvent HOLLOW_BEHIND = register("hollow_behind"); public static final SoundEvent HOLLOW_FAKE_VANISH = register("hollow_fake_vanish"); public static final SoundEvent HOLLOW_SCRAPE = register("hollow_scrape"); public static final SoundEvent HOLLOW_GLITCH = register("hollow_glitch"); public static final SoundEvent HOLLOW_LOW_GROWL = register("hollow_low_growl"); public static final SoundEvent HOLLOW_BREATH = register("hollow_breath"); public static final SoundEvent HOLLOW_HEARTBEAT = register("hollow_heartbeat"); private ModSounds() {} public static void register(IEventBus bus) { SOUNDS.register(bus); } private static SoundEvent register(String name) { var id = ResourceLocation.fromNamespaceAndPath("hollowsteve", name); var event = SoundEvent.createVariableRangeEvent(id); SOUNDS.register(name, () -> event); return event; } }
