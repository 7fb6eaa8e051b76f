// Stand-in for GeckoLib's GeoEntityRenderer: "draws" an animated entity as console lines: its model files, its animations, and its tilt while dying.
package software.bernie.geckolib.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.model.GeoModel;

public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    private final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    /** How far a dying entity tips over, in degrees, once its death has run its course. */
    protected float getDeathMaxRotation(T animatable) {
        return 90.0F;
    }

    /**
     * GeckoLib draws the model here; this stub only prints which files exist, what each controller
     * plays and the dying tilt.
     */
    @Override
    public void render(T entity) {
        String name = entity.getType() + " at " + String.format(Locale.ROOT, "%.1f %.1f %.1f", entity.getX(), entity.getY(), entity.getZ());
        ResourceLocation animations = model.getAnimationResource(entity);
        Map<String, Double> lengths = readAnimationLengths(animations);
        Main.print("show", name + ": geometry " + found(model.getModelResource(entity)) + ", texture "
                + found(model.getTextureResource(entity)) + ", animations " + (lengths != null ? "found" : "MISSING"));
        for (AnimationController<?> controller : entity.getAnimatableInstanceCache().getManager().getControllers()) {
            String playing = controller.process(entity.tickCount, lengths == null ? Map.of() : lengths);
            Main.print("show", name + ": controller " + controller.getName() + " plays " + playing);
            if (playing != null && (lengths == null || !lengths.containsKey(playing))) {
                Main.print("show", "warning: " + playing + " is not in " + animations);
            }
        }
        if (entity instanceof LivingEntity living && living.deathTime > 0) {
            // This uses whole ticks, without GeckoLib's partial tick. For example, deathTime 6
            // gives sqrt(5 / 20 * 1.6) ≈ 0.63, about 57 degrees, and from deathTime 14 the root
            // passes 1 and is held at full tilt.
            float progress = (float) Math.min(1.0, Math.sqrt(Math.max(0, living.deathTime - 1) / 20.0F * 1.6F));
            Main.print("show", name + ": dying, tilted " + progress * getDeathMaxRotation(entity) + " degrees");
        }
    }

    private static String found(ResourceLocation location) {
        return GeoEntityRenderer.class.getResource(path(location)) != null ? "found" : "MISSING";
    }

    private static String path(ResourceLocation location) {
        return "/assets/" + location.getNamespace() + "/" + location.getPath();
    }

    /** Each animation's length in ticks, or null when the file is missing. */
    private static Map<String, Double> readAnimationLengths(ResourceLocation location) {
        try (InputStream in = GeoEntityRenderer.class.getResourceAsStream(path(location))) {
            if (in == null) {
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<String, Double> lengths = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("animations").entrySet()) {
                JsonElement length = entry.getValue().getAsJsonObject().get("animation_length");
                // A missing animation_length counts as 0 ticks here, where GeckoLib works the
                // length out from the keyframes.
                lengths.put(entry.getKey(), length == null ? 0.0 : length.getAsDouble() * 20.0);
            }
            return lengths;
        } catch (IOException exception) {
            return null;
        }
    }
}
