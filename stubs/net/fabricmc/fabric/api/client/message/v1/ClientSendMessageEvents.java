// Stand-in for Fabric API's outgoing chat events.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    /** The message is sent only when every listener allows it; the first false cancels it. */
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners ->
            message -> listeners.stream().allMatch(l -> l.allowSendChatMessage(message)));

    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }
}
