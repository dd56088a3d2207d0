// Stand-in for Minecraft 1.21.1 (not the real game): the slots a player wears or holds items in,
// with their index in the player's inventory (main hand: the selected hotbar slot).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(-1), OFFHAND(40), FEET(36), LEGS(37), CHEST(38), HEAD(39);

    private final int inventoryIndex;

    EquipmentSlot(int inventoryIndex) {
        this.inventoryIndex = inventoryIndex;
    }

    public int getIndex() { return inventoryIndex; }
}
