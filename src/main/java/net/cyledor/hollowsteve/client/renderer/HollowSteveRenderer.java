/*
 * Draws the entity through GeckoLib with its own HollowSteveModel and returns zero as the death
 * rotation, so a dying instance does not tip over sideways.
 */
package net.cyledor.hollowsteve.client.renderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.cyledor.hollowsteve.client.model.HollowSteveModel;
import net.cyledor.hollowsteve.entity.HollowSteveEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class HollowSteveRenderer extends GeoEntityRenderer<HollowSteveEntity> {
    public HollowSteveRenderer(EntityRendererProvider.Context context) {
        super(context, new HollowSteveModel());
    }

    @Override
    protected float getDeathMaxRotation(HollowSteveEntity animatable) {
        return 0.0F;
    }
}
