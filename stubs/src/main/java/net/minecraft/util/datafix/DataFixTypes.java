// Stand-in for Minecraft's DataFixTypes: which upgrader a save goes through; nothing is upgraded here.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_RANDOM_SEQUENCES
}
