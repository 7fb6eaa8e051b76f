// Stand-in for Minecraft's ChatFormatting: text colours and styles, kept but not drawn.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED,
    WHITE,
    BOLD
}
