// Stand-in for Minecraft's SimpleParticleType: a particle named by its id alone.
package net.minecraft.core.particles;

public record SimpleParticleType(String id) implements ParticleOptions {
}
