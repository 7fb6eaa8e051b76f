// Stand-in for GeckoLib's RawAnimation: animations to play in order, each once or looping.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animation) {
        stages.add(new Stage(animation, false));
        return this;
    }

    public RawAnimation thenLoop(String animation) {
        stages.add(new Stage(animation, true));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return stages;
    }

    /**
     * Only a loop flag here; GeckoLib stages carry a loop type and wait ticks instead.
     */
    public record Stage(String animationName, boolean loops) {
    }
}
