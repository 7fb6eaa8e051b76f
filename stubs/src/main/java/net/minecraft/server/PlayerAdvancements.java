// Stand-in for Minecraft's PlayerAdvancements: the criteria one player has been awarded.
package net.minecraft.server;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Set<String> awarded = new HashSet<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    /** True, and printed, only the first time a criterion is awarded to this player. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion) || !awarded.add(advancement.id() + "/" + criterion)) {
            return false;
        }
        Main.print("advancement " + player.getGameProfile().getName(), advancement.id() + " (" + criterion + ")");
        return true;
    }
}
