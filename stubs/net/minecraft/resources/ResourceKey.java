// Stand-in for Minecraft's registry key.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier location) {
    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
