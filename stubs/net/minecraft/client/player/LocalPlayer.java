// Stand-in for Minecraft's client player: its state is plain fields that the console host sets.
package net.minecraft.client.player;

import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.food.FoodData;

public class LocalPlayer {
    private final Component name;
    private final FoodData foodData = new FoodData();
    private final Inventory inventory = new Inventory();
    public final ClientPacketListener connection = new ClientPacketListener();
    public float health = 20;
    public BlockPos position = new BlockPos(0, 64, 0);

    public LocalPlayer(Component name) { this.name = name; }

    public boolean isAlive() { return health > 0; }
    public float getHealth() { return health; }
    public float getMaxHealth() { return 20; }
    public BlockPos blockPosition() { return position; }
    public Component getName() { return name; }
    public FoodData getFoodData() { return foodData; }
    public Inventory getInventory() { return inventory; }

    /** Shows the message in the chat, which is the host's console. */
    public void sendSystemMessage(Component message) { Main.chat(message); }
}
