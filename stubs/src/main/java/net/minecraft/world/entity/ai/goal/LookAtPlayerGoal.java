// Stand-in for Minecraft's LookAtPlayerGoal: now and then watches the nearest player in range.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class LookAtPlayerGoal extends Goal {
    private final Mob mob;
    private final Class<? extends LivingEntity> lookAtType;
    private final float lookDistance;
    private LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Only players are searched, whatever class is given, and no current target is preferred;
        // the game looks at the mob's target first and searches any entity of the class.
        if (mob.getRandom().nextFloat() >= 0.02F) {
            return false;
        }
        lookAt = null;
        double best = lookDistance * lookDistance;
        for (Player player : mob.level().players()) {
            double distance = mob.distanceToSqr(player);
            if (lookAtType.isInstance(player) && player.isAlive() && !player.isSpectator() && distance <= best) {
                best = distance;
                lookAt = player;
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt.isAlive() && mob.distanceToSqr(lookAt) <= lookDistance * lookDistance && lookTime > 0;
    }

    @Override
    public void start() {
        lookTime = 40 + mob.getRandom().nextInt(40);
    }

    @Override
    public void stop() {
        lookAt = null;
    }

    @Override
    public void tick() {
        mob.getLookControl().setLookAt(lookAt, 10.0F, 10.0F);
        lookTime--;
    }
}
