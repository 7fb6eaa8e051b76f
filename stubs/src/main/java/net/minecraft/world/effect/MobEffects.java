// Stand-in for Minecraft's MobEffects: the effects the mod gives.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * These holders are direct, not registry references as in Minecraft.
 */
public final class MobEffects {
    public static final Holder<MobEffect> DARKNESS = Holder.direct(new MobEffect("minecraft:darkness"));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect("minecraft:slowness"));
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect("minecraft:weakness"));
    public static final Holder<MobEffect> BLINDNESS = Holder.direct(new MobEffect("minecraft:blindness"));

    private MobEffects() {
    }
}
