/*
 * Tells GeckoLib where to find the geometry, texture and animation data for the hollow steve
 * entity. Each getter ignores the entity passed in and returns one fixed resource location in the
 * mod's namespace, so every instance shares the same model, skin and animations.
 */
package net.cyledor.hollowsteve.client.model;

import net.minecraft.resources.ResourceLocation;
import net.cyledor.hollowsteve.HollowSteveMod;
import net.cyledor.hollowsteve.entity.HollowSteveEntity;

import software.bernie.geckolib.model.GeoModel;

public class HollowSteveModel extends GeoModel<HollowSteveEntity> {
    /**
     * These paths are relative to the mod's asset namespace, so they resolve under
     * assets/hollowsteve/.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            HollowSteveMod.MOD_ID, "geo/hollowsteve.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            HollowSteveMod.MOD_ID, "textures/entity/hollowsteve.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            HollowSteveMod.MOD_ID, "animations/hollowsteve.animation.json");

    @Override
    public ResourceLocation getModelResource(HollowSteveEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(HollowSteveEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(HollowSteveEntity animatable) {
        return ANIMATION;
    }
}
