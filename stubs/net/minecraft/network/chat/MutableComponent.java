// Stand-in for Minecraft 1.21.1 (not the real game): a chat text that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getContents() {
        if (literal != null) return literal;
        // The lang file's text with each %s replaced by the next argument; a key with no text shows as itself.
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        // Only plain %s is filled here; the game also accepts numbered %1$s and escaped %%.
        for (int i = 0; i < pattern.length(); i++) {
            if (pattern.startsWith("%s", i) && next < args.length) {
                Object a = args[next++];
                sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
                i++;
            } else {
                sb.append(pattern.charAt(i));
            }
        }
        return sb.toString();
    }

    @Override
    public Style getStyle() { return style; }

    @Override
    public List<Component> getSiblings() { return siblings; }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(literal, key, args);
        c.style = style;
        // Siblings are copied deeply here; the game's copy only copies the list, sharing the
        // sibling objects.
        siblings.forEach(s -> c.siblings.add(s.copy()));
        return c;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }
}
