// Stand-in for Minecraft's biome.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Biome {
    /** The holder of the vanilla biome of that name, such as "dark_forest". */
    public static Holder<Biome> named(String name) {
        return new Holder<>(new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", "worldgen/biome"),
                Identifier.fromNamespaceAndPath("minecraft", name)));
    }
}
