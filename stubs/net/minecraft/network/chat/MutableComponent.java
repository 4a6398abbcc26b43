// Stand-in for Minecraft's chat text that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    /**
     * Only literal text is held here; vanilla components can also carry translatable and other
     * contents.
     */
    MutableComponent(String text) { this.text = text; }

    @Override public String text() { return text; }
    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent withStyle(UnaryOperator<Style> change) { style = change.apply(style); return this; }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
}
