// Stand-in for Minecraft 1.21.1 (not the real game): what clicking a chat part does.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public enum Action { RUN_COMMAND }

    public String getValue() { return value; }
}
