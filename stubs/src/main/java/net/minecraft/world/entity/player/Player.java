// Stand-in for Minecraft's Player: a living entity with a profile, an inventory and a game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public java.util.UUID getUUID() {
        return gameProfile.getId();
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Creative and spectator players take no damage but the void's. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only the out_of_world type gets through here, whereas Minecraft lets every damage type
        // tagged as bypassing invulnerability, such as the kill command's, hurt creative players.
        if ((isCreative() || isSpectator()) && !source.type().equals("out_of_world")) {
            return false;
        }
        return super.hurt(source, amount);
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);

    /**
     * Only the sleeping position is cleared here; Minecraft also resets the pose and sleep
     * counter.
     */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        setSleepingPos(null);
    }

    /** A player's own client plays the sounds it makes, so the server sends them to everyone else. */
    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level().playSound(this, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }
}
