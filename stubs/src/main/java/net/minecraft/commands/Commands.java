// Stand-in for Minecraft's Commands: the server's command dispatcher and the tree builders commands use.
package net.minecraft.commands;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Vanilla's /gamerule, for the true/false rules the mod reads: ops and the console only. */
    public Commands() {
        // Gated on op status instead of the game's permission level 2.
        LiteralArgumentBuilder<CommandSourceStack> gamerule = literal("gamerule").requires(source ->
                !(source.getEntity() instanceof ServerPlayer player) || source.getServer().getPlayerList().isOp(player.getGameProfile()));
        // Only these two rules can be set here, and none queried; the game's /gamerule covers
        // every rule.
        for (GameRules.Key<GameRules.BooleanValue> rule : List.of(GameRules.RULE_MOBGRIEFING, GameRules.RULE_DOMOBSPAWNING)) {
            LiteralArgumentBuilder<CommandSourceStack> node = literal(rule.getId());
            for (boolean value : new boolean[] {true, false}) {
                node.then(literal(String.valueOf(value)).executes(context -> {
                    context.getSource().getServer().getGameRules().set(rule.getId(), value);
                    context.getSource().sendSuccess(() -> Component.literal("Gamerule " + rule.getId() + " is now set to: " + value), true);
                    return 1;
                }));
            }
            gamerule.then(node);
        }
        dispatcher.register(gamerule);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs "/command ..." for the source; a syntax error is printed, as a client shows it in red. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException exception) {
            // Printed as an error, not sent to the source as the game does.
            Main.print("error", exception.getMessage());
        }
    }
}
