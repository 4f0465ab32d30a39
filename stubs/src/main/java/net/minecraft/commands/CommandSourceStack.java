// Stand-in for Minecraft 1.21.1's CommandSourceStack: who runs a command, a player or the console
// (level 4); the console's replies are printed as "console: TEXT".
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /**
     * broadcastToAdmins is ignored; Minecraft also relays the message to other ops when it is
     * true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        show(message.get());
    }

    /**
     * Shown as is, where Minecraft colours failures red.
     */
    public void sendFailure(Component message) {
        show(message);
    }

    private void show(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println("console: " + message.getString());
        }
    }
}
