/*
 * Registers the /limit command tree and the event handlers that expose and administer per-item
 * placement limits. Player subcommands (help, check, list) read global limits from LimiteConfig
 * and per-player totals and placement records from PlayerDataManager. Admin subcommands at
 * permission level 2 edit global limits, delete per-player JSON files, toggle bypass flags, and
 * create or edit groups, saving each change through LimiteConfig. Two static maps hold shared
 * runtime state: bypass flags keyed by player UUID, kept only in memory, and the permission nodes
 * built per group when permissions are gathered. Those group nodes check membership in the
 * GroupConfig members list captured at gather time, so the group-editing code keeps that same list
 * object alive. The break handler removes the broken position, tagged with the level's dimension,
 * from the breaking player's records.
 */
package net.norsavan.limiteitens.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.norsavan.limiteitens.config.LimiteConfig;
import net.norsavan.limiteitens.config.LimiteConfig.GroupConfig;
import net.norsavan.limiteitens.data.PlayerDataManager;
import net.norsavan.limiteitens.data.PlayerDataManager.BlockPlacement;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

@EventBusSubscriber
public class LimititensCommand {
    // Registry for group permissions
    private static final Map<String, PermissionNode<Boolean>> groupPermissions = new HashMap<>();
    
    // Bypass players - runtime state
    private static final Map<UUID, Boolean> bypassPlayers = new HashMap<>();
    
    // Read by the placement handler
    public static boolean hasBypass(UUID playerId) {
        // A player with no entry counts as not bypassed. The map is written only by
        // handleBypassCommand and never cleared here, so a flag stays until it is switched off or
        // the server restarts and the static map starts empty.
        return bypassPlayers.getOrDefault(playerId, false);
    }
    
    // Suggestions provider for common quantities
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_QUANTITIES = (context, builder) -> {
        // These are only hints. The quantity argument still accepts any integer from 1 up, and the
        // same provider is reused for group bonuses, where 0 is also accepted.
        builder.suggest("10");
        builder.suggest("50");
        builder.suggest("100");
        builder.suggest("200");
        builder.suggest("500");
        builder.suggest("1000");
        return builder.buildFuture();
    };
    
    // Suggestions for reset targets
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_RESET_TARGETS = (context, builder) -> {
        // The reset executor tests for this word, in any letter case, before it treats the text as
        // a player name.
        builder.suggest("global");
        try {
            // Online names are reached through the sender's server, so they are suggested only
            // when a player is typing. From the console getPlayerOrException throws, and the empty
            // catch leaves just global.
            ServerPlayer sender = context.getSource().getPlayerOrException();
            List<ServerPlayer> onlinePlayers = sender.server.getPlayerList().getPlayers();
            for (ServerPlayer player : onlinePlayers) {
                builder.suggest(player.getName().getString());
            }
        } catch (CommandSyntaxException e) {
        }
        return builder.buildFuture();
    };
    
    // Suggestions for bypass status
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_BYPASS_STATUS = (context, builder) -> {
        builder.suggest("on");
        builder.suggest("off");
        return builder.buildFuture();
    };
    
    // Suggestions for bypass players
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_BYPASS_TARGETS = (context, builder) -> {
        // Same lookup as the reset suggestions. From a non-player source the catch leaves no
        // suggestions at all, because nothing is added before the try.
        try {
            ServerPlayer sender = context.getSource().getPlayerOrException();
            List<ServerPlayer> onlinePlayers = sender.server.getPlayerList().getPlayers();
            for (ServerPlayer player : onlinePlayers) {
                builder.suggest(player.getName().getString());
            }
        } catch (CommandSyntaxException e) {
        }
        return builder.buildFuture();
    };
    
    // Suggestions for existing group names
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_GROUP_NAMES = (context, builder) -> {
        // Suggests the keys of the groups map, which are the exact, case-sensitive names that set,
        // add and remove look up.
        Map<String, GroupConfig> groups = LimiteConfig.getGroups();
        for (String groupName : groups.keySet()) {
            builder.suggest(groupName);
        }
        return builder.buildFuture();
    };
    
    // Helper to get ResourceLocation from ItemStack
    private static ResourceLocation getItemId(ItemStack stack) {
        // Empty stacks map to minecraft:air. Every caller here checks for an empty stack first, so
        // this branch only covers direct use.
        if (stack.isEmpty()) {
            return ResourceLocation.fromNamespaceAndPath("minecraft", "air");
        }
        // The namespace and path come from the item's registry key, so a stone stack gives
        // minecraft:stone. That is the form used as keys in the global-limit map and passed to
        // PlayerDataManager.
        return ResourceLocation.fromNamespaceAndPath(
            stack.getItemHolder().unwrapKey().get().location().getNamespace(),
            stack.getItemHolder().unwrapKey().get().location().getPath()
        );
    }
    
