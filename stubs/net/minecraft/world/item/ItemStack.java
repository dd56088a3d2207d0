// Stand-in for Minecraft 1.21.1 (not the real game): a stack of items with its count and wear.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0, 0, 0);

    private final Item item;
    private final int count;
    private final int damage;
    private final int maxDamage;

    public ItemStack(Item item) {
        this(item, 1, 0, 0);
    }

    public ItemStack(Item item, int count, int damage, int maxDamage) {
        this.item = item;
        this.count = count;
        this.damage = damage;
        this.maxDamage = maxDamage;
    }

    public boolean isEmpty() { return item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public boolean isDamageableItem() { return maxDamage > 0; }

    public int getMaxDamage() { return maxDamage; }

    public int getDamageValue() { return damage; }

    /**
     * Always the item's translated name, whereas the game shows a custom name first when the stack
     * has one.
     */
    public Component getHoverName() { return Component.translatable(getItem().getDescriptionId()); }
}
