// Stand-in for Minecraft's chat text.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    Style getStyle();
    List<Component> getSiblings();
    /** This part's own text, without its siblings. */
    String text();

    /** The whole text: this part's, then each sibling's. */
    default String getString() {
        StringBuilder sb = new StringBuilder(text());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }
}
