// Stand-in for GeckoLib's AnimationController: asks its handler which animation to play and walks its stages.
package software.bernie.geckolib.animation;

import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> handler;
    private RawAnimation current;
    private double startTick;

    /** Blending over transitionTicks shows only on a real client, so it is not kept. */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    /**
     * Runs the handler at the given tick and returns the name of the animation playing, or null when it
     * stops. A new choice starts from its first stage; a stage played once gives way to the next after its
     * length in ticks, read from the animation file.
     */
    public String process(double tick, Map<String, Double> lengthsInTicks) {
        AnimationState<T> state = new AnimationState<>();
        if (handler.handle(state) == PlayState.STOP || state.getAnimation() == null) {
            current = null;
            return null;
        }
        if (state.getAnimation() != current) {
            current = state.getAnimation();
            startTick = tick;
        }
        double elapsed = tick - startTick;
        List<RawAnimation.Stage> stages = current.getAnimationStages();
        for (RawAnimation.Stage stage : stages) {
            double length = lengthsInTicks.getOrDefault(stage.animationName(), 0.0);
            if (stage.loops() || elapsed < length || stage == stages.get(stages.size() - 1)) {
                return stage.animationName();
            }
            elapsed -= length;
        }
        return null;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
