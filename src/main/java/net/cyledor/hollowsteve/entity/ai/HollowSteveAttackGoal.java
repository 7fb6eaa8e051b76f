/*
 * Runs the per-tick melee pursuit. When the target is out of reach, the entity either walks toward
 * a pursuit point or telegraphs a jump that fires after a configured windup. When the target is in
 * reach, the entity stands still and starts an attack animation; the hit lands a few ticks later.
 * The cooldown, windup, jump windup and pending targets persist across ticks, and stop() clears
 * all of them except the cooldown.
 */
package net.cyledor.hollowsteve.entity.ai;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;
import net.cyledor.hollowsteve.config.HollowSteveConfig;
import net.cyledor.hollowsteve.entity.HollowSteveEntity;

public class HollowSteveAttackGoal extends Goal {
    private final HollowSteveEntity entity;
    private int cooldown;
    private int windup;
    private LivingEntity pendingTarget;
    private LivingEntity pendingJumpTarget;
    private int jumpWindup;

    public HollowSteveAttackGoal(HollowSteveEntity entity) {
        this.entity = entity;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (entity.isApparition()) {
            return false;
        }
        LivingEntity target = entity.getTarget();
        return entity.isValidHuntTarget(target);
    }

    @Override
    public boolean canContinueToUse() {
        return canUse();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Ticking every game tick keeps the windup and cooldown counters in real ticks.
        return true;
    }

    @Override
    public void stop() {
        // Dropping the pending targets stops a queued hit or jump from firing later at a stale
        // target. The cooldown is kept, so it carries over if the goal restarts.
        windup = 0;
        pendingTarget = null;
        jumpWindup = 0;
        pendingJumpTarget = null;
    }

    @Override
    public void tick() {
        LivingEntity target = entity.getTarget();
        if (target == null) {
            return;
        }
        double range = entity.getPhaseStats().attackRange();
        // Squared distance is compared with squared range, which avoids a square root. Reach also
        // needs line of sight.
        boolean canReachTarget = entity.distanceToSqr(target) <= range * range
                && entity.getSensing().hasLineOfSight(target);
        Vec3 pursuit = entity.pursuitPosition(target);
        entity.getLookControl().setLookAt(pursuit.x, pursuit.y + 1.0, pursuit.z, 30.0F, 30.0F);
        if (cooldown > 0) {
            cooldown--;
        }
        // The hit lands a few ticks after the attack animation starts
        if (windup > 0) {
            windup--;
            if (windup == 0 && pendingTarget != null) {
                entity.longArmHit(pendingTarget);
                pendingTarget = null;
            }
        }
        // While a jump winds up, navigation stays halted and the rest of the tick is skipped, so
        // no melee attack or new movement starts.
        if (jumpWindup > 0) {
            entity.getNavigation().stop();
            jumpWindup--;
            if (jumpWindup == 0 && pendingJumpTarget != null) {
                entity.tryJumpToward(pendingJumpTarget);
                pendingJumpTarget = null;
            }
            return;
        }
        if (!canReachTarget) {
            if (entity.canJumpToward(target)) {
                entity.getNavigation().stop();
                entity.telegraphJump();
                pendingJumpTarget = target;
                jumpWindup = HollowSteveConfig.get().ai.jumpWindupTicks;
                // A configured windup of zero jumps on the same tick.
                if (jumpWindup == 0) {
                    entity.tryJumpToward(target);
                    pendingJumpTarget = null;
                }
                return;
            }
            entity.getNavigation().moveTo(pursuit.x, pursuit.y, pursuit.z,
                    entity.getPhaseStats().phase() >= 6 ? 1.38 : 1.18);
            return;
        }
        entity.getNavigation().stop();
        // A new attack starts only when both counters are idle. From phase 6 the windup is 3: it
        // decrements to 2, 1 and 0 on the next three ticks, and the hit lands on the third.
        if (cooldown <= 0 && windup <= 0) {
            pendingTarget = target;
            windup = entity.getPhaseStats().phase() >= 6 ? 3 : 4;
            cooldown = entity.getAttackCooldownTicks();
            entity.triggerAttack();
        }
    }
}
