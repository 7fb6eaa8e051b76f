// Stand-in for Minecraft's Attribute: a named number that entities carry, such as max health.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id, double defaultValue) {
}
