/*
 * Teleports the entity near its target after a windup. canUse tracks pursuit progress and triggers
 * a teleport for emergencies (too far away or stalled), for being stuck against a wall, or on a
 * random phase-based roll. start() searches up to 20 candidate spots and queues one, tick() counts
 * the windup down, and completeTeleport() rechecks the spot before moving. Repeated failed
 * emergency searches abandon the encounter.
 */
package net.cyledor.hollowsteve.entity.ai;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.cyledor.hollowsteve.config.HollowSteveConfig;
import net.cyledor.hollowsteve.entity.HollowSteveEntity;
import net.cyledor.hollowsteve.registry.ModSounds;

public class HollowSteveTeleportGoal extends Goal {
    private final HollowSteveEntity entity;
    /**
     * The cooldown starts at 100, so non-emergency teleports wait at first. retryCooldown pauses
     * the goal after a failed search or an unsafe destination.
     */
    private int cooldown = 100, retryCooldown, windup;
    private BlockPos destination;
    private LivingEntity trackedTarget;
    /**
     * This is the closest squared distance seen to the tracked target. A distance counts as
     * progress only if it beats this value by more than 1.0.
     */
    private double closestDistanceSqr = Double.MAX_VALUE;
    private int stalledTicks;
    /**
     * Reaching teleportFailureLimit abandons the encounter.
     */
    private int failedEmergencyTeleports;
    private boolean emergency;

    public HollowSteveTeleportGoal(HollowSteveEntity entity) {
        this.entity = entity;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (entity.isApparition()) return false;
        LivingEntity target = entity.getTarget();
        if (!entity.isValidHuntTarget(target)) return false;
        double distance = entity.distanceToSqr(target);
        // Count ticks in which the pursuit makes no progress toward the target
        if (target != trackedTarget) {
            // Switching targets resets all progress tracking.
            trackedTarget = target;
            closestDistanceSqr = distance;
            stalledTicks = 0;
            failedEmergencyTeleports = 0;
        } else if (distance <= entity.getPhaseStats().attackRange()
                * entity.getPhaseStats().attackRange()
                && entity.getSensing().hasLineOfSight(target)) {
            // Being within attack range with line of sight counts as progress even if the entity
            // is not closer.
            closestDistanceSqr = distance;
            stalledTicks = 0;
        } else if (distance + 1.0 < closestDistanceSqr) {
            // With a closest value of 100.0, a distance of 99.5 counts as stalled (100.5 is not
            // below 100), while 98.9 resets the stall count.
            closestDistanceSqr = distance;
            stalledTicks = 0;
        } else {
            stalledTicks++;
        }
        // Stall tracking runs before this check, so stalls keep accumulating during a retry pause.
        if (retryCooldown > 0) { retryCooldown--; return false; }
        double teleportDistance = HollowSteveConfig.get().ai.teleportDistance;
        boolean tooFar = distance > teleportDistance * teleportDistance;
        // An emergency bypasses the regular cooldown entirely.
        emergency = tooFar || stalledTicks >= HollowSteveConfig.get().ai.pursuitStuckTicks;
        if (emergency) return true;
        // This is a post-decrement: a cooldown of 1 returns false and drops to 0, and the next
        // call proceeds.
        if (cooldown-- > 0) return false;
        // 64.0 is 8 blocks, squared.
        boolean stuck = entity.horizontalCollision && distance > 64.0D;
        // At phase 10 this is 0.75 × 0.35 ≈ 0.26 per call; at phase 1 it is about 0.014.
        boolean random = entity.getRandom().nextFloat()
                < entity.getPhaseStats().teleportChance() * 0.35F;
        return stuck || random;
    }

    @Override
    public void start() {
        LivingEntity target = entity.getTarget();
        if (target == null) return;
        for (int attempt = 0; attempt < 20; attempt++) {
            BlockPos pos = findSafePosition(choosePosition(target));
            if (pos == null) continue;
            boolean fake = entity.getPhaseStats().phase() >= 8;
            entity.triggerVanish(fake);
            entity.spawnParticles(ParticleTypes.PORTAL, 24, 0.28);
            destination = pos.immutable();
            failedEmergencyTeleports = 0;
            stalledTicks = 0;
            // Resetting to MAX_VALUE makes the first check after arrival count as progress.
            closestDistanceSqr = Double.MAX_VALUE;
            windup = HollowSteveConfig.get().ai.teleportWindupTicks;
            entity.getNavigation().stop();
            // With zero windup the move happens now, and canContinueToUse then fails because the
            // destination is null.
            if (windup == 0) completeTeleport();
            return;
        }
        // All 20 candidates failed. Only failures during an emergency count toward abandonment.
        retryCooldown = 40;
        if (emergency && ++failedEmergencyTeleports
                >= HollowSteveConfig.get().ai.teleportFailureLimit) {
            failedEmergencyTeleports = 0;
            entity.abandonEncounter();
        }
    }

