// Stand-in for Minecraft 1.21.1 (not the real game): the player at this client, who sees its chat.
package net.minecraft.client.player;

import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private final UUID uuid;
    private final String name;
    private final BiConsumer<String, Component> chat;

    public LocalPlayer(UUID uuid, String name, BiConsumer<String, Component> chat) {
        this.uuid = uuid;
        this.name = name;
        this.chat = chat;
    }

    public UUID getUUID() { return uuid; }

    /** Shows a message in the chat, or above the hot bar when actionBar is set. */
    public void displayClientMessage(Component message, boolean actionBar) {
        chat.accept(actionBar ? name + " (action bar)" : name, message);
    }
}
