// Stand-in for Minecraft's WalkAnimationState: how fast the legs swing, from how far the entity moved.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;

    public float speed() {
        return speed;
    }

    /** Eases toward the new speed, so the swing winds down over a few ticks after stopping. */
    public void update(float target) {
        speed += (Math.min(target, 1.0F) - speed) * 0.4F;
    }
}
