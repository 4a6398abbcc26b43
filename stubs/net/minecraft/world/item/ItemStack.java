// Stand-in for Minecraft's item stack: a named item and its count.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public record ItemStack(String name, int getCount) {
    public static final ItemStack EMPTY = new ItemStack("Air", 0);

    public boolean isEmpty() { return getCount <= 0; }
    public Component getHoverName() { return Component.literal(name); }
}
