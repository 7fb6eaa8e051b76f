// Stand-in for GeckoLib's AnimatableManager: an animatable's controllers.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final List<AnimationController<?>> controllers = new ArrayList<>();

    public AnimatableManager(T animatable) {
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    /**
     * GeckoLib keys controllers by name, so a repeated name replaces the earlier one; this list
     * keeps both.
     */
    public List<AnimationController<?>> getControllers() {
        return Collections.unmodifiableList(controllers);
    }

    public static final class ControllerRegistrar {
        private final List<AnimationController<?>> controllers;

        private ControllerRegistrar(List<AnimationController<?>> controllers) {
            this.controllers = controllers;
        }

        public ControllerRegistrar add(AnimationController<?>... added) {
            Collections.addAll(controllers, added);
            return this;
        }
    }
}