    /**
     * Runs when permission nodes are gathered and builds one boolean node per group that exists at
     * that moment, plus a bypass node. A group created later by /limit group create gets no node
     * from this class until the event fires again, because nodes are only built here.
     */
    @SubscribeEvent
    public static void registerPermissions(PermissionGatherEvent.Nodes event) {
        // Register permission nodes for each group
        for (GroupConfig group : LimiteConfig.getGroups().values()) {
            // The default resolver captures this GroupConfig object and checks its members list on
            // each query. Adding or removing a member therefore takes effect without
            // re-registering, as long as the list object stays the same.
            PermissionNode<Boolean> node = new PermissionNode<>(
                "limiteitens",
                group.permission,
                PermissionTypes.BOOLEAN,
                (player, uuid, context) -> group.members.contains(uuid)
            );
            // Keyed by group name, so a second group with the same name would replace the first
            // entry in this map.
            groupPermissions.put(group.name, node);
            event.addNodes(node);
        }
        
        // Permission node for bypass
        PermissionNode<Boolean> bypassNode = new PermissionNode<>(
            "limiteitens",
            "bypass",
            PermissionTypes.BOOLEAN,
            (player, uuid, context) -> bypassPlayers.getOrDefault(uuid, false)
        );
        // The bypass node's default reads the same in-memory map as hasBypass, so a permission
        // query for it follows /limit bypass toggles at once.
        event.addNodes(bypassNode);
    }
    
    /**
     * Builds the whole /limit tree in one register call. The root requires level 0 so any source
     * reaches help, check and list. Each admin branch adds its own level-2 requirement, which
     * rejects lower sources and keeps the branch out of their suggestions. Argument order defines
     * the syntax, for example /limit group create builders builders 25.
     */
    @SubscribeEvent
    public static void registerCommand(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        // Branches that end on a literal with only an executes print usage and return 1, so a bare
        // /limit setitem counts as a run rather than a syntax error.
        dispatcher.register(Commands.literal("limit")
            // === PLAYER COMMANDS - NO PERMISSION REQUIRED ===
            .requires(source -> source.hasPermission(0))
            .then(Commands.literal("help")
                .executes(LimititensCommand::showHelp)
            )
            .then(Commands.literal("check")
                .executes(LimititensCommand::checkLimitWithCoords)
            )
            .then(Commands.literal("list")
                .executes(LimititensCommand::listLimits)
            )
            
            // === ADMIN COMMANDS - OP LEVEL 2 ONLY ===
            
            // Command for setting GLOBAL limit via held item WITH COMMAND
            .then(Commands.literal("setitem")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    // The false broadcast flag keeps these usage lines from being echoed to other
                    // operators. Only state-changing commands pass true.
                    ctx.getSource().sendSuccess(() -> Component.literal("§eUsage: /limit setitem <quantity>"), false);
                    ctx.getSource().sendSuccess(() -> Component.literal("§7Hold an item and set the §bGLOBAL§7 limit"), false);
                    return 1;
                })
                .then(Commands.argument("quantity", IntegerArgumentType.integer(1))
                    .suggests(SUGGEST_QUANTITIES)
                    .executes(LimititensCommand::setGlobalLimitHand)
                )
            )
            
            // Command for removing GLOBAL limit via held item
            .then(Commands.literal("remove")
                .requires(source -> source.hasPermission(2))
                .executes(LimititensCommand::removeGlobalLimitHand)
            )
            
