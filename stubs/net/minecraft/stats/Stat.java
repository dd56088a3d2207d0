// Stand-in for Minecraft 1.21.1 (not the real game): one statistic, such as "blocks of stone mined".
package net.minecraft.stats;

import java.text.NumberFormat;
import java.util.Locale;

public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() { return type; }

    public T getValue() { return value; }

    /** The number as the game's default formatter shows it, e.g. 12,345. */
    public String format(int amount) {
        return NumberFormat.getIntegerInstance(Locale.US).format(amount);
    }
}
