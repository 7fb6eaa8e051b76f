// Stand-in for Minecraft's Fluid: a kind of fluid.
package net.minecraft.world.level.material;

public final class Fluid {
    private final String id;

    Fluid(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
