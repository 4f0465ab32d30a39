// Stand-in for Minecraft 1.21.1's EntityArgument: only player(), the name of one online player.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument {
    public static ArgumentType<String> player() {
        // Selectors such as @p, or a UUID, fail to parse here, unlike Minecraft's player argument.
        return StringArgumentType.word();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getServer().getPlayerList()
                .getPlayerByName(StringArgumentType.getString(context, name));
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }
}
