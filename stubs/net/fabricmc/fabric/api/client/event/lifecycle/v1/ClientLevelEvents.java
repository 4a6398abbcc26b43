// Stand-in for Fabric API's client world events.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientLevelEvents {
    public static final Event<AfterLevelChange> AFTER_CLIENT_LEVEL_CHANGE = new Event<>(listeners ->
            (client, level) -> listeners.forEach(l -> l.afterLevelChange(client, level)));

    public interface AfterLevelChange {
        void afterLevelChange(Minecraft client, ClientLevel level);
    }
}
