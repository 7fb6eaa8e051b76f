// Stand-in for Minecraft's Creeper: walks to its target, swells for 30 ticks within 3 blocks, then explodes.
package net.minecraft.world.entity.monster;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private static final double BLAST_RADIUS = 6.0;

    private int swell;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void aiStep() {
        super.aiStep();
        LivingEntity target = getTarget();
        if (isNoAi() || target == null || !target.isAlive() || target.level() != level()) {
            swell = 0;
            return;
        }
        if (distanceToSqr(target) > 3.0 * 3.0) {
            swell = 0;
            getNavigation().moveTo(target, 1.0);
            return;
        }
        getNavigation().stop();
        if (++swell >= 30) {
            explode();
        }
    }

    /** Every other living thing within the blast takes up to 24 damage, less the farther it stands. */
    private void explode() {
        // Minecraft's creeper blast also breaks blocks when mob griefing is on and weakens behind
        // cover, while this stub breaks nothing and ignores cover.
        Main.print("sound", "minecraft:entity.generic.explode at " + position());
        for (Entity entity : ((ServerLevel) level()).getAllEntities()) {
            double distance = entity.distanceTo(this);
            if (entity != this && entity instanceof LivingEntity living && distance < BLAST_RADIUS) {
                living.hurt(damageSources().explosion(this), (float) ((1.0 - distance / BLAST_RADIUS) * 24.0));
            }
        }
        discard();
    }
}
