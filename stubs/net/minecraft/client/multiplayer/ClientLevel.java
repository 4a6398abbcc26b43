// Stand-in for Minecraft's client world: one biome everywhere.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class ClientLevel {
    public Holder<Biome> biome = Biome.named("plains");

    public Holder<Biome> getBiome(BlockPos pos) { return biome; }
}
