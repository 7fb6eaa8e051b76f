// Stand-in for Minecraft's Attributes: the attributes the mod sets.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = create("max_health", 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = create("attack_damage", 2.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = create("movement_speed", 0.7);
    public static final Holder<Attribute> FOLLOW_RANGE = create("follow_range", 32.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = create("knockback_resistance", 0.0);
    public static final Holder<Attribute> ARMOR = create("armor", 0.0);

    private Attributes() {
    }

    private static Holder<Attribute> create(String name, double defaultValue) {
        // These holders are direct and unregistered; the game's attributes are registry
        // references.
        return Holder.direct(new Attribute("minecraft:" + name, defaultValue));
    }
}
