// Stand-in for Minecraft 1.21.1's Player: a named player in a level; what it is shown is printed as
// "NAME chat: TEXT" or "NAME action bar: TEXT".
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player {
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory();
    private Level level;
    private BlockPos position = new BlockPos(0, 64, 0);

    public Player(String name, UUID uuid, Level level) {
        this.name = name;
        this.uuid = uuid;
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Level level() {
        return level;
    }

    public BlockPos blockPosition() {
        return position;
    }

    public void teleportTo(Level level, BlockPos position) {
        this.level = level;
        this.position = position;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The main hand is the first slot of the inventory. */
    public ItemStack getMainHandItem() {
        return inventory.items.get(0);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println(name + (actionBar ? " action bar: " : " chat: ") + message.getString());
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }
}