    @Override
    public boolean canContinueToUse() {
        return destination != null && windup > 0
                && entity.isValidHuntTarget(entity.getTarget());
    }

    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void tick() {
        entity.getNavigation().stop();
        // This is a pre-decrement: a windup of 3 teleports on the third tick.
        if (windup > 0 && --windup == 0) completeTeleport();
    }

    @Override
    public void stop() {
        destination = null;
        windup = 0;
    }

    private void completeTeleport() {
        if (destination == null) return;
        // The spot is rechecked because blocks may have changed during the windup.
        if (!isSafe(destination)) {
            destination = null;
            retryCooldown = 40;
            return;
        }
        // Adding 0.5 centres the entity on the block.
        entity.teleportTo(destination.getX() + 0.5, destination.getY(), destination.getZ() + 0.5);
        entity.spawnParticles(ParticleTypes.SMOKE, 24, 0.20);
        entity.playSound(entity.getPhaseStats().phase()
                        >= HollowSteveConfig.get().ai.ambushPhase
                ? ModSounds.HOLLOW_BEHIND
                : ModSounds.HOLLOW_VANISH, 0.8F, 0.82F);
        // Phase 1 gives 158 and phase 10 gives 50, so the floor of 45 is never reached by the ten
        // phases.
        cooldown = Math.max(45, 170 - entity.getPhaseStats().phase() * 12);
        destination = null;
    }

    private BlockPos choosePosition(LivingEntity target) {
        Vec3 targetPosition = entity.pursuitPosition(target);
        // Ambush: appear behind or beside the target instead of at a random spot around it
        if (entity.getSensing().hasLineOfSight(target)
                && entity.getPhaseStats().phase()
                >= HollowSteveConfig.get().ai.ambushPhase
                && entity.getRandom().nextFloat() < 0.65F) {
            Vec3 look = target.getLookAngle().normalize();
            // This is the look vector turned a quarter turn in the horizontal plane. The offset
            // puts the entity 8 units behind the target along its look, or to either side.
            Vec3 side = new Vec3(-look.z, 0.0, look.x);
            Vec3 offset = entity.getRandom().nextBoolean()
                    ? look.scale(-8.0)
                    : side.scale(entity.getRandom().nextBoolean() ? 8.0 : -8.0);
            return BlockPos.containing(targetPosition.add(offset));
        }
        // Otherwise the spot is a random point on a ring 6 to 16 blocks out, at the target's
        // height.
        double angle = entity.getRandom().nextDouble() * Math.PI * 2.0;
        double distance = 6.0 + entity.getRandom().nextDouble() * 10.0;
        return BlockPos.containing(targetPosition.x + Math.cos(angle) * distance, targetPosition.y,
                targetPosition.z + Math.sin(angle) * distance);
    }

    private BlockPos findSafePosition(BlockPos origin) {
        // The shift by 4 turns block coordinates into chunk coordinates. Candidates outside the
        // world border or in chunks that are not loaded are rejected.
        if (!(entity.level() instanceof ServerLevel level)
                || !level.getWorldBorder().isWithinBounds(origin)
                || !level.getChunkSource().hasChunk(
                origin.getX() >> 4, origin.getZ() >> 4)) return null;
        BlockPos.MutableBlockPos pos = origin.mutable();
        // The scan runs from 4 blocks above to 5 below, and the highest safe spot wins.
        for (int y = 4; y >= -5; y--) {
            pos.set(origin.getX(), origin.getY() + y, origin.getZ());
            if (isSafe(pos)) return pos.immutable();
        }
        return null;
    }

    private boolean isSafe(BlockPos pos) {
        if (!(entity.level() instanceof ServerLevel level)
                || !level.getWorldBorder().isWithinBounds(pos)
                || !level.getChunkSource().hasChunk(
                pos.getX() >> 4, pos.getZ() >> 4)) return false;
        BlockState ground = level.getBlockState(pos.below());
        BlockState feet = level.getBlockState(pos);
        // A spot needs a sturdy top face below, air at the feet and the three blocks above, and no
        // fluid at the feet or ground.
        return ground.isFaceSturdy(level, pos.below(), Direction.UP) && feet.isAir()
                && level.getBlockState(pos.above()).isAir()
                && level.getBlockState(pos.above(2)).isAir()
                && level.getBlockState(pos.above(3)).isAir()
                && level.getFluidState(pos).getType() == Fluids.EMPTY
                && level.getFluidState(pos.below()).getType() == Fluids.EMPTY;
    }
}