            // Command for resetting all player blocks
            .then(Commands.literal("reset")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal("§eUsage: /limit reset <player/global>"), false);
                    ctx.getSource().sendSuccess(() -> Component.literal("§7Examples: /limit reset global | /limit reset Player123"), false);
                    return 1;
                })
                .then(Commands.argument("target", StringArgumentType.string())
                    .suggests(SUGGEST_RESET_TARGETS)
                    .executes(ctx -> {
                        // StringArgumentType.string() accepts one word or a double-quoted phrase,
                        // so a name containing spaces has to be quoted.
                        String target = StringArgumentType.getString(ctx, "target");
                        // The global path never needs a player sender, so it also works from the
                        // console. The per-player path below does need one.
                        if (target.equalsIgnoreCase("global")) {
                            return resetAllPlayerBlocks(ctx);
                        } else {
                            ServerPlayer sender;
                            try {
                                // The target is found through the sender's server, which is why
                                // this branch requires a player and stops with 0 otherwise.
                                sender = ctx.getSource().getPlayerOrException();
                            } catch (CommandSyntaxException e) {
                                ctx.getSource().sendFailure(Component.literal("§cThis command must be executed by a player"));
                                return 0;
                            }
                            
                            // getPlayerByName only finds online players, so an offline player's
                            // file cannot be reset by name here.
                            ServerPlayer targetPlayer = sender.server.getPlayerList().getPlayerByName(target);
                            if (targetPlayer != null) {
                                // Clear player cache before removing
                                PlayerDataManager.clearPlayerDataCache(targetPlayer.getUUID());
                                
                                // The file is the target's UUID plus .json in the player-data
                                // directory, the same files resetAllPlayerBlocks picks by
                                // extension. The cache is cleared before the delete and
                                // getPlayerData is called after it, so the reload cannot read the
                                // file that is being removed.
                                Path playerFile = LimiteConfig.getPlayerDataDir().resolve(targetPlayer.getUUID().toString() + ".json");
                                // fileDeleted only chooses the message. A missing file still
                                // returns 1, since there was nothing to remove.
                                boolean fileDeleted = false;
                                
                                if (Files.exists(playerFile)) {
                                    try {
                                        // If deletion throws, the command returns 0 before the
                                        // reload and the success message. The cache entry has
                                        // already been cleared at that point.
                                        Files.delete(playerFile);
                                        fileDeleted = true;
                                    } catch (Exception e) {
                                        ctx.getSource().sendFailure(Component.literal("§cError removing player file"));
                                        return 0;
                                    }
                                }
                                
                                // Reload player data after the reset
                                PlayerDataManager.getPlayerData(targetPlayer);
                                
                                // Both outcomes are broadcast to operators (true), unlike the
                                // usage messages.
                                if (fileDeleted) {
                                    ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                                        "§aBlocks from §e%s §aremoved successfully! (Cache cleared)",
                                        targetPlayer.getName().getString()
                                    )), true);
                                } else {
                                    ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                                        "§aPlayer §e%s §ahas no registered blocks (Cache cleared)",
                                        targetPlayer.getName().getString()
                                    )), true);
                                }
                                return 1;
                            }
                            ctx.getSource().sendFailure(Component.literal(String.format("§cPlayer '%s' not found online!", target)));
                            return 0;
                        }
                    })
                )
            )
            
            // Bypass command with players
            .then(Commands.literal("bypass")
                .requires(source -> source.hasPermission(2))
                .executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal("§eUsage: /limit bypass <player> <on/off>"), false);
                    ctx.getSource().sendSuccess(() -> Component.literal("§7Examples: /limit bypass Player123 on"), false);
                    return 1;
                })
                .then(Commands.argument("player", StringArgumentType.string())
                    .suggests(SUGGEST_BYPASS_TARGETS)
                    .executes(ctx -> {
                        // With a name but no status, only the usage line for that name is shown
                        // and no flag changes.
                        String playerName = StringArgumentType.getString(ctx, "player");
                        ctx.getSource().sendSuccess(() -> Component.literal("§eUsage: /limit bypass " + playerName + " <on/off>"), false);
                        return 1;
                    })
                    .then(Commands.argument("status", StringArgumentType.word())
                        .suggests(SUGGEST_BYPASS_STATUS)
                        .executes(ctx -> {
                            // word() stops at the first space, unlike the quoted player argument,
                            // so the status is a single token such as on.
                            String playerName = StringArgumentType.getString(ctx, "player");
                            String status = StringArgumentType.getString(ctx, "status");
                            return handleBypassCommand(ctx, playerName, status);
                        })
                    )
                )
            )
            
            // Group management commands
            .then(Commands.literal("group")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("create")
                    .then(Commands.argument("name", StringArgumentType.string())
                        .then(Commands.argument("permission", StringArgumentType.string())
                            .then(Commands.argument("bonus", IntegerArgumentType.integer(0))
                                .suggests(SUGGEST_QUANTITIES)
                                .executes(LimititensCommand::createGroup)
                            )
                        )
                    )
                )
                .then(Commands.literal("set")
                    .executes(ctx -> {
                        // Only set prints usage when its name is missing. create has no executes
                        // until all three arguments are given, so an incomplete create is reported
                        // by the dispatcher as a syntax error.
                        ctx.getSource().sendSuccess(() -> Component.literal("§eUsage: /limit group set <group_name> <bonus>"), false);
                        return 1;
                    })
                    .then(Commands.argument("name", StringArgumentType.string())
                        .suggests(SUGGEST_GROUP_NAMES)
                        .executes(ctx -> {
                            // The name is echoed as typed, even if no such group exists. Existence
                            // is only checked once a bonus is supplied.
                            String groupName = StringArgumentType.getString(ctx, "name");
                            ctx.getSource().sendSuccess(() -> Component.literal("§eUsage: /limit group set " + groupName + " <bonus>"), false);
                            return 1;
                        })
                        .then(Commands.argument("bonus", IntegerArgumentType.integer(0))
                            .suggests(SUGGEST_QUANTITIES)
                            .executes(LimititensCommand::setGroupLimit)
                        )
                    )
                )
                .then(Commands.literal("add")
                    .then(Commands.argument("player", net.minecraft.commands.arguments.EntityArgument.player())
                        .then(Commands.argument("group", StringArgumentType.string())
                            .suggests(SUGGEST_GROUP_NAMES)
                            .executes(LimititensCommand::addToGroup)
                        )
                    )
                )
                .then(Commands.literal("remove")
                    .then(Commands.argument("player", net.minecraft.commands.arguments.EntityArgument.player())
                        .then(Commands.argument("group", StringArgumentType.string())
                            .suggests(SUGGEST_GROUP_NAMES)
                            .executes(LimititensCommand::removeFromGroup)
                        )
                    )
                )
                .then(Commands.literal("list")
                    .executes(LimititensCommand::listGroups)
                )
            )
        );
    }
    
    // Helper method to handle bypass with players
    private static int handleBypassCommand(CommandContext<CommandSourceStack> ctx, String playerName, String status) throws CommandSyntaxException {
        // Requires a player sender. From the console getPlayerOrException throws
        // CommandSyntaxException, which the dispatcher reports as a command error, so no flag is
        // set.
        ServerPlayer sender = ctx.getSource().getPlayerOrException();
        
        boolean statusBool;
        // Accepted words, in any case, are on, true and enable for true, and off, false and
        // disable for false. Anything else, such as yes, returns 0 before any player lookup.
        if (status.equalsIgnoreCase("on") || status.equalsIgnoreCase("true") || status.equalsIgnoreCase("enable")) {
            statusBool = true;
        } else if (status.equalsIgnoreCase("off") || status.equalsIgnoreCase("false") || status.equalsIgnoreCase("disable")) {
            statusBool = false;
        } else {
            ctx.getSource().sendFailure(Component.literal("§cInvalid status! Use: on/off"));
            return 0;
        }
        
        // The typed name is compared to the sender's own name ignoring case, so the sender cannot
        // set their own flag with this command.
        if (playerName.equalsIgnoreCase(sender.getName().getString())) {
            ctx.getSource().sendFailure(Component.literal("§cUse /limit bypass <other_player> <on/off>"));
            ctx.getSource().sendSuccess(() -> Component.literal("§7For yourself, bypass is not needed"), false);
            return 0;
        }
        
        // Only online players can be targeted. The flag is stored by UUID, so it follows the
        // player across renames and reconnects while the server runs.
        ServerPlayer target = sender.server.getPlayerList().getPlayerByName(playerName);
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal(String.format("§cPlayer '%s' not found online!", playerName)));
            return 0;
        }
        
        // Apply bypass to target player
        bypassPlayers.put(target.getUUID(), statusBool);
        
        // The target is told through displayClientMessage with false, which puts the text in chat
        // rather than on the action bar. The sender's confirmation is broadcast to operators.
        if (statusBool) {
            ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                "§aBypass §eENABLED §afor §e%s",
                target.getName().getString()
            )), true);
            target.displayClientMessage(Component.literal("§aBypass mode enabled! You can place blocks without limit."), false);
        } else {
            ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                "§aBypass §cDISABLED §afor §e%s",
                target.getName().getString()
            )), true);
            target.displayClientMessage(Component.literal("§cBypass mode disabled!"), false);
        }
        
        return 1;
    }
    
    // Method to show help menu
    private static int showHelp(CommandContext<CommandSourceStack> ctx) {
        try {
            // Help is sent straight to the player, not through the source, so a player is needed.
            // isOp uses the same level 2 as the admin branches, so the admin lines appear exactly
            // for sources that can run them.
            ServerPlayer player = ctx.getSource().getPlayerOrException();
            boolean isOp = ctx.getSource().hasPermission(2);
            
            player.sendSystemMessage(Component.literal("§6=== Limit System Commands ==="));
            
            // Player commands
            player.sendSystemMessage(Component.literal("§a[PLAYER] Available commands:"));
            player.sendSystemMessage(Component.literal("§e/limit help §7- Show this help menu"));
            player.sendSystemMessage(Component.literal("§e/limit check §7- Check limit for held item"));
            // Describes the sum that checkLimitWithCoords later splits back into global, personal
            // and group parts.
            player.sendSystemMessage(Component.literal("§7  §o(Shows: global + personal + group = total)"));
            player.sendSystemMessage(Component.literal("§e/limit list §7- List all global limits"));
            
            // Show restricted commands only for OPs
            if (isOp) {
                // Empty literals act as blank spacer lines between sections.
                player.sendSystemMessage(Component.literal(""));
                player.sendSystemMessage(Component.literal("§c[ADMIN] Limit configuration:"));
                player.sendSystemMessage(Component.literal("§e/limit setitem <quantity> §7- Set §bGLOBAL§7 limit for held item"));
                player.sendSystemMessage(Component.literal("§7  §o(Applies to ALL players)"));
                player.sendSystemMessage(Component.literal("§e/limit remove §7- Remove limit from held item"));
                
                player.sendSystemMessage(Component.literal(""));
                player.sendSystemMessage(Component.literal("§c[ADMIN] Player management:"));
                player.sendSystemMessage(Component.literal("§e/limit reset <player/global> §7- Reset player/all blocks"));
                player.sendSystemMessage(Component.literal("§e/limit bypass <player> <on/off> §7- Grant/revoke limit bypass"));
                
                player.sendSystemMessage(Component.literal(""));
                player.sendSystemMessage(Component.literal("§c[ADMIN] Group system:"));
                player.sendSystemMessage(Component.literal("§e/limit group create <name> <perm> <bonus> §7- Create new group"));
                player.sendSystemMessage(Component.literal("§e/limit group set <name> <bonus> §7- Set group limit bonus"));
                player.sendSystemMessage(Component.literal("§e/limit group add <player> <group> §7- Add player to group"));
                player.sendSystemMessage(Component.literal("§e/limit group remove <player> <group> §7- Remove player from group"));
                player.sendSystemMessage(Component.literal("§e/limit group list §7- List all groups"));
            }
            
            player.sendSystemMessage(Component.literal(""));
            player.sendSystemMessage(Component.literal("§6How limits work:"));
            player.sendSystemMessage(Component.literal("§7Total Limit = §bGlobal §7+ §aPersonal §7+ §6Group"));
            player.sendSystemMessage(Component.literal("§7- §bGlobal§7: Set with §e/limit setitem (admin)"));
            player.sendSystemMessage(Component.literal("§7- §aPersonal§7: Individual bonus per player"));
            player.sendSystemMessage(Component.literal("§7- §6Group§7: Bonus for group members"));
            player.sendSystemMessage(Component.literal("§6=================================="));
            
        } catch (CommandSyntaxException e) {
            // The console case is reported through sendSuccess, not sendFailure, and still returns
            // 1.
            ctx.getSource().sendSuccess(() -> Component.literal("§eThis command must be executed by a player"), false);
        }
        return 1;
    }
    
    // Method to set global limit via held item
    private static int setGlobalLimitHand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Needs a player for the held item. Only the main hand is read, so an item held in the off
        // hand is ignored.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ItemStack heldItem = player.getMainHandItem();
        
        if (heldItem.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("§cHold an item in your main hand!"));
            return 0;
        }
        
        ResourceLocation itemId = getItemId(heldItem);
        // The argument type enforces a minimum of 1, so a global limit of 0 cannot be set here.
        int limit = IntegerArgumentType.getInteger(ctx, "quantity");
        
        // Clear ALL player caches before updating global limit
        PlayerDataManager.clearAllPlayerDataCache();
        
        // Set global limit
        LimiteConfig.getGlobalLimits().put(itemId, limit);
        // The put replaces any earlier limit for this item, so setting 64 after 32 leaves 64. All
        // player caches were cleared before the change, and saving comes after the put so the
        // written limits include this item.
        LimiteConfig.saveGlobalLimits();
        
        // The display name is used only for the reply. The stored key is the registry id, so
        // renamed stacks of the same item share one limit.
        String itemName = heldItem.getDisplayName().getString();
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(
            "§aGlobal limit set: §e%s §f→ §b%d §7(cache cleared)", 
            itemName, limit
        )), true);
        
        return 1;
    }
    
    // Method to remove global limit via held item
    private static int removeGlobalLimitHand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Uses the main hand like setitem and needs a player for the same reason.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ItemStack heldItem = player.getMainHandItem();
        
        if (heldItem.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("§cHold an item in your main hand!"));
            return 0;
        }
        
        ResourceLocation itemId = getItemId(heldItem);
        
        // remove returns the previous value, so null means no limit existed. In that case nothing
        // is saved, purged from player files or cleared from the caches.
        if (LimiteConfig.getGlobalLimits().remove(itemId) != null) {
            // The order is save, then purge this item from every player file, then clear all
            // caches, so cached data loaded after the purge reflects the trimmed files.
            LimiteConfig.saveGlobalLimits();
            
            // Remove all blocks of this item from all player files
            PlayerDataManager.removeItemFromAllPlayerFiles(itemId);
            
            // Clear all caches
            PlayerDataManager.clearAllPlayerDataCache();
            
            String itemName = heldItem.getDisplayName().getString();
            ctx.getSource().sendSuccess(() -> Component.literal(
                "§aGlobal limit removed: §e" + itemName + " §a(ALL blocks of this item were removed from files!)"
            ), true);
            return 1;
        }
        
        ctx.getSource().sendFailure(Component.literal("§cNo limit found for this item"));
        return 0;
    }
    
    // === PLAYER DATA MANAGEMENT METHODS ===
    
    // Method to reset blocks of ALL players
    private static int resetAllPlayerBlocks(CommandContext<CommandSourceStack> ctx) {
        // Only .json files directly in the player-data directory are listed. listFiles returns
        // null when the path is not a readable directory, and that is treated like an empty
        // directory.
        Path playerDataDir = LimiteConfig.getPlayerDataDir();
        File[] playerFiles = playerDataDir.toFile().listFiles((dir, name) -> name.endsWith(".json"));
        
        if (playerFiles == null || playerFiles.length == 0) {
            ctx.getSource().sendSuccess(() -> Component.literal("§aNo players have registered blocks"), true);
            return 1;
        }
        
        // Only successful deletes are counted, and a failed delete is skipped without a message.
        // With 5 files where 1 cannot be deleted, the reply says 4.
        int deletedCount = 0;
        for (File file : playerFiles) {
            if (file.delete()) {
                deletedCount++;
            }
        }
        
        // Clear cache of all players after deleting all files
        PlayerDataManager.clearAllPlayerDataCache();
        
        // The lambda can only capture an effectively final local, and deletedCount changes inside
        // the loop, so its value is copied here first.
        int finalDeletedCount = deletedCount;
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(
            "§aBlocks from §e%d §aplayers removed successfully! (Cache cleared)",
            finalDeletedCount
        )), true);
        
        return 1;
    }
    
    // Method to reset blocks of a specific player
    private static int resetPlayerBlocks(CommandContext<CommandSourceStack> ctx, String playerName) throws CommandSyntaxException {
        // Resets one online player by name with the same steps as the inline reset branch. A
        // non-player sender makes getPlayerOrException throw instead of sending a message.
        ServerPlayer sender = ctx.getSource().getPlayerOrException();
        ServerPlayer targetPlayer = sender.server.getPlayerList().getPlayerByName(playerName);
        
        if (targetPlayer == null) {
            ctx.getSource().sendFailure(Component.literal(String.format("§cPlayer '%s' not found online!", playerName)));
            return 0;
        }
        
        // Clear specific player cache before removing
        PlayerDataManager.clearPlayerDataCache(targetPlayer.getUUID());
        
        // Same UUID.json path as the inline branch. Clearing the cache first and reloading after
        // the delete keeps the reload from reading the removed file.
        Path playerFile = LimiteConfig.getPlayerDataDir().resolve(targetPlayer.getUUID().toString() + ".json");
        boolean fileDeleted = false;
        
        if (Files.exists(playerFile)) {
            try {
                Files.delete(playerFile);
                fileDeleted = true;
            } catch (Exception e) {
                ctx.getSource().sendFailure(Component.literal("§cError removing player file"));
                return 0;
            }
        }
        
        // Reload player data after the reset
        PlayerDataManager.getPlayerData(targetPlayer);
        
        if (fileDeleted) {
            ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                "§aBlocks from §e%s §aremoved successfully! (Cache cleared)",
                targetPlayer.getName().getString()
            )), true);
        } else {
            ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                "§aPlayer §e%s §ahas no registered blocks (Cache cleared)",
                targetPlayer.getName().getString()
            )), true);
        }
        
        return 1;
    }
    
    // === GROUP MANAGEMENT METHODS ===
    
    // Method to set GROUP bonus
    private static int setGroupLimit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The group name must match a key exactly. The bonus argument accepts 0 or more.
        String groupName = StringArgumentType.getString(ctx, "name");
        int bonus = IntegerArgumentType.getInteger(ctx, "bonus");
        
        Map<String, GroupConfig> groups = LimiteConfig.getGroups();
        GroupConfig group = groups.get(groupName);
        
        if (group == null) {
            ctx.getSource().sendFailure(Component.literal("§cGroup not found!"));
            return 0;
        }
        
        // Create new group with updated bonus
        GroupConfig newGroup = new GroupConfig(group.name, group.permission, bonus);
        
        // Copy members from old group to new
        try {
            // The final members field is written through reflection. The new group keeps the same
            // list, so the permission node gathered for the old GroupConfig still sees its members.
            List<UUID> members = group.members;
            
            // getDeclaredField only finds a field declared on GroupConfig itself. If the lookup or
            // the set throws, the empty catch lets the new group be stored without the old members
            // list.
            Field newMembersField = newGroup.getClass().getDeclaredField("members");
            newMembersField.setAccessible(true);
            newMembersField.set(newGroup, members);
        } catch (Exception e) {
            // If members field doesn't exist or fails, just continue
        }
        
        // Replacing the value under the same key keeps the group's name and permission and changes
        // only the bonus. For example, set builders 25 leaves the permission as it was and makes
        // the bonus 25.
        groups.put(groupName, newGroup);
        LimiteConfig.saveGroups();
        
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(
            "§aGroup §e%s §abonus updated: §6+%d", 
            groupName, bonus
        )), true);
        
        return 1;
    }
    
    // Method to create group
    private static int createGroup(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // The permission text is stored as given. No node is built for it until permissions are
        // gathered again, because only registerPermissions creates nodes.
        String name = StringArgumentType.getString(ctx, "name");
        String permission = StringArgumentType.getString(ctx, "permission");
        int bonus = IntegerArgumentType.getInteger(ctx, "bonus");
        
        Map<String, GroupConfig> groups = LimiteConfig.getGroups();
        
        // Duplicate names are rejected by exact, case-sensitive key match, so Builders and
        // builders can both exist.
        if (groups.containsKey(name)) {
            ctx.getSource().sendFailure(Component.literal("§cGroup already exists!"));
            return 0;
        }
        
        GroupConfig group = new GroupConfig(name, permission, bonus);
        groups.put(name, group);
        // The new group starts with whatever members its constructor gives it. Members are added
        // afterwards with /limit group add.
        LimiteConfig.saveGroups();
        
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(
            "§aGroup §e%s §acreated with permission §b%s §aand bonus §6+%d", 
            name, permission, bonus
        )), true);
        
        return 1;
    }
    
    // Method to add player to group
    private static int addToGroup(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // EntityArgument.getPlayer resolves a name or selector to exactly one online player and
        // throws if none matches, so only online players can be added.
        ServerPlayer player = net.minecraft.commands.arguments.EntityArgument.getPlayer(ctx, "player");
        String groupName = StringArgumentType.getString(ctx, "group");
        
        Map<String, GroupConfig> groups = LimiteConfig.getGroups();
        GroupConfig group = groups.get(groupName);
        
        if (group == null) {
            ctx.getSource().sendFailure(Component.literal("§cGroup not found!"));
            return 0;
        }
        
        // Access members field
        try {
            // This is the group's live list, not a copy. Adding to it changes the group in place
            // before saveGroups persists it.
            List<UUID> members = group.members;
            
            // The contains check keeps a UUID from appearing twice, and saving happens only when
            // the list actually changed.
            if (!members.contains(player.getUUID())) {
                members.add(player.getUUID());
                LimiteConfig.saveGroups();
                
                String playerName = player.getName().getString();
                ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                    "§aPlayer §e%s §aadded to group §e%s", 
                    playerName, groupName
                )), true);
                
                return 1;
            } else {
                // This path falls through to the final return 0, the same result as the exception
                // path.
                ctx.getSource().sendFailure(Component.literal("§cPlayer already in this group"));
            }
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("§cError adding player to group"));
        }
        
        return 0;
    }
    
    // Method to remove player from group
    private static int removeFromGroup(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = net.minecraft.commands.arguments.EntityArgument.getPlayer(ctx, "player");
        String groupName = StringArgumentType.getString(ctx, "group");
        
        Map<String, GroupConfig> groups = LimiteConfig.getGroups();
        GroupConfig group = groups.get(groupName);
        
        if (group == null) {
            ctx.getSource().sendFailure(Component.literal("§cGroup not found!"));
            return 0;
        }
        
        // Access members field
        try {
            List<UUID> members = group.members;
            
            // This is remove(Object), since the argument is a UUID, not an index. It removes the
            // first equal element and returns false when the player was not a member.
            if (members.remove(player.getUUID())) {
                LimiteConfig.saveGroups();
                ctx.getSource().sendSuccess(() -> Component.literal("§aPlayer removed from group " + groupName), true);
                return 1;
            } else {
                ctx.getSource().sendFailure(Component.literal("§cPlayer not in this group"));
            }
        } catch (Exception e) {
            ctx.getSource().sendFailure(Component.literal("§cError removing player from group"));
        }
        
        return 0;
    }
    
    // Method to list groups
    private static int listGroups(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Lists every group with its permission, bonus and member count. Output order follows the
        // map's own iteration order.
        Map<String, GroupConfig> groups = LimiteConfig.getGroups();
        
        if (groups.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("§eNo groups created"), false);
            return 1;
        }
        
        ctx.getSource().sendSuccess(() -> Component.literal("§6Limit Groups:"), false);
        
        for (Map.Entry<String, GroupConfig> entry : groups.entrySet()) {
            String groupName = entry.getKey();
            GroupConfig group = entry.getValue();
            
            // Count members
            int memberCount = group.members.size();
            
            // The member count is the size of the stored list, which can include players who are
            // offline.
            String message = "§7- §e" + groupName + 
                           " §f(§b" + group.permission + "§f) → Bonus: §a+" + group.limitBonus + 
                           " §f| Members: §6" + memberCount;
            
            // message is a new local on each pass, so each lambda captures its own line.
            ctx.getSource().sendSuccess(() -> Component.literal(message), false);
        }
        
        return 1;
    }
    
    // List limits - No permission required
    private static int listLimits(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Open to any source because it reads only config and never needs a player.
        Map<ResourceLocation, Integer> limits = LimiteConfig.getGlobalLimits();
        
        if (limits.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal("§eNo global limits defined"), false);
            return 1;
        }
        
        int totalSize = limits.size();
        ctx.getSource().sendSuccess(() -> Component.literal("§6Global Limits (" + totalSize + " items):"), false);
        
        int count = 0;
        for (Map.Entry<ResourceLocation, Integer> entry : limits.entrySet()) {
            // count++ compares before it increments, so entries 0 to 49 are shown and the 51st
            // triggers the tail line. With 60 limits it prints 50 lines and "... and 10 more
            // items".
            if (count++ >= 50) {
                int remaining = limits.size() - 50;
                ctx.getSource().sendSuccess(() -> Component.literal("§7... and " + remaining + " more items"), false);
                break;
            }
            
            // An id not present in the item registry resolves to air, whose stack is empty, so the
            // raw id is shown in place of a display name.
            ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(entry.getKey()));
            String name = stack.isEmpty() ? entry.getKey().toString() : stack.getDisplayName().getString();
            int limitValue = entry.getValue();
            
            ctx.getSource().sendSuccess(() -> Component.literal(
                "§7- §e" + name + " §f→ §b" + limitValue
            ), false);
        }
        
        return 1;
    }
    
    // CHECK COMMAND - No permission required
    private static int checkLimitWithCoords(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Needs a player, because both the held item and the placement records belong to the
        // sender.
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ItemStack heldItem = player.getMainHandItem();
        
        if (heldItem.isEmpty()) {
            ctx.getSource().sendFailure(Component.literal("§cHold an item in your hand!"));
            return 0;
        }
        
        ResourceLocation itemId = getItemId(heldItem);
        // -1 means no limit applies to this item, the same sentinel checkItemLimit treats as
        // unlimited.
        int totalLimit = PlayerDataManager.getTotalLimit(player, itemId);
        
        if (totalLimit == -1) {
            ctx.getSource().sendFailure(Component.literal("§cNo limit defined for this item"));
            return 0;
        }
        
        int personalLimit = PlayerDataManager.getPersonalLimit(player, itemId);
        int globalLimit = LimiteConfig.getGlobalLimits().getOrDefault(itemId, 0);
        // The group bonus is not fetched. It is what remains of the total after the global and
        // personal parts, so total 80, global 50 and personal 10 give a group bonus of 20. The
        // global part defaults to 0 when the item has no global entry.
        int groupBonus = totalLimit - globalLimit - personalLimit;
        
        // The bypass flag is only displayed here. It does not change any of the numbers.
        boolean hasBypass = bypassPlayers.getOrDefault(player.getUUID(), false);
        // The count comes from the records kept for this player and item, so it can show more than
        // the total, for example after a limit was lowered.
        int blocksPlaced = PlayerDataManager.countPlayerBlocks(player, itemId);
        
        player.sendSystemMessage(Component.literal("§6=== LIMIT CHECK ==="));
        player.sendSystemMessage(Component.literal("§7- Item: §e" + heldItem.getDisplayName().getString()));
        player.sendSystemMessage(Component.literal("§7- Global limit: §b" + globalLimit));
        player.sendSystemMessage(Component.literal("§7- Personal limit: §a+" + personalLimit));
        player.sendSystemMessage(Component.literal("§7- Group bonus: §6+" + groupBonus));
        player.sendSystemMessage(Component.literal("§7- Total limit: §e" + totalLimit));
        player.sendSystemMessage(Component.literal("§7- Blocks placed: §a" + blocksPlaced + "§7/§e" + totalLimit));
        player.sendSystemMessage(Component.literal("§7- Bypass: " + (hasBypass ? "§aENABLED" : "§cDISABLED")));
        
        // Display blocks by dimension for player
        Map<ResourceLocation, List<BlockPlacement>> blocksByDimension = 
            PlayerDataManager.getBlocksByDimension(player, itemId);
        
        // Dimensions with no placements are absent from the map, so a player with no records gets
        // no per-dimension section.
        if (!blocksByDimension.isEmpty()) {
            player.sendSystemMessage(Component.literal("§7- Blocks by dimension:"));
            for (Map.Entry<ResourceLocation, List<BlockPlacement>> entry : blocksByDimension.entrySet()) {
                ResourceLocation dimension = entry.getKey();
                List<BlockPlacement> placements = entry.getValue();
                player.sendSystemMessage(Component.literal(String.format(
                    "§7  Dimension §e%s§7: §a%d §7blocks",
                    dimension.toString(),
                    placements.size()
                )));
                
                // Show up to 3 coordinates to avoid flooding the chat
                int coordCount = 0;
                for (BlockPlacement placement : placements) {
                    // The first three positions are printed, and the fourth triggers the remainder
                    // line. Seven placements show three coordinates and "... and 4 more blocks",
                    // while exactly three print no extra line.
                    if (coordCount++ < 3) {
                        player.sendSystemMessage(Component.literal(String.format(
                            "§7    - X: §a%d§7, Y: §a%d§7, Z: §a%d",
                            placement.pos.getX(),
                            placement.pos.getY(),
                            placement.pos.getZ()
                        )));
                    } else {
                        player.sendSystemMessage(Component.literal("§7    ... and " + (placements.size() - 3) + " more blocks"));
                        break;
                    }
                }
            }
        }
        
        player.sendSystemMessage(Component.literal("§6=================================="));
        return 1;
    }
    
    // === EVENT HANDLERS ===
    
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
    }
    
    /**
     * Runs for every break made by a player, limited or not. The broken position and the level's
     * dimension id go to removePlacedBlock, so identical coordinates in different dimensions can
     * be told apart.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Breaks without a player are skipped, so no record is touched for them.
        if (event.getPlayer() != null) {
            Player player = event.getPlayer();
            
            // Get current dimension
            ResourceLocation dimension;
            // The pattern binds serverLevel only when the level is a ServerLevel. Any other level
            // falls back to the overworld id.
            if (event.getLevel() instanceof ServerLevel serverLevel) {
                dimension = serverLevel.dimension().location();
            } else {
                // If not a ServerLevel, use overworld as fallback
                dimension = ResourceLocation.fromNamespaceAndPath("minecraft", "overworld");
            }
            
            PlayerDataManager.removePlacedBlock(player, event.getPos(), dimension);
        }
    }
    
    // Internal method to check limit
    private static boolean checkItemLimit(Player player, ItemStack stack) {
        // true means placement is allowed. A missing player or an empty stack allows it without
        // looking up any limit.
        if (player == null || stack.isEmpty()) return true;
        
        // Bypass is checked before any lookup, so bypassed players never reach the limit query or
        // the block count.
        if (bypassPlayers.getOrDefault(player.getUUID(), false)) {
            return true;
        }
        
        ResourceLocation itemId = getItemId(stack);
        int totalLimit = PlayerDataManager.getTotalLimit(player, itemId);
        
        // With no limit defined the placement is allowed and nothing is counted.
        if (totalLimit == -1) return true;
        
        int blocksPlaced = PlayerDataManager.countPlayerBlocks(player, itemId);
        
        // The count is taken before the new block is recorded, hence >=. With a total of 5, a
        // player who has placed 4 may place another, and at 5 the next is refused.
        if (blocksPlaced >= totalLimit) {
            // The true flag puts the message on the action bar instead of in chat.
            player.displayClientMessage(
                Component.literal(String.format(
                    "§cLimit reached! Maximum allowed: %d",
                    totalLimit
                )),
                true
            );
            return false;
        }
        
        return true;
    }
}
