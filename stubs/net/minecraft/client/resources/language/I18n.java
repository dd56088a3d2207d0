// Stand-in for Minecraft 1.21.1 (not the real game): the client's translation look-up.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {}

    public static String get(String key) {
        return Language.getInstance().getOrDefault(key);
    }
}
