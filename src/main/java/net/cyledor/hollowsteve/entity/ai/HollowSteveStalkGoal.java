/*
 * Makes the entity occasionally stop and stare at a distant, visible target for a random number of
 * ticks. Starting a stare notifies the player and plays a sound. Stopping clears the staring state
 * and sets a cooldown that suppresses new stares.
 */
package net.cyledor.hollowsteve.entity.ai;

import java.util.EnumSet;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.cyledor.hollowsteve.config.HollowSteveConfig;
import net.cyledor.hollowsteve.entity.HollowSteveEntity;
import net.cyledor.hollowsteve.registry.ModSounds;
import net.cyledor.hollowsteve.util.HollowSteveNotifications;

public class HollowSteveStalkGoal extends Goal {
    private final HollowSteveEntity entity;
    private int stareTicks;
    private int cooldown;

    public HollowSteveStalkGoal(HollowSteveEntity entity) {
        this.entity = entity;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (entity.isApparition()) {
            return false;
        }
        // The cooldown counts down once per canUse call, not per tick.
        if (cooldown > 0) { cooldown--; return false; }
        LivingEntity target = entity.getTarget();
        HollowSteveConfig.Ai config = HollowSteveConfig.get().ai;
        // Early phases stare more often, ambush phases less often
        int chance = entity.getPhaseStats().phase() <= 3
                ? Math.max(1, config.stalkChanceDenominator / 2)
                : entity.getPhaseStats().phase() >= config.ambushPhase
                ? config.stalkChanceDenominator * 2
                : config.stalkChanceDenominator;
        return entity.isValidHuntTarget(target) && entity.distanceToSqr(target) > config.stalkMinDistance * config.stalkMinDistance
                && entity.getSensing().hasLineOfSight(target) && entity.getRandom().nextInt(chance) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return stareTicks > 0 && entity.isValidHuntTarget(entity.getTarget());
    }

    @Override
    public void start() {
        HollowSteveConfig.Ai config = HollowSteveConfig.get().ai;
        // The duration is between stalkMinTicks and stalkMaxTicks inclusive. If the max is below
        // the min, nextInt gets a non-positive bound and throws.
        stareTicks = config.stalkMinTicks + entity.getRandom().nextInt(
                config.stalkMaxTicks - config.stalkMinTicks + 1);
        entity.setStaring(true); entity.getNavigation().stop();
        if (entity.getTarget() instanceof ServerPlayer player) {
            HollowSteveNotifications.watching(player, entity.getPhaseStats());
        }
        entity.playSound(ModSounds.HOLLOW_STARE, 0.8F, 0.75F + entity.getRandom().nextFloat() * 0.2F);
    }

    @Override
    public void stop() {
        entity.setStaring(false);
        cooldown = HollowSteveConfig.get().ai.stalkCooldownTicks;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        LivingEntity target = entity.getTarget();
        if (target != null) entity.getLookControl().setLookAt(target, 35.0F, 35.0F);
        // When stareTicks reaches 0, canContinueToUse ends the goal.
        stareTicks--;
    }
}
