// Stand-in for Minecraft's Entity: position, rotation, motion with block collision, riding, removal and saving.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Every entity here gets the motion of a simple mob: it falls, collides with blocks as whole
 * cubes, and follows its vehicle at a fixed offset. The game leaves such motion to living
 * entities.
 */
public abstract class Entity {
    private static final double EPSILON = 1.0E-7;

    private final EntityType<?> type;
    private Level level;
    protected final RandomSource random;
    private UUID uuid;
    private final SynchedEntityData entityData;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean invulnerable;
    private boolean sprinting;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private int airSupply = 300;
    public int tickCount;
    public boolean horizontalCollision;
    public boolean minorHorizontalCollision;
    public boolean verticalCollision;
    public boolean hurtMarked;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Seeded from the level's random, so a run repeats exactly for the same input.
        this.random = RandomSource.create(level.getRandom().nextLong());
        this.uuid = new UUID(level.getRandom().nextLong(), level.getRandom().nextLong());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Component getName() {
        return Component.translatable(type.getDescriptionId());
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    // Position and rotation

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /** The height at a fraction of the entity's height, 0 at its feet and 1 at its top. */
    public double getY(double scale) {
        return y + type.getHeight() * scale;
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public double getEyeY() {
        return y + type.getEyeHeight();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.getHeight(), z + half);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /**
     * Returns the body yaw. The game's base Entity returns 0 here and leaves head rotation to
     * living entities.
     */
    public float getYHeadRot() {
        return yRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    /** Yaw 0 looks toward +z and 90 toward -x; pitch 90 looks straight down. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public double distanceToSqr(Vec3 point) {
        return distanceToSqr(point.x, point.y, point.z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // Motion

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public void push(double dx, double dy, double dz) {
        setDeltaMovement(deltaMovement.add(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    /**
     * Only the block at the feet is checked, not the fluid the whole box touches as in the game.
     */
    public boolean isInWater() {
        return level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    protected boolean isEyeInWater() {
        return level.getBlockState(BlockPos.containing(x, getEyeY(), z)).is(Blocks.WATER);
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /**
     * The game's base Entity has no gravity and only living entities use 0.08; here every entity
     * falls at 0.08.
     */
    protected double getDefaultGravity() {
        return 0.08;
    }

    public void tick() {
        // The game's base Entity.tick runs only baseTick; here every entity also travels on each
        // tick.
        baseTick();
        travel();
    }

    public void baseTick() {
        // Falling far below the world's floor ends an entity, as the void does.
        if (y < level.getMinBuildHeight() - 64) {
            onBelowWorld();
        }
    }

    protected void onBelowWorld() {
        discard();
    }

    /** Falls under gravity, moves by its motion, then slows by drag and ground friction. */
    protected void travel() {
        if (vehicle != null) {
            // A passenger sits 0.2 above its vehicle's feet whatever the vehicle, not at the
            // game's per-vehicle riding offset.
            setPos(vehicle.x, vehicle.y + 0.2, vehicle.z);
            return;
        }
        boolean water = isInWater();
        Vec3 motion = deltaMovement.add(0.0, -(water ? getDefaultGravity() / 4.0 : getDefaultGravity()), 0.0);
        Vec3 moved = move(motion);
        double horizontalDrag = water ? 0.8 : onGround ? 0.546 : 0.91;
        deltaMovement = new Vec3(moved.x * horizontalDrag, moved.y * (water ? 0.8 : 0.98), moved.z * horizontalDrag);
    }

    /** Moves along y, then x, then z, each stopping at the first block in the way; returns the motion kept. */
    public Vec3 move(Vec3 motion) {
        // Unlike the game, x always goes before z and there is no stepping up onto blocks. Any
        // block that blocks motion counts as a full cube, whatever its shape.
        AABB box = getBoundingBox();
        double dy = clip(box, 1, motion.y);
        box = box.move(0.0, dy, 0.0);
        double dx = clip(box, 0, motion.x);
        box = box.move(dx, 0.0, 0.0);
        double dz = clip(box, 2, motion.z);
        setPos(x + dx, y + dy, z + dz);
        verticalCollision = dy != motion.y;
        onGround = verticalCollision && motion.y < 0.0;
        horizontalCollision = dx != motion.x || dz != motion.z;
        // Always false here, whereas the game can set it on some blocked horizontal moves.
        minorHorizontalCollision = false;
        return new Vec3(dx == motion.x ? motion.x : 0.0, dy == motion.y ? motion.y : 0.0, dz == motion.z ? motion.z : 0.0);
    }

    private double clip(AABB box, int axis, double distance) {
        if (distance == 0.0) {
            return 0.0;
        }
        double min = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
        double max = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
        if (distance > 0.0) {
            int last = (int) Math.floor(max + distance - EPSILON);
            for (int cell = (int) Math.floor(max - EPSILON) + 1; cell <= last; cell++) {
                if (layerBlocks(box, axis, cell)) {
                    return cell - max;
                }
            }
        } else {
            int last = (int) Math.floor(min + distance);
            for (int cell = (int) Math.floor(min + EPSILON) - 1; cell >= last; cell--) {
                if (layerBlocks(box, axis, cell)) {
                    return cell + 1 - min;
                }
            }
        }
        return distance;
    }

    /** Whether a block that stops movement lies in the one-block layer at `cell` across the box. */
    private boolean layerBlocks(AABB box, int axis, int cell) {
        int x0 = axis == 0 ? cell : (int) Math.floor(box.minX + EPSILON);
        int x1 = axis == 0 ? cell : (int) Math.floor(box.maxX - EPSILON);
        int y0 = axis == 1 ? cell : (int) Math.floor(box.minY + EPSILON);
        int y1 = axis == 1 ? cell : (int) Math.floor(box.maxY - EPSILON);
        int z0 = axis == 2 ? cell : (int) Math.floor(box.minZ + EPSILON);
        int z1 = axis == 2 ? cell : (int) Math.floor(box.maxZ - EPSILON);
        for (int bx = x0; bx <= x1; bx++) {
            for (int by = y0; by <= y1; by++) {
                for (int bz = z0; bz <= z1; bz++) {
                    if (level.getBlockState(new BlockPos(bx, by, bz)).blocksMotion()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Damage and removal

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean fireImmune() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        if (removalReason != null) {
            return;
        }
        removalReason = reason;
        ejectPassengers();
        stopRiding();
        level.removeEntity(this, reason);
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    // Sound

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    // Riding

    public Entity getVehicle() {
        return vehicle;
    }

    protected boolean canRide(Entity vehicle) {
        return true;
    }

    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || !canRide(vehicle)) {
            return false;
        }
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        setPos(vehicle.x, vehicle.y + 0.2, vehicle.z);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.stopRiding();
        }
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return vehicle != null && vehicle == other.getVehicle();
    }

    // Dimensions and saving

    /** A new entity of the same type in the destination takes this one's saved data and place. */
    public Entity changeDimension(DimensionTransition transition) {
        ServerLevel destination = transition.newLevel();
        if (!(level instanceof ServerLevel) || isRemoved()) {
            return null;
        }
        Entity copy = type.create(destination);
        if (copy == null) {
            return null;
        }
        CompoundTag tag = new CompoundTag();
        saveWithoutId(tag);
        copy.load(tag);
        copy.moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        copy.setDeltaMovement(transition.speed());
        remove(RemovalReason.CHANGED_DIMENSION);
        destination.addDuplicateFreeEntity(copy, "changed dimension");
        transition.postDimensionTransition().onTransition(copy);
        return copy;
    }

    /**
     * Keys differ from the game's. Position, motion and rotation are stored as separate numbers
     * instead of Pos, Motion and Rotation lists, and the UUID is stored as a string rather than an
     * int array.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putDouble("MotionX", deltaMovement.x);
        tag.putDouble("MotionY", deltaMovement.y);
        tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putInt("Air", airSupply);
        tag.putString("UUID", uuid.toString());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        deltaMovement = new Vec3(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        yRot = tag.getFloat("Yaw");
        xRot = tag.getFloat("Pitch");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        airSupply = tag.getInt("Air");
        uuid = UUID.fromString(tag.getString("UUID"));
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getType().getId() + " at " + String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
