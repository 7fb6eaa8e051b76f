/*
 * Runs a hostile boss mob that hunts players, plus a short-lived apparition variant of the same
 * entity that only stares, may touch once, and then vanishes. Its strength scales with a
 * progression phase taken from the world state. On each server tick, tick() first checks that the
 * entity is still valid: the progression epoch and, when configured, a single-encounter claim. It
 * then syncs the phase and config, updates the boss bar, and branches into either the apparition
 * script or the hunting routine. The hunting routine covers following across dimensions, aggro
 * scoring, target memory, hearing, breaking blocks, lights and vehicles, and horror effects. The
 * server picks an animation as an integer in synced entity data, and registerControllers maps it
 * to GeckoLib clips, with timed action clips held by priority. On death the kill is reported to
 * the world state, whose count drives rewards, notifications and the final-death finale.
 */
package net.cyledor.hollowsteve.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.cyledor.hollowsteve.ai.HollowSteveHearing;
import net.cyledor.hollowsteve.config.HollowSteveConfig;
import net.cyledor.hollowsteve.entity.ai.HollowSteveAttackGoal;
import net.cyledor.hollowsteve.entity.ai.HollowSteveStalkGoal;
import net.cyledor.hollowsteve.entity.ai.HollowSteveTeleportGoal;
import net.cyledor.hollowsteve.registry.ModSounds;
import net.cyledor.hollowsteve.reward.HollowSteveRewards;
import net.cyledor.hollowsteve.spawn.HollowSteveSpawner;
import net.cyledor.hollowsteve.util.HollowSteveNotifications;
import net.cyledor.hollowsteve.world.HollowSteveWorldState;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class HollowSteveEntity extends Monster implements GeoEntity {
    /**
     * Synced integer holding one of the ANIM_ constants. The server writes it only through
     * setAnimationState, and the animation controller reads it, so both sides agree on which clip
     * plays.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(HollowSteveEntity.class, EntityDataSerializers.INT);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.hollow_steve.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.hollow_steve.walk");
    private static final RawAnimation CHASE = RawAnimation.begin().thenLoop("animation.hollow_steve.chase");
    private static final RawAnimation STARE = RawAnimation.begin().thenLoop("animation.hollow_steve.stare");
    /**
     * Action clips play once and then fall back to a loop (chase here; idle for SPAWN), so the
     * client keeps showing a sensible loop if the server-side timer outlasts the clip.
     */
    private static final RawAnimation ATTACK = RawAnimation.begin()
            .thenPlay("animation.hollow_steve.attack")
            .thenLoop("animation.hollow_steve.chase");
    private static final RawAnimation HURT = RawAnimation.begin()
            .thenPlay("animation.hollow_steve.hurt")
            .thenLoop("animation.hollow_steve.chase");
    private static final RawAnimation SPAWN = RawAnimation.begin()
            .thenPlay("animation.hollow_steve.spawn")
            .thenLoop("animation.hollow_steve.idle");
    private static final RawAnimation VANISH = RawAnimation.begin()
            .thenPlay("animation.hollow_steve.vanish")
            .thenLoop("animation.hollow_steve.chase");
    /**
     * The two death clips have no follow-up loop; tickDeath removes the entity a few ticks after
     * their timers (30 and 50) would end.
     */
    private static final RawAnimation DEATH = RawAnimation.begin()
            .thenPlay("animation.hollow_steve.death");
    private static final RawAnimation FINAL_DEATH = RawAnimation.begin()
            .thenPlay("animation.hollow_steve.final_death");
    private static final RawAnimation SWIM = RawAnimation.begin()
            .thenLoop("animation.hollow_steve.swim");
    private static final RawAnimation JUMP = RawAnimation.begin()
            .thenPlay("animation.hollow_steve.jump")
            .thenLoop("animation.hollow_steve.chase");

    /**
     * Name of the single GeckoLib controller registered in registerControllers.
     */
    private static final String BASE_CONTROLLER = "base";
    /**
     * These integers are the values stored in ANIMATION_STATE; they must stay in step with the
     * switch in registerControllers and with animationPriority.
     */
    private static final int ANIM_IDLE = 0;
    private static final int ANIM_WALK = 1;
    private static final int ANIM_CHASE = 2;
    private static final int ANIM_STARE = 3;
    private static final int ANIM_ATTACK = 4;
    private static final int ANIM_HURT = 5;
    private static final int ANIM_SPAWN = 6;
    private static final int ANIM_VANISH = 7;
    private static final int ANIM_DEATH = 8;
    private static final int ANIM_FINAL_DEATH = 9;
    private static final int ANIM_SWIM = 10;
    private static final int ANIM_JUMP = 11;

    /**
     * Per-instance GeckoLib cache handed back from getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Its viewer list is rebuilt every tick by updateBossBar and emptied when the entity dies, is
     * removed or is vanishing.
     */
    private final ServerBossEvent bossEvent;
    /**
     * Player UUID mapped to the raw damage that player dealt. hurt() adds to it, and
     * tickAggroDirector multiplies every score by 0.8 each 100 ticks and drops scores under 0.05.
     * A score of 10 is gone after 24 decays, which is 2400 ticks.
     */
    private final Map<UUID, Double> playerAggro = new HashMap<>();
    /**
     * Placeholder until the first server tick copies the world's phase in syncPhaseFromWorld, or
     * until save data restores it.
     */
    private HollowStevePhase phase = HollowStevePhase.fromKillCount(0);
    /**
     * Set by the apparition logic and by setStaring; while true, updateAnimationState always picks
     * the stare clip.
     */
    private boolean staring;
    /**
     * Makes die() report a kill to the world state at most once. It is saved, so a reload during
     * the death animation cannot count the kill again.
     */
    private boolean deathCounted;
    /**
     * Chosen in die() when the world's kill count reaches 10. It switches the clip to the final
     * death and lengthens the removal delay in tickDeath from 34 to 54 ticks.
     */
    private boolean finalDeathAnimation;
    /**
     * Once true, syncPhaseFromWorld stops overwriting the phase. Apparitions set it up front, so
     * they never take the world phase.
     */
    private boolean phaseLocked;
    /**
     * Switches tick() to handleApparition and exempts the entity from epoch checks, encounter
     * claims, the boss bar and kill counting.
     */
    private boolean apparition;
    /**
     * The next two flags allow one chase-and-touch, and record that the touch already happened.
     */
    private boolean apparitionCanTouch;
    private boolean apparitionTouched;
    /**
     * Counts apparition ticks from 1. The spawn clip, the 35-tick sound cycle, the 24-tick
     * suspense window and the 160-tick timeout all key off it.
     */
    private int apparitionTicks;
    /**
     * Countdown to discard once an apparition starts vanishing: 24 ticks for a jumpscare, 18
     * otherwise.
     */
    private int apparitionVanishTicks;
    /**
     * Delay between the apparition's touch and its jumpscare vanish, set to 14 in touchAndVanish.
     */
    private int apparitionAttackVanishDelay;
    /**
     * The cooldowns below are each lowered by one per hunting tick in tick(); apparition ticks and
     * vanishing ticks do not lower them.
     */
    private int chaseSoundCooldown;
    private int stepSoundCooldown;
    /**
     * Remaining ticks of the current one-shot action clip. While it is positive,
     * updateAnimationState does not replace that clip.
     */
    private int actionAnimationTicks;
    private int antiCheeseCooldown;
    private int horrorPulseCooldown;
    private int jumpCooldown;
    /**
     * Consecutive ticks without a valid target. Reaching config.targetLostTicks abandons the
     * encounter, and a heard clue resets it.
     */
    private int targetlessTicks;
    /**
     * Nonzero only while the entity is vanishing before discard. It starts at 19, and tick() does
     * nothing else until it reaches zero.
     */
    private int removalVanishTicks;
    /**
     * Player count the encounter is scaled for, always clamped to 1..100 before use.
     */
    private int encounterPlayers = 1;
    /**
     * Ticks left to keep chasing lastKnownTargetPosition after losing line of sight to the target.
     */
    private int targetMemoryTicks;
    /**
     * Last position where the target was seen, or where a sound clue was heard. pursuitPosition
     * returns it while the target is out of sight.
     */
    private Vec3 lastKnownTargetPosition;
    /**
     * Enrage stage from 0 to 3, used only in phase 10. It only rises; see updateFinalStage.
     */
    private int finalStage;
    /**
     * Starts at -1 so that it differs from the config revision on the first tick and the tunables
     * are applied once.
     */
    private long configRevision = -1L;
    private int targetSwitchCooldown;
    private int environmentCooldown;
    /**
     * A value below zero means not yet tied to an epoch; matchesProgressionEpoch then adopts the
     * world's current epoch.
     */
    private long encounterEpoch = -1L;
    /**
     * UUID of the last player set as target. Setting the target to null keeps it, so a player who
     * leaves the dimension can still be found in continueAcrossDimensions.
     */
    private UUID huntTargetId;

    /**
     * The boss bar starts purple with the entity's name; updateBossBar overwrites the name, colour
     * and progress every tick.
     */
    public HollowSteveEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 12;
        this.bossEvent = new ServerBossEvent(
                Component.translatable("entity.hollowsteve.hollow_steve"),
                BossEvent.BossBarColor.PURPLE,
                BossEvent.BossBarOverlay.PROGRESS
        );
    }

    /**
     * Default attribute values. applyPhase later sets the base of all six from the phase and
     * config, so these matter only before the first server tick.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.FOLLOW_RANGE, 30.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.25)
                .add(Attributes.ARMOR, 4.0);
    }

    /**
     * Registers the animation integer, starting at the idle state.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIMATION_STATE, ANIM_IDLE);
    }

    /**
     * A lower priority number wins when goals need the same controls, so the custom teleport,
     * stalk and attack goals run ahead of wandering and looking around. The target goal looks for
     * a visible nearest player at random intervals, averaging about every 10 ticks. It skips
     * creative and spectator players.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new HollowSteveTeleportGoal(this));
        this.goalSelector.addGoal(2, new HollowSteveStalkGoal(this));
        this.goalSelector.addGoal(3, new HollowSteveAttackGoal(this));
        this.goalSelector.addGoal(4, new RandomStrollGoal(this, 0.8, 80));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                10,
                true,
                false,
                entity -> entity instanceof Player player && !player.isCreative() && !player.isSpectator()
        ));
    }

    @Override
    public void tick() {
        // Vanilla movement and goal ticking happen first; all logic below runs on the server only.
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        // A dead entity only needs its boss bar cleared; its death clip is driven by tickDeath.
        if (!isAlive()) {
            bossEvent.removeAllPlayers();
            return;
        }
        // A hunting entity tied to an older progression epoch is removed quietly, with no vanish
        // and no retry.
        if (!apparition && !matchesProgressionEpoch()) {
            discard();
            return;
        }
        // When only one encounter may be active, an entity that cannot claim or renew the lease is
        // removed.
        if (!maintainEncounterClaim()) {
            discard();
            return;
        }
        // The order matters. The phase is synced before the config is reapplied, so the config
        // scales the right phase. The enrage stage is updated before the boss bar, so the bar
        // shows the new stage on the same tick.
        syncPhaseFromWorld();
        refreshConfig();
        updateFinalStage();
        updateBossBar();
        // Apparitions skip everything below, including cooldowns, griefing and target handling.
        if (apparition) {
            handleApparition();
            return;
        }
        // While vanishing, AI is off (see beginRemovalVanish). The entity is discarded when the
        // count reaches zero, which matches the 19-tick vanish clip.
        if (removalVanishTicks > 0) {
            bossEvent.removeAllPlayers();
            if (--removalVanishTicks == 0) {
                discard();
            }
            return;
        }
        // A true result means this instance either moved to another dimension or started
        // vanishing, so its tick ends here.
        if (continueAcrossDimensions()) {
            return;
        }
        // Aggro scoring may change the target, memory may then drop it, hearing runs only when no
        // target is left, and the missing-target counter runs last and may abandon the encounter.
        tickAggroDirector();
        updateTargetMemory();
        investigateSound();
        if (handleMissingTarget()) {
            return;
        }
        breakNearbyPlayerVehicles();
        // A spawn clip is cut short as soon as there is a target or movement, so the entity does
        // not hold the spawn pose while chasing.
        if (actionAnimationTicks > 0) {
            actionAnimationTicks--;
            if (getEntityData().get(ANIMATION_STATE) == ANIM_SPAWN && (getTarget() != null || isActuallyMoving())) {
                actionAnimationTicks = 0;
            }
            if (actionAnimationTicks == 0) {
                updateAnimationState();
            }
        } else {
            updateAnimationState();
        }
        // Plays the full spawn effects once, on the first tick.
        if (tickCount == 1) {
            triggerSpawn();
        }
        if (chaseSoundCooldown > 0) {
            chaseSoundCooldown--;
        }
        if (stepSoundCooldown > 0) {
            stepSoundCooldown--;
        }
        if (antiCheeseCooldown > 0) {
            antiCheeseCooldown--;
        }
        if (horrorPulseCooldown > 0) {
            horrorPulseCooldown--;
        }
        if (jumpCooldown > 0) {
            jumpCooldown--;
        }
        if (environmentCooldown > 0) {
            environmentCooldown--;
        }
        playMovementSounds();
        LivingEntity target = getTarget();
        // Water lift, block breaking, door and light handling, and horror pulses run only while a
        // target exists.
        if (target != null) {
            moveThroughWaterToward(target);
            breakCheeseBlocks(target);
            interactWithEnvironment();
            applyHorrorPressure(target);
        }
        // 1024 is 32 squared, so the chase sound plays within 32 blocks. Its cooldown is 170 −
        // 8×phase, floored at 70: phase 1 gives 162 ticks and phase 10 gives 90.
        if (target != null && distanceToSqr(target) < 1024.0 && chaseSoundCooldown <= 0) {
            float volume = phase.phase() >= 6 ? 0.85F : 0.55F;
            playSound(ModSounds.HOLLOW_CHASE, volume, 0.75F + getRandom().nextFloat() * 0.25F);
            chaseSoundCooldown = Math.max(70, 170 - phase.phase() * 8);
        }
    }

    /**
     * Apparitions, dead entities and client levels always pass. Otherwise the result is false only
     * when single-encounter mode is on and the world state refuses to renew this entity's claim
     * for the lease length.
     */
    private boolean maintainEncounterClaim() {
        if (apparition || !isAlive() || !(level() instanceof ServerLevel level)) {
            return true;
        }
        HollowSteveConfig.World config = HollowSteveConfig.get().world;
        return !config.singleActiveEncounter || HollowSteveWorldState.get(level)
                .claimEncounter(level, getUUID(), config.encounterLeaseTicks);
    }

    /** Runs the short-lived apparition: it stares, may touch the player once, then vanishes. */
    private void handleApparition() {
        // A target that has died, been removed or left the level ends the apparition quietly. The
        // target is cleared, so the rest of the method runs without one; repeat vanish calls are
        // ignored once a vanish has started.
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || target.isRemoved() || target.level() != level()) {
            setTarget(null);
            startApparitionVanish(null, false);
            target = null;
        }
        // A touch-capable apparition also knocks its target out of a nearby vehicle, subject to
        // the same phase and config checks as the boss.
        if (target != null && apparitionCanTouch) {
            breakNearbyPlayerVehicles();
        }
        // Every tick forces staring, non-aggressive, stopped navigation. chaseForApparitionTouch
        // may start moving again later in the same tick.
        setStaring(true);
        setAggressive(false);
        getNavigation().stop();
        if (target != null) {
            faceTarget(target);
        }
        // The animation is chosen before the countdowns, so a vanish started this tick shows its
        // clip from the next tick on.
        tickApparitionAnimation();

        // Once vanishing, the apparition only counts down (24 or 18 ticks) and then discards
        // itself; no touch, sight or timeout check runs.
        if (apparitionVanishTicks > 0) {
            apparitionVanishTicks--;
            if (apparitionVanishTicks == 0) {
                discard();
            }
            return;
        }

        apparitionTicks++;
        // On the first tick, starts the 22-tick spawn clip with its sound and smoke.
        if (apparitionTicks == 1) {
            startActionAnimation(ANIM_SPAWN, 22);
            playSound(ModSounds.HOLLOW_SPAWN, 0.9F, 0.62F);
            spawnParticles(ParticleTypes.SMOKE, 18, 0.08D);
        }
        // Fires at ticks 8, 43, 78 and so on: a breath or whisper chosen at random.
        if (apparitionTicks % 35 == 8) {
            playSound(getRandom().nextBoolean() ? ModSounds.HOLLOW_BREATH : ModSounds.HOLLOW_WHISPER,
                    0.7F,
                    0.48F + getRandom().nextFloat() * 0.12F);
            spawnParticles(ParticleTypes.SMOKE, 4, 0.01D);
        }

        // After a touch, waits 14 ticks and then vanishes with a jumpscare on the player.
        if (apparitionAttackVanishDelay > 0) {
            apparitionAttackVanishDelay--;
            if (apparitionAttackVanishDelay == 0) {
                startApparitionVanish(target, true);
            }
            return;
        }

        // While a touch is still owed, the sight check below is skipped, so looking at this kind
        // of apparition does not dismiss it.
        if (target instanceof ServerPlayer player && apparitionCanTouch && !apparitionTouched) {
            chaseForApparitionTouch(player);
            return;
        }

        // A non-touching apparition vanishes with a jumpscare as soon as its player looks at it.
        if (target instanceof ServerPlayer player && playerSeesApparition(player)) {
            startApparitionVanish(player, true);
            return;
        }

        // An apparition nobody looks at fades quietly after 160 ticks, which is 8 seconds at 20
        // ticks per second.
        if (apparitionTicks > 160) {
            startApparitionVanish(target, false);
        }
    }

    /** Lets the Apparition commit to its only contact after the suspense window. */
    private void chaseForApparitionTouch(ServerPlayer player) {
        // For the first 24 ticks it only stares. After that it chases at 1.25× speed and touches
        // once within 3.4 blocks (11.56 squared).
        if (apparitionTicks < 24) {
            return;
        }
        setStaring(false);
        getNavigation().moveTo(player, 1.25D);
        setAnimationState(ANIM_CHASE);
        if (distanceToSqr(player) <= 3.4D * 3.4D) {
            getNavigation().stop();
            touchAndVanish(player);
        }
    }

    /** Prioritises timed cinematic clips over the normal stare/chase loop. */
    private void tickApparitionAnimation() {
        // A running one-shot clip such as spawn or attack keeps playing until its timer ends.
        if (actionAnimationTicks > 0) {
            actionAnimationTicks--;
            return;
        }
        if (apparitionVanishTicks > 0) {
            setAnimationState(ANIM_VANISH);
            return;
        }
        // Ticks 1 to 25 keep the spawn pose. After that, a touch-capable apparition chases or
        // stares depending on whether it moves. Others stare but show idle for ticks 69 to 89 of
        // each 90-tick cycle.
        if (apparitionTicks < 26) {
            setAnimationState(ANIM_SPAWN);
            return;
        }
        if (apparitionCanTouch && !apparitionTouched) {
            setAnimationState(isActuallyMoving() ? ANIM_CHASE : ANIM_STARE);
            return;
        }
        setAnimationState(apparitionTicks % 90 > 68 ? ANIM_IDLE : ANIM_STARE);
    }

    /**
     * Snaps body, head and yaw straight at the target, because with navigation stopped the look
     * control alone would only turn the head. atan2 gives the angle from +X, and subtracting 90
     * converts it to Minecraft yaw: a target due +Z gives 90 − 90 = 0. Below 0.01 blocks of
     * horizontal offset the direction is undefined, so the rotation is left alone.
     */
    private void faceTarget(LivingEntity target) {
        getLookControl().setLookAt(target, 45.0F, 45.0F);
        double deltaX = target.getX() - getX();
        double deltaZ = target.getZ() - getZ();
        if (deltaX * deltaX + deltaZ * deltaZ < 0.0001D) {
            return;
        }
        float yaw = (float) (Math.toDegrees(Math.atan2(deltaZ, deltaX)) - 90.0D);
        setYRot(yaw);
        setYHeadRot(yaw);
        yBodyRot = yaw;
    }

    /** Hits the player once with a light blow and effects, then schedules the vanish. */
    private void touchAndVanish(ServerPlayer player) {
        // The flag is set before any effect, so a second call does nothing. The blow deals 2
        // damage, and both sounds play at the player's position for everyone nearby.
        if (apparitionTouched || !(level() instanceof ServerLevel)) {
            return;
        }
        apparitionTouched = true;
        triggerAttack();
        player.hurt(damageSources().mobAttack(this), 2.0F);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HOLLOW_ATTACK, player.getSoundSource(), 1.15F, 0.62F);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HOLLOW_GLITCH, player.getSoundSource(), 0.9F, 0.42F);
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0), this);
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 0), this);
        spawnParticles(ParticleTypes.LARGE_SMOKE, 20, 0.18D);
        apparitionAttackVanishDelay = 14;
    }

    /**
     * Requires the player within 24 blocks with line of sight. The dot product of the look vector
     * and the direction to the eyes must exceed 0.58, which means the entity is within about 54.5°
     * of the player's view centre.
     */
    private boolean playerSeesApparition(ServerPlayer player) {
        if (distanceToSqr(player) > 24.0D * 24.0D || !player.hasLineOfSight(this)) {
            return false;
        }
        Vec3 toHollow = getEyePosition().subtract(player.getEyePosition()).normalize();
        return player.getLookAngle().normalize().dot(toHollow) > 0.58D;
    }

    /** Starts the apparition's fade; a jumpscare also hits the witnessing player with sounds and effects. */
    private void startApparitionVanish(Entity witness, boolean jumpscare) {
        // Only the first call takes effect. A non-jumpscare vanish uses the fake vanish sound. A
        // jumpscare caused by a non-player, such as mob damage, skips the player effects and falls
        // to the else branch, but still uses the larger particle bursts and the 24-tick countdown.
        if (apparitionVanishTicks > 0) {
            return;
        }
        triggerVanish(!jumpscare);
        if (jumpscare && witness instanceof ServerPlayer player) {
            HollowSteveNotifications.seenApparition(player);
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HOLLOW_BEHIND, player.getSoundSource(), 1.35F, 0.52F);
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HOLLOW_STARE, player.getSoundSource(), 1.0F, 0.62F);
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HOLLOW_GLITCH, player.getSoundSource(), 0.9F, 0.44F);
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HOLLOW_LOW_GROWL, player.getSoundSource(), 0.95F, 0.38F);
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 95, 0), this);
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 55, 1), this);
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 70, 0), this);
        } else {
            playSound(ModSounds.HOLLOW_FAKE_VANISH, 0.9F, 0.62F);
            playSound(ModSounds.HOLLOW_SCRAPE, 0.65F, 0.46F);
        }
        spawnParticles(jumpscare ? ParticleTypes.SOUL : ParticleTypes.SMOKE, jumpscare ? 44 : 22, jumpscare ? 0.28D : 0.1D);
        spawnParticles(ParticleTypes.LARGE_SMOKE, jumpscare ? 24 : 12, jumpscare ? 0.18D : 0.06D);
        apparitionVanishTicks = jumpscare ? 24 : 18;
    }

    /** Breaks blocks when a close target hides behind or under cover, or Steve is stuck against a wall. */
    private void breakCheeseBlocks(LivingEntity target) {
        // It checks at most every 5 ticks because of the 4-tick cooldown below. It acts only when
        // the target is close but unseen (14 blocks), when Steve is pressed against a wall, or
        // when blocks sit just above the target (10 blocks).
        HollowSteveConfig.Ai config = HollowSteveConfig.get().ai;
        if (!config.blockBreakingEnabled
                || phase.phase() < config.blockBreakPhase
                || !(level() instanceof ServerLevel level)
                || !canModifyEnvironment(level)
                || antiCheeseCooldown > 0
                || !target.isAlive()) {
            return;
        }

        antiCheeseCooldown = 4;
        double distance = distanceToSqr(target);
        boolean closeButBlocked = distance <= 14.0D * 14.0D && !getSensing().hasLineOfSight(target);
        boolean bodyBlocked = distance <= 10.0D * 10.0D && (horizontalCollision || minorHorizontalCollision);
        boolean targetCampingUnderBlocks = distance <= 10.0D * 10.0D && hasLowCoverAround(target);
        if (!closeButBlocked && !bodyBlocked && !targetCampingUnderBlocks) {
            return;
        }

        // Breaks up to 3 blocks in total, in this order: along the eye line, then around the
        // target, then around Steve if he is colliding. For example, if the line yields 1 block,
        // the target's cover may add up to 2 more.
        int broken = 0;
        broken += breakLineBlocks(level, target, 3 - broken);
        if (broken < 3) {
            broken += breakCoverAround(level, target, 3 - broken);
        }
        if (broken < 3 && (horizontalCollision || minorHorizontalCollision)) {
            broken += breakCoverAround(level, this, 3 - broken);
        }
        // A successful break plays the real vanish clip and sound and stretches the next check to
        // 8 ticks.
        if (broken > 0) {
            triggerVanish(false);
            spawnParticles(ParticleTypes.SMOKE, 18, 0.2D);
            antiCheeseCooldown = 8;
        }
    }

    /** Opens a closed door, trapdoor or gate nearby and breaks lights on the way toward the target. */
    private void interactWithEnvironment() {
        // The cooldown is taken before any work, so a search that finds nothing still waits a full
        // interval.
        HollowSteveConfig.Environment config = HollowSteveConfig.get().environment;
        if (environmentCooldown > 0
                || !(level() instanceof ServerLevel level)
                || !canModifyEnvironment(level)) {
            return;
        }
        environmentCooldown = config.interactionCooldownTicks;

        BlockPos center = blockPosition();
        LivingEntity target = getTarget();
        // "ahead" is the point 6 blocks from Steve toward the target, with height ignored. For
        // Steve at (0,64,0) and a target at (10,64,0) it is (6,64,0). The door search box then
        // spans x −2..8, y 63..66 and z −2..2. tick() calls this only with a target, so the
        // Steve-centred case applies only if the target was cleared in between.
        BlockPos ahead = target == null
                ? center
                : BlockPos.containing(position().add(target.position()
                .subtract(position())
                .multiply(1.0D, 0.0D, 1.0D)
                .normalize()
                .scale(6.0D)));
        // Opens at most one closed door, trapdoor or fence gate per action. When block entities
        // are protected, blocks that have one are skipped.
        if (config.doorOpeningEnabled && phase.phase() >= config.doorOpenPhase) {
            for (BlockPos pos : BlockPos.betweenClosed(
                    new BlockPos(Math.min(center.getX(), ahead.getX()) - 2,
                            center.getY() - 1,
                            Math.min(center.getZ(), ahead.getZ()) - 2),
                    new BlockPos(Math.max(center.getX(), ahead.getX()) + 2,
                            center.getY() + 2,
                            Math.max(center.getZ(), ahead.getZ()) + 2))) {
                BlockState state = level.getBlockState(pos);
                if ((state.is(BlockTags.DOORS) || state.is(BlockTags.TRAPDOORS) || state.is(BlockTags.FENCE_GATES))
                        && state.hasProperty(BlockStateProperties.OPEN)
                        && !state.getValue(BlockStateProperties.OPEN)
                        && (!config.protectBlockEntities || level.getBlockEntity(pos) == null)) {
                    level.setBlockAndUpdate(pos, state.setValue(BlockStateProperties.OPEN, true));
                    playSound(ModSounds.HOLLOW_SCRAPE, 0.65F, 0.72F);
                    break;
                }
            }
        }
        // Lights use a wider box, padded by 3 horizontally and reaching 3 blocks up, and break
        // without drops up to maxLightsPerAction. A limit of zero or less skips the whole step.
        if (!config.lightBreakingEnabled
                || phase.phase() < config.lightBreakPhase
                || config.maxLightsPerAction <= 0) {
            return;
        }
        int broken = 0;
        for (BlockPos pos : BlockPos.betweenClosed(
                new BlockPos(Math.min(center.getX(), ahead.getX()) - 3,
                        center.getY() - 1,
                        Math.min(center.getZ(), ahead.getZ()) - 3),
                new BlockPos(Math.max(center.getX(), ahead.getX()) + 3,
                        center.getY() + 3,
                        Math.max(center.getZ(), ahead.getZ()) + 3))) {
            BlockState state = level.getBlockState(pos);
            if (!isBreakableLight(state)) {
                continue;
            }
            level.destroyBlock(pos, false, this);
            broken++;
            if (broken >= config.maxLightsPerAction) {
                break;
            }
        }
        if (broken > 0) {
            playSound(ModSounds.HOLLOW_GLITCH, 0.7F, 0.52F);
            spawnParticles(ParticleTypes.SMOKE, 12, 0.05D);
        }
    }

    /**
     * When the respectMobGriefing option is off this is always true; otherwise it follows the
     * mobGriefing game rule.
     */
    private boolean canModifyEnvironment(ServerLevel level) {
        return !HollowSteveConfig.get().environment.respectMobGriefing
                || level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }

    /** Torches and lanterns that Steve may break. */
    private boolean isBreakableLight(BlockState state) {
        return state.is(Blocks.TORCH)
                || state.is(Blocks.WALL_TORCH)
                || state.is(Blocks.SOUL_TORCH)
                || state.is(Blocks.SOUL_WALL_TORCH)
                || state.is(Blocks.LANTERN)
                || state.is(Blocks.SOUL_LANTERN)
                || state.is(Blocks.REDSTONE_TORCH)
                || state.is(Blocks.REDSTONE_WALL_TORCH);
    }

    /** Checks for breakable blocks just above the target. */
    private boolean hasLowCoverAround(LivingEntity target) {
        // Scans the 3×3 columns 1 to 3 blocks above the target's feet (27 positions). It returns
        // true at the first block that canBreakCheeseBlock allows.
        BlockPos base = target.blockPosition();
        for (int y = 1; y <= 3; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos pos = base.offset(x, y, z);
                    if (canBreakCheeseBlock(pos)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Breaks only blocks intersecting the path used by eye-level pursuit line of sight. */
    private int breakLineBlocks(ServerLevel level, LivingEntity target, int limit) {
        // Samples the eye-to-eye line every half block and skips both ends. steps is at least 2: a
        // 10-block gap gives 20 steps and 19 samples. A block already destroyed is air on a later
        // sample, so it is not counted twice.
        Vec3 from = getEyePosition();
        Vec3 to = target.getEyePosition();
        Vec3 delta = to.subtract(from);
        int steps = Math.max(2, (int) Math.ceil(delta.length() * 2.0D));
        int broken = 0;
        for (int i = 1; i < steps && broken < limit; i++) {
            double progress = (double) i / steps;
            BlockPos pos = BlockPos.containing(from.add(delta.scale(progress)));
            if (breakCheeseBlock(level, pos)) {
                broken++;
            }
        }
        return broken;
    }

    /** Breaks a small cover area around the given entity. */
    private int breakCoverAround(ServerLevel level, Entity entity, int limit) {
        // Covers the 3×3 columns from the entity's feet level up to 3 above, skipping only the
        // feet block itself: 35 positions, stopping once the limit is reached.
        BlockPos base = entity.blockPosition();
        int broken = 0;
        for (int y = 0; y <= 3 && broken < limit; y++) {
            for (int x = -1; x <= 1 && broken < limit; x++) {
                for (int z = -1; z <= 1 && broken < limit; z++) {
                    if (x == 0 && z == 0 && y == 0) {
                        continue;
                    }
                    if (breakCheeseBlock(level, base.offset(x, y, z))) {
                        broken++;
                    }
                }
            }
        }
        return broken;
    }

    /** Destroys the block with drops if it may be broken. */
    private boolean breakCheeseBlock(ServerLevel level, BlockPos pos) {
        // Drops the block's items, credits this entity as the breaker, and passes 512 as the
        // neighbour-update depth limit.
        if (!canBreakCheeseBlock(pos)) {
            return false;
        }
        return level.destroyBlock(pos, true, this, 512);
    }

    /**
     * Allows only solid, fluid-free blocks with a hardness up to 8; block entities and modded blocks
     * are skipped unless the config allows them.
     */
    private boolean canBreakCheeseBlock(BlockPos pos) {
        // Air is never broken. A negative hardness marks an unbreakable block such as bedrock.
        // Fluid-filled and waterlogged positions are refused by the fluid check, and
        // non-"minecraft" namespaces count as modded.
        BlockState state = level().getBlockState(pos);
        float hardness = state.getDestroySpeed(level(), pos);
        return !state.isAir()
                && (!HollowSteveConfig.get().environment.protectBlockEntities
                || level().getBlockEntity(pos) == null)
                && (HollowSteveConfig.get().environment.breakModdedBlocks
                || BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("minecraft"))
                && level().getFluidState(pos).getType() == Fluids.EMPTY
                && hardness >= 0.0F
                && hardness <= 8.0F;
    }

    /** Plays footsteps while moving on the ground, louder and faster when chasing. */
    private void playMovementSounds() {
        // A chase, attack or jump clip counts as chasing. Chasing steps are louder and come every
        // 5 to 7 ticks; otherwise every 9 to 13.
        if (!onGround() || stepSoundCooldown > 0 || !isActuallyMoving()) {
            return;
        }
        int state = getEntityData().get(ANIMATION_STATE);
        boolean chasing = state == ANIM_CHASE || state == ANIM_ATTACK || state == ANIM_JUMP;
        float volume = chasing ? 1.35F : 0.95F;
        float pitch = chasing ? 0.58F + getRandom().nextFloat() * 0.12F : 0.48F + getRandom().nextFloat() * 0.14F;
        playSound(pickStepSound(), volume, pitch);
        stepSoundCooldown = chasing ? 5 + getRandom().nextInt(3) : 9 + getRandom().nextInt(5);
    }

    /** Picks one of the footfall and dragging sounds at random. */
    private SoundEvent pickStepSound() {
        // Each of the six sounds has a 1-in-6 chance; the drag sound is reached only by the value
        // 5.
        return switch (getRandom().nextInt(6)) {
            case 0 -> ModSounds.HOLLOW_STEP;
            case 1 -> ModSounds.HOLLOW_STEP1;
            case 2 -> ModSounds.HOLLOW_STEP2;
            case 3 -> ModSounds.HOLLOW_STEP3;
            case 4 -> ModSounds.HOLLOW_STEP_HEAVY;
            default -> ModSounds.HOLLOW_STEP_DRAG;
        };
    }

    /** Adds oppressive non-damaging cues when the chosen hunt target is close. */
    private void applyHorrorPressure(LivingEntity target) {
        // Starts at phase 3, only against a living player within 28 blocks. Blindness needs phase
        // 5 and 18 blocks, with a 55% chance. Darkness needs phase 8 and 24 blocks, with a 45%
        // chance.
        if (horrorPulseCooldown > 0 || phase.phase() < 3 || !(target instanceof ServerPlayer player) || !target.isAlive()) {
            return;
        }
        double distance = distanceToSqr(target);
        if (distance > 28.0D * 28.0D) {
            return;
        }
        if (phase.phase() >= 5 && distance <= 18.0D * 18.0D && getRandom().nextFloat() < 0.55F) {
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, phase.phase() >= 9 ? 55 : 32, 0), this);
        }
        if (phase.phase() >= 8 && distance <= 24.0D * 24.0D && getRandom().nextFloat() < 0.45F) {
            player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, phase.phase() >= 10 ? 90 : 60, 0), this);
        }
        // Within 20 blocks from phase 7 the harsher behind or growl sounds play; otherwise a
        // quieter stare or breath sound.
        if (phase.phase() >= 7 && distance <= 20.0D * 20.0D) {
            playSound(getRandom().nextBoolean() ? ModSounds.HOLLOW_BEHIND : ModSounds.HOLLOW_LOW_GROWL,
                    0.95F, 0.48F + getRandom().nextFloat() * 0.12F);
        } else {
            playSound(getRandom().nextBoolean() ? ModSounds.HOLLOW_STARE : ModSounds.HOLLOW_BREATH,
                    0.65F, 0.58F + getRandom().nextFloat() * 0.15F);
        }
        // The cooldown is 190 − 12×phase, floored at 60: phase 3 gives 154 ticks and phase 10
        // gives 70. It is spent even when no effect landed.
        horrorPulseCooldown = Math.max(60, 190 - phase.phase() * 12);
    }

    /**
     * Picks the looping state when no action clip is running. The order is: death, stare, swim,
     * then target-based chase or walk, then walk while moving, then idle. Before phase 3, a target
     * over 32 blocks away with no active path shows a walk instead of a chase.
     */
    private void updateAnimationState() {
        if (actionAnimationTicks > 0) {
            return;
        }
        if (!isAlive()) {
            setAnimationState(finalDeathAnimation ? ANIM_FINAL_DEATH : ANIM_DEATH);
            return;
        }
        if (apparition || staring) {
            setAnimationState(ANIM_STARE);
            return;
        }
        if (isInWater()) {
            setAnimationState(ANIM_SWIM);
            return;
        }
        LivingEntity target = getTarget();
        if (target != null && target.isAlive()) {
            double distance = distanceToSqr(target);
            if (phase.phase() < 3 && distance > 32.0D * 32.0D && !getNavigation().isInProgress()) {
                setAnimationState(ANIM_WALK);
                return;
            }
            setAnimationState(ANIM_CHASE);
            return;
        }
        if (isActuallyMoving()) {
            setAnimationState(ANIM_WALK);
            return;
        }
        setAnimationState(ANIM_IDLE);
    }

    /**
     * Counts as moving if horizontal speed squared exceeds 1e-5 (about 0.003 blocks per tick), a
     * path is in progress, or the limb-swing speed is above 0.025.
     */
    private boolean isActuallyMoving() {
        double horizontalSpeed = getDeltaMovement().horizontalDistanceSqr();
        return horizontalSpeed > 1.0E-5D || getNavigation().isInProgress() || walkAnimation.speed() > 0.025F;
    }

    /**
     * Writes the synced value only when it changes.
     */
    private void setAnimationState(int state) {
        if (getEntityData().get(ANIMATION_STATE) != state) {
            getEntityData().set(ANIMATION_STATE, state);
        }
    }

    /**
     * A running clip is replaced unless it has strictly higher priority. Hurt (60) interrupts an
     * attack (40), but an attack during a vanish (70) is dropped. An equal priority restarts the
     * timer.
     */
    private void startActionAnimation(int state, int ticks) {
        int currentState = getEntityData().get(ANIMATION_STATE);
        if (actionAnimationTicks > 0 && animationPriority(currentState) > animationPriority(state)) {
            return;
        }
        actionAnimationTicks = ticks;
        setAnimationState(state);
    }

    /**
     * Looping states score 0, so any action clip may interrupt them. Final death ranks above
     * everything.
     */
    private int animationPriority(int state) {
        return switch (state) {
            case ANIM_DEATH -> 90;
            case ANIM_FINAL_DEATH -> 100;
            case ANIM_VANISH -> 70;
            case ANIM_HURT -> 60;
            case ANIM_SPAWN -> 50;
            case ANIM_ATTACK -> 40;
            case ANIM_JUMP -> 30;
            default -> 0;
        };
    }

    /** Abandons the encounter once it has been without a valid target for too long. */
    private boolean handleMissingTarget() {
        // Clears a target that is no longer valid. True means the encounter was just abandoned and
        // the rest of the tick must stop.
        LivingEntity target = getTarget();
        if (target != null && !isValidHuntTarget(target)) {
            setTarget(null);
            target = null;
        }
        if (target != null) {
            targetlessTicks = 0;
            return false;
        }
        if (++targetlessTicks < HollowSteveConfig.get().ai.targetLostTicks) {
            return false;
        }
        abandonEncounter();
        return true;
    }

    /** Lets a brief line-of-sight loss be followed to the target's last seen position. */
    private void updateTargetMemory() {
        // A visible target refreshes its last position and the full memory. An unseen one counts
        // the memory down and is dropped at zero. A missing last position is seeded even without
        // line of sight, so pursuitPosition always has a point.
        LivingEntity target = getTarget();
        if (!isValidHuntTarget(target)) {
            return;
        }
        if (getSensing().hasLineOfSight(target) || lastKnownTargetPosition == null) {
            lastKnownTargetPosition = target.position();
            targetMemoryTicks = HollowSteveConfig.get().ai.targetMemoryTicks;
            return;
        }
        if (targetMemoryTicks > 0) {
            targetMemoryTicks--;
            return;
        }
        setTarget(null);
    }

    /** Walks toward the nearest heard clue when there is no target. */
    private void investigateSound() {
        // Runs only without a target, so hearing never distracts from a hunt. A clue resets
        // targetlessTicks and keeps the encounter alive, and the move order is sent again on every
        // tick a clue exists.
        if (getTarget() != null || !(level() instanceof ServerLevel level)) {
            return;
        }
        Vec3 clue = HollowSteveHearing.nearest(level, position());
        if (clue == null) {
            return;
        }
        lastKnownTargetPosition = clue;
        targetMemoryTicks = HollowSteveConfig.get().ai.hearingMemoryTicks;
        targetlessTicks = 0;
        getNavigation().moveTo(clue.x, clue.y, clue.z, phase.phase() >= 6 ? 1.25D : 1.0D);
    }

    /** Scores nearby players using decaying damage contribution and stable favourite locking. */
    private void tickAggroDirector() {
        // Each player's score is aggro × weight − distance² / range² + 1 for the current target.
        // For example, with range 32 and weight 0.05, the current target at 16 blocks scores 1 −
        // 0.25 = 0.75. A newcomer at 8 blocks who dealt 30 damage scores 1.5 − 0.0625 = 1.44 and
        // takes over.
        HollowSteveConfig.Ai config = HollowSteveConfig.get().ai;
        if (!config.multiplayerAggroEnabled || !(level() instanceof ServerLevel level)) {
            return;
        }
        if (tickCount % 100 == 0) {
            playerAggro.replaceAll((uuid, score) -> score * 0.8D);
            playerAggro.values().removeIf(score -> score < 0.05D);
        }
        if (targetSwitchCooldown > 0) {
            targetSwitchCooldown--;
        }

        LivingEntity current = getTarget();
        // While the switch cooldown runs, a living target is kept without rescoring. The cooldown
        // restarts after every scoring pass, even one that finds nobody.
        if (current != null && current.isAlive() && targetSwitchCooldown > 0) {
            return;
        }
        double rangeSqr = config.aggroRange * config.aggroRange;
        ServerPlayer best = null;
        double bestScore = -Double.MAX_VALUE;
        // Only players in this level, alive, not in creative or spectator, in range and in sight
        // are scored. If none qualify, the current target is left as it is.
        for (ServerPlayer player : level.players()) {
            if (player.isCreative() || player.isSpectator() || !player.isAlive()) {
                continue;
            }
            double distance = distanceToSqr(player);
            if (distance > rangeSqr || !getSensing().hasLineOfSight(player)) {
                continue;
            }
            double score = playerAggro.getOrDefault(player.getUUID(), 0.0D) * config.damageAggroWeight
                    - distance / rangeSqr
                    + (player == current ? 1.0D : 0.0D);
            if (score > bestScore) {
                bestScore = score;
                best = player;
            }
        }
        if (best != null && best != current) {
            setTarget(best);
        }
        targetSwitchCooldown = config.targetSwitchCooldownTicks;
    }

    /** Shows health and phase on the boss bar to players within range. */
    private void updateBossBar() {
        // Apparitions, dead entities and a disabled bar show nothing. Progress divides by at least
        // 1 and is clamped to 0..1.
        HollowSteveConfig.Endgame config = HollowSteveConfig.get().endgame;
        if (!config.bossBarEnabled || apparition || !isAlive() || !(level() instanceof ServerLevel level)) {
            bossEvent.removeAllPlayers();
            return;
        }
        bossEvent.setProgress(Math.clamp(getHealth() / Math.max(1.0F, getMaxHealth()), 0.0F, 1.0F));
        bossEvent.setName(finalStage > 0
                ? Component.translatable("bossbar.hollowsteve.enrage", phase.phase(), finalStage)
                : Component.translatable("bossbar.hollowsteve.phase", phase.phase()));
        // Red at phase 10, purple from the configured ambush phase, white below that.
        bossEvent.setColor(phase.phase() >= 10
                ? BossEvent.BossBarColor.RED
                : phase.phase() >= HollowSteveConfig.get().ai.ambushPhase
                ? BossEvent.BossBarColor.PURPLE
                : BossEvent.BossBarColor.WHITE);
        bossEvent.setDarkenScreen(config.bossBarDarkensScreen);
        double rangeSqr = config.bossBarRange * config.bossBarRange;
        // The first loop adds or removes players of this level by range. The second loop walks a
        // copy of the viewer list, because it removes entries while iterating. It drops viewers
        // who changed level, whom level.players() no longer lists.
        for (ServerPlayer player : level.players()) {
            if (distanceToSqr(player) <= rangeSqr) {
                bossEvent.addPlayer(player);
            } else {
                bossEvent.removePlayer(player);
            }
        }
        for (ServerPlayer player : new ArrayList<>(bossEvent.getPlayers())) {
            if (player.serverLevel() != level || distanceToSqr(player) > rangeSqr) {
                bossEvent.removePlayer(player);
            }
        }
    }

    /**
     * The live position while the target is in sight or nothing is remembered; otherwise the last
     * seen or heard point.
     */
    public Vec3 pursuitPosition(LivingEntity target) {
        return getSensing().hasLineOfSight(target) || lastKnownTargetPosition == null
                ? target.position()
                : lastKnownTargetPosition;
    }

    /**
     * Non-player entities count as valid too; only players are filtered for creative and spectator
     * mode.
     */
    public boolean isValidHuntTarget(LivingEntity target) {
        return target != null
                && target.isAlive()
                && !target.isRemoved()
                && target.level() == level()
                && (!(target instanceof Player player) || (!player.isCreative() && !player.isSpectator()));
    }

    /**
     * Follows the hunted player into their current dimension and abandons the encounter if no
     * spawn position is found there.
     */
    private boolean continueAcrossDimensions() {
        // Acts only when the remembered player is online, alive, in survival or adventure, and in
        // a different level. No spawn point there abandons the encounter, and every acting path
        // returns true.
        if (!HollowSteveConfig.get().world.crossDimensionHunt
                || huntTargetId == null
                || !(level() instanceof ServerLevel currentLevel)) {
            return false;
        }
        ServerPlayer player = currentLevel.getServer().getPlayerList().getPlayer(huntTargetId);
        if (player == null
                || !player.isAlive()
                || player.isRemoved()
                || player.isCreative()
                || player.isSpectator()
                || player.serverLevel() == currentLevel) {
            return false;
        }
        ServerLevel destinationLevel = player.serverLevel();
        BlockPos destination = HollowSteveSpawner.findTransferSpawn(destinationLevel, player);
        if (destination == null) {
            abandonEncounter();
            return true;
        }

        // The health ratio is kept across the move, with a floor of 1 health. These cooldowns are
        // not part of the save data, so they are copied by hand onto the entity that arrives.
        float healthRatio = getHealth() / getMaxHealth();
        spawnParticles(ParticleTypes.PORTAL, 36, 0.24D);
        playSound(ModSounds.HOLLOW_VANISH, 0.9F, 0.72F);
        getNavigation().stop();
        setDeltaMovement(Vec3.ZERO);
        Entity transferred = changeDimension(new DimensionTransition(
                destinationLevel,
                Vec3.atBottomCenterOf(destination),
                Vec3.ZERO,
                getYRot(),
                getXRot(),
                DimensionTransition.DO_NOTHING
        ));
        if (transferred instanceof HollowSteveEntity hollow) {
            hollow.setHealth(Math.max(1.0F, hollow.getMaxHealth() * healthRatio));
            hollow.jumpCooldown = jumpCooldown;
            hollow.environmentCooldown = environmentCooldown;
            hollow.antiCheeseCooldown = antiCheeseCooldown;
            hollow.horrorPulseCooldown = horrorPulseCooldown;
            hollow.targetSwitchCooldown = targetSwitchCooldown;
            hollow.setTarget(player);
            hollow.triggerSpawn();
            hollow.spawnParticles(ParticleTypes.PORTAL, 36, 0.24D);
            return true;
        }
        // If the move did not produce a new HollowSteveEntity and this one is still alive, the
        // encounter is abandoned instead.
        if (isAlive()) {
            abandonEncounter();
        }
        return true;
    }

    /** Schedules a later encounter retry and vanishes. */
    public void abandonEncounter() {
        // Asks the world state to retry an encounter after escapeRetryTicks, then fades out with
        // the fake vanish. Apparitions and entities already vanishing are ignored.
        if (apparition || removalVanishTicks > 0 || !(level() instanceof ServerLevel level)) {
            return;
        }
        HollowSteveWorldState.get(level).scheduleEncounterRetry(level, HollowSteveConfig.get().world.escapeRetryTicks);
        beginRemovalVanish(true);
        spawnParticles(ParticleTypes.SMOKE, 28, 0.12D);
    }

    /** Starts the vanish animation; the entity is discarded when the countdown ends. */
    private void beginRemovalVanish(boolean fake) {
        // Freezes AI, makes the entity invulnerable and clears its target for the 19-tick fade;
        // tick() discards it when the count ends.
        if (removalVanishTicks > 0) {
            return;
        }
        removalVanishTicks = 19;
        getNavigation().stop();
        setTarget(null);
        setNoAi(true);
        setInvulnerable(true);
        setDeltaMovement(Vec3.ZERO);
        triggerVanish(fake);
    }

    /** Adds controlled lift so a submerged Steve can climb toward its target's eye level. */
    private void moveThroughWaterToward(LivingEntity target) {
        // Each tick damps the current velocity to 80% and adds 0.08 toward the target's eyes.
        // Speed therefore settles near 0.08 / (1 − 0.8) = 0.4 blocks per tick in that direction.
        if (!isInWater() || !target.isAlive()) {
            return;
        }
        Vec3 direction = target.getEyePosition().subtract(getEyePosition()).normalize();
        setDeltaMovement(getDeltaMovement().scale(0.8D).add(direction.scale(0.08D)));
    }

    /** Leaps toward the target when a jump is allowed. */
    public boolean tryJumpToward(LivingEntity target) {
        if (!canJumpToward(target)) {
            return false;
        }
        // The horizontal direction is normalised, with a floor of 0.001 against division by zero.
        // A target 3 east and 4 south gives a velocity of (0.51, 0.62, 0.68). hurtMarked makes the
        // server send the new velocity to clients.
        Vec3 direction = target.position().subtract(position());
        double horizontalDistance = Math.max(0.001D, direction.horizontalDistance());
        setDeltaMovement(direction.x / horizontalDistance * 0.85D, 0.62D, direction.z / horizontalDistance * 0.85D);
        hurtMarked = true;
        jumpCooldown = HollowSteveConfig.get().ai.jumpCooldownTicks;
        startActionAnimation(ANIM_JUMP, 16);
        return true;
    }

    /**
     * Needs the cooldown done, solid ground, not in water, line of sight, and a distance between
     * the configured minimum and maximum, compared as squares.
     */
    public boolean canJumpToward(LivingEntity target) {
        HollowSteveConfig.Ai config = HollowSteveConfig.get().ai;
        double distance = distanceToSqr(target);
        return jumpCooldown <= 0
                && onGround()
                && !isInWater()
                && distance >= config.jumpMinDistance * config.jumpMinDistance
                && distance <= config.jumpMaxDistance * config.jumpMaxDistance
                && getSensing().hasLineOfSight(target);
    }

    /** Plays the jump wind-up animation, sound and particles. */
    public void telegraphJump() {
        // The wind-up clip lasts at least 8 ticks, whatever the config says.
        startActionAnimation(ANIM_JUMP, Math.max(8, HollowSteveConfig.get().ai.jumpWindupTicks));
        playSound(ModSounds.HOLLOW_BREATH, 0.9F, 0.55F);
        spawnParticles(ParticleTypes.SMOKE, 8, 0.03D);
    }

    public void applyPhase(HollowStevePhase newPhase) {
        applyPhase(newPhase, true);
    }

    /**
     * Scaling for extra players is capped first, then multiplied by the new-game-plus factor, so
     * the result can exceed the cap. For example, 3 players at 0.25 each under a cap of 2 give
     * 1.5, and cycle 1 at 0.5 per cycle makes that 2.25. Knockback resistance is 0.20 +
     * 0.066×phase, reaching 0.86 at phase 10; armour is 3 + 1.35×phase, which is 16.5 at phase 10.
     */
    private void applyPhase(HollowStevePhase newPhase, boolean heal) {
        phase = newPhase;
        HollowSteveConfig.Difficulty config = HollowSteveConfig.get().difficulty;
        HollowSteveConfig.Endgame endgame = HollowSteveConfig.get().endgame;
        int cycle = endgame.newGamePlusEnabled && level() instanceof ServerLevel level
                ? HollowSteveWorldState.get(level).getNewGamePlusCycle() : 0;
        double extraPlayers = Math.max(0, encounterPlayers - 1);
        double healthScale = Math.min(config.maxHealthMultiplier,
                1.0D + extraPlayers * config.healthPerExtraPlayer);
        healthScale *= 1.0D + cycle * endgame.healthPerCycle;
        double damageScale = Math.min(config.maxDamageMultiplier,
                1.0D + extraPlayers * config.damagePerExtraPlayer);
        damageScale *= 1.0D + cycle * endgame.damagePerCycle;
        setAttributeBase(Attributes.MAX_HEALTH, newPhase.maxHealth() * config.healthMultiplier * healthScale);
        setAttributeBase(Attributes.ATTACK_DAMAGE, newPhase.damage() * config.damageMultiplier * damageScale);
        setAttributeBase(Attributes.MOVEMENT_SPEED,
                newPhase.movementSpeed() * config.speedMultiplier * (1.0D + cycle * endgame.speedPerCycle));
        setAttributeBase(Attributes.FOLLOW_RANGE, newPhase.followRange());
        setAttributeBase(Attributes.KNOCKBACK_RESISTANCE, Math.min(0.86D, 0.20D + newPhase.phase() * 0.066D));
        setAttributeBase(Attributes.ARMOR, 3.0D + newPhase.phase() * 1.35D);
        // Without heal, current health is left as it is, as when reloading or when the config
        // changes.
        if (heal) {
            setHealth(getMaxHealth());
        }
    }

    public void configureEncounterPlayers(int players) {
        // Clamps to 1..100 and reapplies the phase with a full heal so the new scaling takes
        // effect.
        encounterPlayers = Math.clamp(players, 1, 100);
        applyPhase(phase, true);
    }

    /** Ties this entity to the progression epoch it was spawned in. */
    public void configureEncounterEpoch(long epoch) {
        encounterEpoch = epoch;
    }

    /**
     * Client levels always pass. An unset epoch adopts the world's current epoch on first use;
     * after that only an exact match keeps the entity.
     */
    private boolean matchesProgressionEpoch() {
        if (!(level() instanceof ServerLevel level)) {
            return true;
        }
        long currentEpoch = HollowSteveWorldState.get(level).getProgressionEpoch();
        if (encounterEpoch < 0L) {
            encounterEpoch = currentEpoch;
            return true;
        }
        return encounterEpoch == currentEpoch;
    }

    private void syncPhaseFromWorld() {
        // Runs once, on the first server tick that is not locked, copying the world's phase with a
        // full heal.
        if (phaseLocked || !(level() instanceof ServerLevel level)) {
            return;
        }
        HollowStevePhase worldPhase = HollowSteveWorldState.get(level).getCurrentPhase();
        applyPhase(worldPhase, true);
        phaseLocked = true;
    }

    /** Reapplies tunable attributes when the config revision changes. */
    private void refreshConfig() {
        // applyPhase resets movement speed, so the enrage speed bonus must be applied again
        // afterwards. Health is not refilled.
        if (configRevision == HollowSteveConfig.revision()) {
            return;
        }
        configRevision = HollowSteveConfig.revision();
        applyPhase(phase, false);
        if (finalStage > 0) {
            applyFinalStageSpeed();
        }
    }

    public HollowStevePhase getPhaseStats() {
        return phase;
    }

    /** Returns the attack cadence after boss-only stage escalation is applied. */
    public int getAttackCooldownTicks() {
        // Each enrage stage shortens the phase's cooldown by one tick, never below 5: a phase
        // value of 20 at stage 3 gives 17.
        return Math.max(5, phase.attackCooldownTicks() - finalStage);
    }

    /** Drops invalid targets, and creative or spectator players unless this is an apparition. */
    @Override
    public void setTarget(LivingEntity target) {
        // Apparitions may target creative or spectator players; the boss may not. A target in
        // another level, dead or removed, becomes null.
        if (target != null
                && (target.level() != level()
                || !target.isAlive()
                || target.isRemoved()
                || (!apparition && target instanceof Player player && (player.isCreative() || player.isSpectator())))) {
            target = null;
        }
        // Memory resets only when the target actually changes. A player target updates
        // huntTargetId, a mob clears it, and null leaves it as it was.
        if (target != null && target != getTarget()) {
            lastKnownTargetPosition = target.position();
            targetMemoryTicks = HollowSteveConfig.get().ai.targetMemoryTicks;
        }
        if (target instanceof ServerPlayer player) {
            huntTargetId = player.getUUID();
        } else if (target != null) {
            huntTargetId = null;
        }
        super.setTarget(target);
    }

    public void setStaring(boolean staring) {
        this.staring = staring;
    }

    public boolean isApparition() {
        return apparition;
    }

    /** Turns this entity into a short-lived apparition staring at the target. */
    public void configureApparition(LivingEntity target, boolean canTouch) {
        // Locks the phase so the world phase is never applied, then aims the stare at the target.
        apparition = true;
        apparitionCanTouch = canTouch;
        phaseLocked = true;
        setTarget(target);
        setStaring(true);
    }

    public void triggerAttack() {
        // The clip lasts 15 ticks; the sound and arm swing play even when a higher-priority clip
        // blocks the animation.
        startActionAnimation(ANIM_ATTACK, 15);
        playSound(ModSounds.HOLLOW_ATTACK, 1.0F, 0.9F + getRandom().nextFloat() * 0.15F);
        swing(InteractionHand.MAIN_HAND, true);
    }

    public void triggerHurt() {
        startActionAnimation(ANIM_HURT, 8);
    }

    /**
     * Fake vanishes use their own sound; both kinds run the 19-tick vanish clip.
     */
    public void triggerVanish(boolean fake) {
        startActionAnimation(ANIM_VANISH, 19);
        playSound(fake ? ModSounds.HOLLOW_FAKE_VANISH : ModSounds.HOLLOW_VANISH, 1.0F, 0.85F);
    }

    public void triggerSpawn() {
        // The spawn pose is used only when the entity is idle and still. The sounds and four
        // particle bursts always play.
        if (getTarget() == null && !isActuallyMoving()) {
            startActionAnimation(ANIM_SPAWN, 18);
        }
        playSound(ModSounds.HOLLOW_SPAWN, 1.25F, 0.62F);
        playSound(ModSounds.HOLLOW_LOW_GROWL, 0.95F, 0.4F);
        playSound(ModSounds.HOLLOW_GLITCH, 0.7F, 0.5F);
        spawnParticles(ParticleTypes.LARGE_SMOKE, 32, 0.18D);
        spawnParticles(ParticleTypes.SMOKE, 54, 0.22D);
        spawnParticles(ParticleTypes.SOUL, 20, 0.08D);
        spawnParticles(ParticleTypes.PORTAL, 12, 0.2D);
    }

    public boolean longArmHit(LivingEntity target) {
        // Requires the phase's attack range and line of sight. The target is knocked out of its
        // vehicle before the blow.
        if (!(level() instanceof ServerLevel level) || !isValidHuntTarget(target)) {
            return false;
        }
        double range = phase.attackRange();
        if (distanceToSqr(target) > range * range || !getSensing().hasLineOfSight(target)) {
            return false;
        }
        breakVehicle(target);
        boolean hit = doHurtTarget(target);
        // A landed hit adds mob damage, knockback, blindness from phase 5 and slowness from phase
        // 7. Both effects last longer from phase 9, where slowness is also level II.
        if (hit) {
            applyMobDominanceDamage(level, target);
            applyAttackKnockback(target);
            if (phase.phase() >= 5) {
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, phase.phase() >= 9 ? 90 : 55, 0), this);
            }
            if (phase.phase() >= 7) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, phase.phase() >= 9 ? 90 : 55, phase.phase() >= 9 ? 1 : 0), this);
            }
            // Killing a player pauses future encounters and removes this one.
            if (target instanceof ServerPlayer player && player.isDeadOrDying()) {
                vanishAfterKillingPlayer(level);
            }
        }
        return hit;
    }

    /** Vanishes and pauses new encounters after killing a player. */
    private void vanishAfterKillingPlayer(ServerLevel level) {
        // Waits playerKillPauseTicks before new encounters, then fades with the real vanish
        // effect.
        HollowSteveWorldState.get(level).pauseAfterPlayerKill(
                level,
                HollowSteveConfig.get().world.playerKillPauseTicks
        );
        beginRemovalVanish(false);
        spawnParticles(ParticleTypes.LARGE_SMOKE, 36, 0.22D);
        spawnParticles(ParticleTypes.SOUL, 20, 0.12D);
    }

    /** Raises the phase-10 enrage stage (up to three) as health drops; it never goes back down. */
    private void updateFinalStage() {
        // At max health 80 and health 30 the ratio is 0.375, giving stage 2. Stages can be
        // skipped, and the effects then play once, for the new stage.
        if (phase.phase() < 10 || getMaxHealth() <= 0.0F) {
            return;
        }
        float ratio = getHealth() / getMaxHealth();
        int nextStage = ratio <= 0.15F ? 3 : ratio <= 0.40F ? 2 : ratio <= 0.70F ? 1 : 0;
        if (nextStage <= finalStage) {
            return;
        }
        finalStage = nextStage;
        applyFinalStageSpeed();
        // The glitch pitch drops 0.06 per stage: 0.46, 0.40, 0.34.
        playSound(ModSounds.HOLLOW_GLITCH, 1.3F, 0.52F - finalStage * 0.06F);
        playSound(ModSounds.HOLLOW_LOW_GROWL, 1.2F, 0.4F);
        spawnParticles(ParticleTypes.SOUL, 30 + finalStage * 15, 0.18D + finalStage * 0.05D);
        spawnParticles(ParticleTypes.PORTAL, 20 + finalStage * 10, 0.25D);
    }

    /**
     * Speed is the phase speed × config × new-game-plus factor, plus 8% per stage, so stage 3 is
     * 1.24 times the phase-10 speed.
     */
    private void applyFinalStageSpeed() {
        HollowSteveConfig.Endgame endgame = HollowSteveConfig.get().endgame;
        int cycle = endgame.newGamePlusEnabled && level() instanceof ServerLevel level
                ? HollowSteveWorldState.get(level).getNewGamePlusCycle() : 0;
        setAttributeBase(Attributes.MOVEMENT_SPEED,
                phase.movementSpeed() * HollowSteveConfig.get().difficulty.speedMultiplier
                        * (1.0D + cycle * endgame.speedPerCycle)
                        * (1.0D + finalStage * 0.08D));
    }

    /** Lets later phases immediately reduce a mob opponent instead of merely displacing it. */
    private void applyMobDominanceDamage(ServerLevel level, LivingEntity target) {
        // Non-player opponents take extra damage of phase damage × 3.5 + 16 from phase 2 on; a
        // phase damage of 6 gives 37.
        if (phase.phase() < 2 || target instanceof Player) {
            return;
        }
        target.hurt(damageSources().mobAttack(this), (float) (phase.damage() * 3.5D + 16.0D));
    }

    /** Converts a normal hit into a brief crowd-clearing shove. */
    private void applyAttackKnockback(LivingEntity target) {
        // Pushes the target straight away from Steve. Strength is 1.25 + 0.16×phase, which is 2.85
        // at phase 10. Lift is 0.48 from phase 7, otherwise 0.34. The 0.001 floor prevents
        // division by zero when both stand on the same spot.
        double x = target.getX() - getX();
        double z = target.getZ() - getZ();
        double distance = Math.max(0.001D, Math.sqrt(x * x + z * z));
        double strength = 1.25D + phase.phase() * 0.16D;
        double upward = phase.phase() >= 7 ? 0.48D : 0.34D;
        target.push(x / distance * strength, upward, z / distance * strength);
        target.hurtMarked = true;
    }

    /** Reduces incoming damage by phase, records player aggro and retaliates. */
    @Override
    public boolean hurt(DamageSource damageSource, float amount) {
        // Clients apply damage normally; all custom handling is server-side.
        if (!(level() instanceof ServerLevel level)) {
            return super.hurt(damageSource, amount);
        }
        // An apparition takes no damage and instead vanishes with a jumpscare on whoever hit it.
        if (apparition) {
            startApparitionVanish(damageSource.getEntity(), true);
            return false;
        }
        Entity attacker = damageSource.getEntity();
        // Aggro records the raw amount before any reduction.
        if (attacker instanceof ServerPlayer player && !player.isCreative() && !player.isSpectator()) {
            playerAggro.merge(player.getUUID(), (double) amount, Double::sum);
        }
        // Player hits are scaled by 0.98 − 0.036×phase, which is 0.944 at phase 1 and 0.62 at
        // phase 10. Mob hits are scaled by 0.62 − 0.048×phase, down to 0.14 at phase 10. Sources
        // without a living attacker take 0.65. For a projectile, its shooter decides the case.
        float playerReduction = Math.max(0.62F, 0.98F - phase.phase() * 0.036F);
        float mobReduction = Math.max(0.14F, 0.62F - phase.phase() * 0.048F);
        float adjustedAmount = attacker instanceof Player
                ? amount * playerReduction
                : attacker instanceof LivingEntity
                ? amount * mobReduction
                : amount * 0.65F;
        // Retaliation and the hurt clip happen only if the damage actually landed.
        boolean hurt = super.hurt(damageSource, adjustedAmount);
        if (hurt) {
            retaliateAgainst(level, attacker);
            triggerHurt();
        }
        return hurt;
    }

    /** Strikes back at mob attackers at once; a player attacker only becomes the target if none is set. */
    private void retaliateAgainst(ServerLevel level, Entity attacker) {
        // Ignores self-damage, non-living or dead attackers, and creative or spectator players.
        if (!(attacker instanceof LivingEntity livingAttacker)
                || attacker == this
                || !livingAttacker.isAlive()) {
            return;
        }
        if (livingAttacker instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return;
        }
        // A mob attacker becomes the target and is struck at once within about 1.32 times attack
        // range (distance² ≤ 1.75×range²). It takes phase damage × 5 + 24 from phase 4, otherwise
        // × 2 + 6.
        if (!(livingAttacker instanceof Player)) {
            setTarget(livingAttacker);
            if (distanceToSqr(livingAttacker) <= phase.attackRange() * phase.attackRange() * 1.75D
                    && getSensing().hasLineOfSight(livingAttacker)) {
                triggerAttack();
                float retaliationDamage = phase.phase() >= 4
                        ? (float) (phase.damage() * 5.0D + 24.0D)
                        : (float) (phase.damage() * 2.0D + 6.0D);
                livingAttacker.hurt(damageSources().mobAttack(this), retaliationDamage);
                applyAttackKnockback(livingAttacker);
            }
            return;
        }
        // A player attacker is adopted only when Steve has no target, so aggro scoring still
        // decides switches.
        if (getTarget() == null) {
            setTarget(livingAttacker);
        }
    }

    /** Breaks the vehicle of a nearby target player. */
    private void breakNearbyPlayerVehicles() {
        LivingEntity target = getTarget();
        // Applies only to player targets within 7 blocks.
        if (target instanceof Player && distanceToSqr(target) <= 7.0D * 7.0D) {
            breakVehicle(target);
        }
    }

    private void breakVehicle(LivingEntity target) {
        destroyVehicle(target.getVehicle());
    }

    /** Ejects the passengers and removes the vehicle unless progression or config forbids it. */
    private void destroyVehicle(Entity vehicle) {
        // Boats and minecarts are eligible whenever vehicle breaking is on and the phase is
        // reached. Any other ridden entity also needs breakModdedVehicles. Mob griefing rules are
        // respected when configured.
        HollowSteveConfig.Ai config = HollowSteveConfig.get().ai;
        if (vehicle == null
                || !vehicle.isAlive()
                || !config.vehicleBreakingEnabled
                || phase.phase() < config.vehicleBreakPhase
                || (!config.breakModdedVehicles
                && !(vehicle instanceof Boat)
                && !(vehicle instanceof AbstractMinecart))
                || !(level() instanceof ServerLevel level)
                || !canModifyEnvironment(level)) {
            return;
        }
        // Riders are ejected before the vehicle is killed.
        vehicle.ejectPassengers();
        if (isPassengerOfSameVehicle(vehicle)) {
            stopRiding();
        }
        vehicle.kill();
        triggerVanish(false);
        spawnParticles(ParticleTypes.LARGE_SMOKE, 18, 0.18D);
    }

    @Override
    protected boolean canRide(Entity vehicle) {
        // Steve never mounts any vehicle.
        return false;
    }

    @Override
    public void die(DamageSource damageSource) {
        // Apparitions never count as kills; they are simply removed.
        if (apparition) {
            discard();
            return;
        }
        // The kill is recorded once, against the epoch this entity belongs to, or the current
        // epoch if it never adopted one. A negative count from the world state skips every reward
        // and effect.
        if (!level().isClientSide() && level() instanceof ServerLevel level && !deathCounted) {
            deathCounted = true;
            HollowSteveWorldState state = HollowSteveWorldState.get(level);
            state.releaseEncounter(getUUID());
            long deathEpoch = encounterEpoch < 0L ? state.getProgressionEpoch() : encounterEpoch;
            int kills = state.recordDeath(level, deathEpoch);
            if (kills >= 0) {
                // The tenth kill or later is the final death, with the longer clip, the finale and
                // the advancement.
                boolean finalDeath = kills >= 10;
                finalDeathAnimation = finalDeath;
                deathTime = 0;
                startActionAnimation(finalDeath ? ANIM_FINAL_DEATH : ANIM_DEATH, finalDeath ? 50 : 30);
                setAnimationState(finalDeath ? ANIM_FINAL_DEATH : ANIM_DEATH);
                playSound(finalDeath ? ModSounds.HOLLOW_FINAL_DEATH : ModSounds.HOLLOW_DEATH, 1.25F, finalDeath ? 0.7F : 0.85F);
                spawnParticles(finalDeath ? ParticleTypes.SOUL : ParticleTypes.LARGE_SMOKE, finalDeath ? 90 : 36, finalDeath ? 0.7D : 0.35D);
                if (finalDeath) {
                    celebrateFinalDeath(level);
                    awardFinalAdvancement(level);
                }
                dropPhaseRewards(level, kills);
                notifyPlayers(level, kills, finalDeath);
            }
        }
        // The death state is set again after super.die, so the clip stays on death whatever the
        // base call changed.
        super.die(damageSource);
        setAnimationState(finalDeathAnimation ? ANIM_FINAL_DEATH : ANIM_DEATH);
    }

    @Override
    protected void tickDeath() {
        // Replaces the vanilla death timer: removal comes 34 or 54 ticks in, 4 ticks after the 30-
        // or 50-tick clip timers end.
        deathTime++;
        setAnimationState(finalDeathAnimation ? ANIM_FINAL_DEATH : ANIM_DEATH);
        if (deathTime >= (finalDeathAnimation ? 54 : 34)) {
            remove(RemovalReason.KILLED);
        }
    }

    private void dropPhaseRewards(ServerLevel level, int kills) {
        // Every kill gives a totem. Kills 1 to 9 each add their own set. Kill 10 and above add the
        // large final hoard, while a count of 0 gives only the totem. HollowSteveRewards decides
        // who receives the list.
        List<ItemStack> rewards = new ArrayList<>();
        rewards.add(new ItemStack(Items.TOTEM_OF_UNDYING));
        switch (kills) {
            case 1 -> {
                addPotions(rewards, Potions.HEALING, 2);
                rewards.add(strongArmor(new ItemStack(Items.NETHERITE_CHESTPLATE)));
            }
            case 2 -> {
                addPotions(rewards, Potions.STRONG_SWIFTNESS, 2);
                rewards.add(strongArmor(new ItemStack(Items.NETHERITE_LEGGINGS)));
            }
            case 3 -> {
                addPotions(rewards, Potions.HEALING, 2);
                addPotions(rewards, Potions.NIGHT_VISION, 1);
                rewards.add(new ItemStack(Items.MILK_BUCKET));
                rewards.add(strongArmor(new ItemStack(Items.NETHERITE_BOOTS)));
                rewards.add(hollowRewardSword());
            }
            case 4 -> {
                ItemStack bow = enchanted(new ItemStack(Items.BOW), Enchantments.POWER, 4);
                enchant(bow, Enchantments.UNBREAKING, 3);
                rewards.add(bow);
                rewards.add(strongArmor(new ItemStack(Items.NETHERITE_HELMET)));
                rewards.add(new ItemStack(Items.ARROW, 64));
                rewards.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
                addPotions(rewards, Potions.NIGHT_VISION, 1);
                rewards.add(new ItemStack(Items.MILK_BUCKET));
            }
            case 5 -> {
                addPotions(rewards, Potions.STRONG_HEALING, 2);
                addPotions(rewards, Potions.LONG_FIRE_RESISTANCE, 1);
                rewards.add(new ItemStack(Items.ARROW, 64));
            }
            case 6 -> {
                addPotions(rewards, Potions.STRONG_HEALING, 2);
                addPotions(rewards, Potions.STRONG_SWIFTNESS, 1);
                addPotions(rewards, Potions.NIGHT_VISION, 1);
                rewards.add(new ItemStack(Items.MILK_BUCKET));
                rewards.add(new ItemStack(Items.SHIELD));
            }
            case 7 -> {
                addPotions(rewards, Potions.STRONG_HEALING, 3);
                addPotions(rewards, Potions.LONG_REGENERATION, 1);
                addPotions(rewards, Potions.NIGHT_VISION, 1);
                rewards.add(new ItemStack(Items.GOLDEN_APPLE, 4));
            }
            case 8 -> {
                addPotions(rewards, Potions.STRONG_HEALING, 3);
                addPotions(rewards, Potions.STRENGTH, 2);
                addPotions(rewards, Potions.NIGHT_VISION, 1);
                rewards.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
            }
            case 9 -> {
                addPotions(rewards, Potions.STRONG_HEALING, 4);
                addPotions(rewards, Potions.STRONG_SWIFTNESS, 2);
                addPotions(rewards, Potions.NIGHT_VISION, 2);
                rewards.add(new ItemStack(Items.MILK_BUCKET, 2));
                rewards.add(new ItemStack(Items.ARROW, 64));
                rewards.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE));
            }
            default -> {
                if (kills >= 10) {
                    rewards.add(new ItemStack(Items.NETHER_STAR));
                    addFullStacks(rewards, Items.DIAMOND_BLOCK, 5);
                    addFullStacks(rewards, Items.NETHERITE_BLOCK, 6);
                    addFullStacks(rewards, Items.IRON_BLOCK, 2);
                    addFullStacks(rewards, Items.ENCHANTED_GOLDEN_APPLE, 4);
                    addPotions(rewards, Potions.STRONG_HEALING, 4);
                    addPotions(rewards, Potions.NIGHT_VISION, 2);
                    rewards.add(new ItemStack(Items.TOTEM_OF_UNDYING, 2));
                }
            }
        }
        HollowSteveRewards.distribute(level.getServer(), level, rewards);
    }

    private ItemStack hollowRewardSword() {
        ItemStack sword = enchanted(new ItemStack(Items.NETHERITE_SWORD), Enchantments.SHARPNESS, 5);
        enchant(sword, Enchantments.UNBREAKING, 3);
        enchant(sword, Enchantments.MENDING, 1);
        return sword;
    }

    /**
     * Every piece gets Protection IV, Unbreaking III, Mending and Thorns II, plus extras for
     * helmet, boots or leggings. The chestplate gets only the shared four.
     */
    private ItemStack strongArmor(ItemStack armor) {
        enchant(armor, Enchantments.PROTECTION, 4);
        enchant(armor, Enchantments.UNBREAKING, 3);
        enchant(armor, Enchantments.MENDING, 1);
        enchant(armor, Enchantments.THORNS, 2);
        if (armor.is(Items.NETHERITE_HELMET)) {
            enchant(armor, Enchantments.RESPIRATION, 3);
            enchant(armor, Enchantments.AQUA_AFFINITY, 1);
        } else if (armor.is(Items.NETHERITE_BOOTS)) {
            enchant(armor, Enchantments.FEATHER_FALLING, 5);
            enchant(armor, Enchantments.DEPTH_STRIDER, 3);
            enchant(armor, Enchantments.SOUL_SPEED, 3);
        } else if (armor.is(Items.NETHERITE_LEGGINGS)) {
            enchant(armor, Enchantments.SWIFT_SNEAK, 3);
        }
        return armor;
    }

    private void addPotions(List<ItemStack> rewards, Holder<Potion> potion, int count) {
        for (int i = 0; i < count; i++) {
            rewards.add(PotionContents.createItemStack(Items.POTION, potion));
        }
    }

    private void addFullStacks(List<ItemStack> rewards, Item item, int stacks) {
        for (int i = 0; i < stacks; i++) {
            rewards.add(new ItemStack(item, 64));
        }
    }

    /**
     * Enchants in place and returns the same stack, for chaining.
     */
    private ItemStack enchanted(ItemStack stack, ResourceKey<Enchantment> enchantment, int level) {
        enchant(stack, enchantment, level);
        return stack;
    }

    private void enchant(ItemStack stack, ResourceKey<Enchantment> enchantment, int level) {
        // Looks the enchantment up in the server registry; an enchantment that is missing, or a
        // client level, leaves the stack unchanged.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(enchantment)
                .ifPresent(holder -> stack.enchant(holder, level));
    }

    private void notifyPlayers(ServerLevel level, int kills, boolean finalDeath) {
        for (ServerPlayer player : level.players()) {
            // Only players within 128 blocks are notified. On the final death, titles fade in over
            // 10 ticks, stay 80 and fade out over 30.
            if (player.distanceToSqr(this) > 128.0D * 128.0D) {
                continue;
            }
            if (finalDeath) {
                player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 80, 30));
                player.connection.send(new ClientboundSetTitleTextPacket(Component.translatable("text.hollowsteve.final_title")));
                player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable("text.hollowsteve.final_subtitle")));
                level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HOLLOW_FINAL_DEATH, player.getSoundSource(), 1.35F, 0.62F);
                level.playSound(null, player.getX(), player.getY(), player.getZ(), ModSounds.HOLLOW_HEARTBEAT, player.getSoundSource(), 1.0F, 0.42F);
            }
            HollowSteveNotifications.deathProgress(player, kills, finalDeath);
        }
    }

    private void celebrateFinalDeath(ServerLevel level) {
        // Four wide particle bursts around the body, spread by the given x, y and z offsets.
        level.sendParticles(ParticleTypes.SOUL, getX(), getY(0.9D), getZ(), 180, 1.4D, 2.2D, 1.4D, 0.18D);
        level.sendParticles(ParticleTypes.PORTAL, getX(), getY(0.9D), getZ(), 90, 1.0D, 1.6D, 1.0D, 0.35D);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY(0.8D), getZ(), 110, 1.2D, 1.8D, 1.2D, 0.16D);
        level.sendParticles(ParticleTypes.END_ROD, getX(), getY(1.4D), getZ(), 70, 1.0D, 1.4D, 1.0D, 0.08D);
        playSound(ModSounds.HOLLOW_FINAL_DEATH, 1.5F, 0.55F);
        playSound(ModSounds.HOLLOW_LOW_GROWL, 1.2F, 0.32F);
    }

    private void awardFinalAdvancement(ServerLevel level) {
        // Skipped when disabled or when no advancement with that id is loaded. Otherwise every
        // online player on the server gets it, in any dimension.
        if (!HollowSteveConfig.get().endgame.finalAdvancementEnabled) {
            return;
        }
        AdvancementHolder advancement = level.getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("hollowsteve", "final_hollow"));
        if (advancement == null) {
            return;
        }
        for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
            player.getAdvancements().award(advancement, "final");
        }
    }

    /**
     * Entities lacking the attribute are skipped silently.
     */
    private void setAttributeBase(Holder<Attribute> attribute, double value) {
        if (getAttribute(attribute) != null) {
            getAttribute(attribute).setBaseValue(value);
        }
    }

    /**
     * Particles are centred at mid-height and spread 0.55 sideways and 1.15 vertically; nothing
     * happens on the client.
     */
    public void spawnParticles(ParticleOptions particle, int count, double speed) {
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(particle, getX(), getY(0.5D), getZ(), count, 0.55D, 1.15D, 0.55D, speed);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // From phase 8 a growl has a 1-in-3 chance first. Below phase 8 the chances are breath
        // 25%, whisper 15% (0.75 × 0.2) and ambient 60%.
        if (phase.phase() >= 8 && getRandom().nextInt(3) == 0) {
            return ModSounds.HOLLOW_LOW_GROWL;
        }
        if (getRandom().nextInt(4) == 0) {
            return ModSounds.HOLLOW_BREATH;
        }
        return getRandom().nextInt(5) == 0 ? ModSounds.HOLLOW_WHISPER : ModSounds.HOLLOW_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModSounds.HOLLOW_HURT;
    }

    /**
     * Returns no sound, because die() plays its own death sounds.
     */
    @Override
    protected SoundEvent getDeathSound() {
        return null;
    }

    @Override
    public boolean shouldDropExperience() {
        return true;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    /**
     * Air never drops, so the entity cannot drown.
     */
    @Override
    protected int decreaseAirSupply(int currentAir) {
        return getMaxAirSupply();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Transitions between clips blend over 4 ticks. The default branch covers idle and any
        // unknown value.
        controllers.add(new AnimationController<>(this, BASE_CONTROLLER, 4, state -> {
            return switch (getEntityData().get(ANIMATION_STATE)) {
                case ANIM_WALK -> state.setAndContinue(WALK);
                case ANIM_CHASE -> state.setAndContinue(CHASE);
                case ANIM_STARE -> state.setAndContinue(STARE);
                case ANIM_ATTACK -> state.setAndContinue(ATTACK);
                case ANIM_HURT -> state.setAndContinue(HURT);
                case ANIM_SPAWN -> state.setAndContinue(SPAWN);
                case ANIM_VANISH -> state.setAndContinue(VANISH);
                case ANIM_DEATH -> state.setAndContinue(DEATH);
                case ANIM_FINAL_DEATH -> state.setAndContinue(FINAL_DEATH);
                case ANIM_SWIM -> state.setAndContinue(SWIM);
                case ANIM_JUMP -> state.setAndContinue(JUMP);
                default -> state.setAndContinue(IDLE);
            };
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void remove(RemovalReason reason) {
        // The claim is released only for removals that destroy the entity, not for unloading or
        // changing dimension, so an unloaded boss keeps its encounter.
        bossEvent.removeAllPlayers();
        if (!apparition && reason.shouldDestroy() && level() instanceof ServerLevel level) {
            HollowSteveWorldState.get(level).releaseEncounter(getUUID());
        }
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag output) {
        super.addAdditionalSaveData(output);
        // Cooldowns, aggro scores and apparition timers are not written, so they restart from zero
        // after loading.
        output.putInt("HollowPhase", phase.phase());
        output.putBoolean("DeathCounted", deathCounted);
        output.putBoolean("FinalDeathAnimation", finalDeathAnimation);
        output.putBoolean("PhaseLocked", phaseLocked);
        output.putBoolean("Apparition", apparition);
        output.putInt("RemovalVanishTicks", removalVanishTicks);
        output.putInt("EncounterPlayers", encounterPlayers);
        output.putInt("TargetMemoryTicks", targetMemoryTicks);
        output.putInt("FinalStage", finalStage);
        output.putLong("EncounterEpoch", encounterEpoch);
        // A missing hunt target is stored as an empty string; the last target position is stored
        // only when the flag is true.
        output.putString("HuntTarget", huntTargetId == null ? "" : huntTargetId.toString());
        output.putBoolean("HasLastTarget", lastKnownTargetPosition != null);
        if (lastKnownTargetPosition != null) {
            output.putDouble("LastTargetX", lastKnownTargetPosition.x);
            output.putDouble("LastTargetY", lastKnownTargetPosition.y);
            output.putDouble("LastTargetZ", lastKnownTargetPosition.z);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag input) {
        super.readAdditionalSaveData(input);
        // The saved phase number, clamped to 1..10, is turned back into a kill count by
        // subtracting one. A missing tag reads as 0 and gives kill count 0.
        applyPhase(HollowStevePhase.fromKillCount(Math.clamp(input.getInt("HollowPhase"), 1, 10) - 1), false);
        deathCounted = input.getBoolean("DeathCounted");
        finalDeathAnimation = input.getBoolean("FinalDeathAnimation");
        phaseLocked = input.getBoolean("PhaseLocked");
        apparition = input.getBoolean("Apparition");
        encounterPlayers = Math.clamp(input.getInt("EncounterPlayers"), 1, 100);
        // Applied a second time once the saved player count is known, so scaling matches it. No
        // heal, so the loaded health stands.
        applyPhase(phase, false);
        targetMemoryTicks = Math.max(0, input.getInt("TargetMemoryTicks"));
        finalStage = Math.clamp(input.getInt("FinalStage"), 0, 3);
        // A missing tag reads as 0, not −1, so such an entity is checked against epoch 0.
        encounterEpoch = input.getLong("EncounterEpoch");
        try {
            String targetId = input.getString("HuntTarget");
            // A blank or malformed UUID leaves no hunt target.
            huntTargetId = targetId.isBlank() ? null : UUID.fromString(targetId);
        } catch (IllegalArgumentException ignored) {
            huntTargetId = null;
        }
        if (finalStage > 0) {
            applyFinalStageSpeed();
        }
        if (input.getBoolean("HasLastTarget")) {
            lastKnownTargetPosition = new Vec3(
                    input.getDouble("LastTargetX"),
                    input.getDouble("LastTargetY"),
                    input.getDouble("LastTargetZ")
            );
        }
        // A saved fade resumes frozen and invulnerable in the vanish pose, and is capped at 19
        // ticks.
        removalVanishTicks = Math.clamp(input.getInt("RemovalVanishTicks"), 0, 19);
        if (removalVanishTicks > 0) {
            setNoAi(true);
            setInvulnerable(true);
            setAnimationState(ANIM_VANISH);
        }
    }
}
