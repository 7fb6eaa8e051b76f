/*
 * Client-only entry point that subscribes to the mod event bus and, when entity renderers are
 * registered, binds the hollow steve entity type to HollowSteveRenderer, which is constructed from
 * each renderer context.
 */
package net.cyledor.hollowsteve;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.cyledor.hollowsteve.client.renderer.HollowSteveRenderer;
import net.cyledor.hollowsteve.registry.ModEntities;

@Mod(value = HollowSteveMod.MOD_ID, dist = Dist.CLIENT)
public final class HollowSteveClient {
    public HollowSteveClient(IEventBus modBus) {
        modBus.addListener(this::registerRenderers);
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.HOLLOW_STEVE.get(), HollowSteveRenderer::new);
    }
}
