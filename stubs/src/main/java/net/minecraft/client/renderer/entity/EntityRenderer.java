// Stand-in for Minecraft's EntityRenderer: draws an entity, here as lines on the console.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract void render(T entity);
}
