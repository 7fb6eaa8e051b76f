// Stand-in for Minecraft's LivingEntity: health, attributes, effects, damage, death, air and line of sight.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Health lives in a plain field, not synched data; a hit grants no brief immunity to further hits,
 * and death drops no loot, unlike the game.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private boolean dead;
    private BlockPos sleepingPos;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public int deathTime;
    public float yBodyRot;
    public float yHeadRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type).createInstances();
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.ARMOR);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // Attributes and health

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.value().defaultValue() : instance.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    // Effects

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** A new effect replaces an older one of the same kind. */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // The game merges into a present effect of the kind, keeping the stronger or longer one,
        // and may refuse an effect; here it always replaces and returns true.
        effects.put(effect.getEffect(), effect);
        onEffectAdded(effect);
        return true;
    }

    protected void onEffectAdded(MobEffectInstance effect) {
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public void removeAllEffects() {
        effects.clear();
    }

    // Damage and death

    /** Takes the amount from health, without armour; at zero the entity dies. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerable() || isDeadOrDying() || isRemoved()) {
            return false;
        }
        setHealth(getHealth() - amount);
        SoundEvent sound = getHurtSound(source);
        if (sound != null) {
            playSound(sound, 1.0F, 1.0F);
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        dead = true;
        SoundEvent sound = getDeathSound();
        if (sound != null) {
            playSound(sound, 1.0F, 1.0F);
        }
    }

    /** Brings a dead entity back, as a player who respawns. */
    protected void reviveWithFullHealth() {
        dead = false;
        deathTime = 0;
        setHealth(getMaxHealth());
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Override
    protected void onBelowWorld() {
        hurt(damageSources().fellOutOfWorld(), 4.0F);
    }

    /**
     * Null here, so hurt and death are silent; the game plays generic hurt and death sounds by
     * default.
     */
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    public boolean shouldDropExperience() {
        return false;
    }

    /**
     * Does nothing here; the game starts the arm-swing animation.
     */
    public void swing(InteractionHand hand, boolean updateSelf) {
    }

    // Ticking

    @Override
    public void tick() {
        baseTick();
        if (!isDeadOrDying()) {
            aiStep();
        }
        Vec3 before = position();
        travel();
        walkAnimation.update((float) position().subtract(before).horizontalDistance() * 4.0F);
        // A lowered max health takes the current health down with it, as the game does.
        if (health > getMaxHealth()) {
            setHealth(getMaxHealth());
        }
    }

    protected void aiStep() {
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (isEyeInWater()) {
            setAirSupply(decreaseAirSupply(getAirSupply()));
            if (getAirSupply() <= -20) {
                setAirSupply(0);
                hurt(damageSources().drown(), 2.0F);
            }
        } else {
            // Refills at once here; the game adds four air per tick out of water.
            setAirSupply(getMaxAirSupply());
        }
        effects.values().removeIf(effect -> !effect.tick());
        if (isDeadOrDying()) {
            tickDeath();
        }
    }

    protected int decreaseAirSupply(int currentAir) {
        return currentAir - 1;
    }

    // Sight and sleep

    /** Sight fails at a solid block between the two entities' eyes. */
    public boolean hasLineOfSight(Entity other) {
        // The game also fails sight beyond 128 blocks and traces block shapes; this stub samples
        // four points per block of distance against whole solid blocks.
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        Vec3 delta = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 4.0));
        for (int i = 1; i < steps; i++) {
            BlockPos pos = BlockPos.containing(from.add(delta.scale((double) i / steps)));
            if (level().getBlockState(pos).getBlock().isSolid()) {
                return false;
            }
        }
        return true;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    public Optional<BlockPos> getSleepingPos() {
        return Optional.ofNullable(sleepingPos);
    }

    public void setSleepingPos(BlockPos pos) {
        this.sleepingPos = pos;
    }

    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    // Saving

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", health);
        tag.putInt("DeathTime", deathTime);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        health = tag.getFloat("Health");
        deathTime = tag.getInt("DeathTime");
    }
}
