// Stand-in for Minecraft's hunger bar.
package net.minecraft.world.food;

public class FoodData {
    public int getFoodLevel() { return 20; }
}
