// Stand-in for Minecraft's PathNavigation: walks a mob straight to a point at MOVEMENT_SPEED times the speed asked.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 destination;
    private Entity following;
    private double speedModifier;
    /** Set once this navigation has moved the mob, so a wall met on the way stops it. */
    private boolean walked;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.destination = new Vec3(x, y, z);
        this.following = null;
        this.speedModifier = speedModifier;
        this.walked = false;
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier);
        this.following = entity;
        return true;
    }

    public void stop() {
        destination = null;
        following = null;
    }

    public boolean isInProgress() {
        return destination != null;
    }

    /** Stops on arrival or at a wall; otherwise sets the mob's walking motion toward the point. */
    public void tick() {
        if (destination == null) {
            return;
        }
        if (following != null) {
            destination = following.position();
        }
        Vec3 offset = destination.subtract(mob.position());
        if (offset.horizontalDistanceSqr() < 0.25 || walked && mob.horizontalCollision) {
            stop();
            return;
        }
        if (!mob.onGround() && !mob.isInWater()) {
            return;
        }
        double speed = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        Vec3 step = new Vec3(offset.x, 0.0, offset.z).normalize().scale(Math.min(speed, offset.horizontalDistance()));
        mob.setDeltaMovement(step.x, mob.getDeltaMovement().y, step.z);
        walked = true;
        float yaw = (float) (Math.toDegrees(Math.atan2(offset.z, offset.x)) - 90.0);
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
    }
}
