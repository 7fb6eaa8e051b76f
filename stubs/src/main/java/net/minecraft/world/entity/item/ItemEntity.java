// Stand-in for Minecraft's ItemEntity: an item lying in the world, picked up by its owner or anyone.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;
    private UUID target;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(dx, dy, dz);
        this.item = stack;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower.getUUID();
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setNoPickUpDelay() {
        this.pickupDelay = 0;
    }

    /** Despawns 6000 ticks later than usual: 12000 ticks after this. */
    public void setExtendedLifetime() {
        this.age = -6000;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    /**
     * Any damage removes the item at once in this stub, whereas Minecraft's item entities subtract
     * the damage from 5 health and vanish only at zero, and some items ignore fire or explosions.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerable()) {
            return false;
        }
        discard();
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) {
            return;
        }
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (++age >= LIFETIME) {
            discard();
            return;
        }
        if (pickupDelay == 0) {
            for (var player : level().players()) {
                if (player instanceof ServerPlayer serverPlayer && tryPickup(serverPlayer)) {
                    return;
                }
            }
        }
    }

    /** The player it is meant for, or anyone if it is meant for nobody, takes what fits within 1.5 blocks (rounding aside). */
    private boolean tryPickup(ServerPlayer player) {
        // Minecraft picks items up when a player touches them, using the player's box widened by
        // one block sideways and half a block up and down, rather than this distance from the
        // item.
        if (!player.isAlive() || player.isSpectator() || target != null && !target.equals(player.getUUID())
                || distanceToSqr(player) > 1.5 * 1.5 + 1.0E-6) {
            return false;
        }
        ItemStack before = item.copy();
        player.getInventory().merge(item);
        if (item.getCount() == before.getCount()) {
            return false;
        }
        Main.print("item " + player.getGameProfile().getName(), "picked up " + before.copyWithCount(before.getCount() - item.getCount()));
        if (item.isEmpty()) {
            discard();
            return true;
        }
        return false;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Item", item.save());
        tag.putInt("PickupDelay", pickupDelay);
        tag.putInt("Age", age);
        tag.putString("Owner", target == null ? "" : target.toString());
        tag.putString("Thrower", thrower == null ? "" : thrower.toString());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = ItemStack.load(tag.getCompound("Item"));
        pickupDelay = tag.getInt("PickupDelay");
        age = tag.getInt("Age");
        target = tag.getString("Owner").isEmpty() ? null : UUID.fromString(tag.getString("Owner"));
        thrower = tag.getString("Thrower").isEmpty() ? null : UUID.fromString(tag.getString("Thrower"));
    }
}
