// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and where its answers go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Vec2 rotation;
    private final Entity entity;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Vec2 rotation, Entity entity) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.rotation = rotation;
        this.entity = entity;
    }

    /** A player's commands run where they stand, facing where they look. */
    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player.getServer(), player.serverLevel(), player.position(),
                new Vec2(player.getXRot(), player.getYRot()), player);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vec2 getRotation() {
        return rotation;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * broadcastToAdmins is ignored: only this source's answer is printed, while the game also
     * tells ops when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        answer(message.get());
    }

    /**
     * Printed like a success, where the game shows failures in red.
     */
    public void sendFailure(Component message) {
        answer(message);
    }

    private void answer(Component message) {
        Main.print(entity instanceof ServerPlayer player ? "chat " + player.getGameProfile().getName() : "console",
                message.getString());
    }
}
