// Stand-in for Minecraft's ServerPlayer: a logged-in player; what they notice is printed on the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a player would be sent, such as chat, action bar text, effects and deaths, is printed on
 * the console instead.
 */
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final PlayerAdvancements advancements;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        this.advancements = new PlayerAdvancements(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public GameType getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    private String name() {
        return getGameProfile().getName();
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Main.print((actionBar ? "actionbar " : "chat ") + name(), message.getString());
    }

    @Override
    protected void onEffectAdded(MobEffectInstance effect) {
        Main.print("effect " + name(), effect.toString());
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        Entity killer = source.getEntity();
        Main.print("chat " + name(), name() + " died" + (killer != null ? ", killed by " + killer.getName().getString() : " (" + source.type() + ")"));
    }

    /** A dead player comes back at the spawn, in the overworld, with full health and no effects. */
    @Override
    protected void tickDeath() {
        // The game respawns a dead player only when their client asks, and builds a new player
        // object. Here the same object is revived at once.
        stopSleepInBed(true, false);
        removeAllEffects();
        setDeltaMovement(0.0, 0.0, 0.0);
        server.movePlayer(this, server.overworld(), 0.5, 64.0, 0.5);
        reviveWithFullHealth();
        Main.print("chat " + name(), name() + " respawned at the spawn");
    }

    @Override
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        getSleepingPos().ifPresent(this::freeBed);
        super.stopSleepInBed(wakeImmediately, updateLevelForSleepingPlayers);
    }

    private void freeBed(BlockPos pos) {
        BlockState bed = level().getBlockState(pos);
        if (bed.hasProperty(BedBlock.OCCUPIED)) {
            level().setBlockAndUpdate(pos, bed.setValue(BedBlock.OCCUPIED, false));
        }
    }

    /** Lies down in the bed at pos and marks it occupied. */
    public void startSleepInBed(BlockPos pos) {
        level().setBlockAndUpdate(pos, level().getBlockState(pos).setValue(BedBlock.OCCUPIED, true));
        setSleepingPos(pos);
        setPos(pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5);
    }
}
