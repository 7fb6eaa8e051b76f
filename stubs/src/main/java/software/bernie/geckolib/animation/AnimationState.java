// Stand-in for GeckoLib's AnimationState: what a controller's handler chooses for this frame.
package software.bernie.geckolib.animation;

public class AnimationState<T> {
    private RawAnimation animation;

    public PlayState setAndContinue(RawAnimation animation) {
        this.animation = animation;
        return PlayState.CONTINUE;
    }

    public RawAnimation getAnimation() {
        return animation;
    }
}
