// Stand-in for Minecraft's DamageSources: makes the damage sources the mod and the host deal.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Sources get a plain type name and one entity, not a registered damage type.
 */
public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player);
    }

    public DamageSource explosion(Entity source) {
        return new DamageSource("explosion", source);
    }

    public DamageSource drown() {
        return new DamageSource("drown", null);
    }

    public DamageSource fellOutOfWorld() {
        return new DamageSource("out_of_world", null);
    }

    public DamageSource genericKill() {
        return new DamageSource("generic_kill", null);
    }
}
