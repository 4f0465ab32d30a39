/*
 * Enforces per-item placement limits for blocks and ties them to FTB Chunks claims when both the
 * FTB Chunks and FTB Teams mods are present. On server start it stores the server and has init
 * resolve those mods' API classes by reflection. If either mod is missing or a lookup fails, both
 * flags end up false and placements are checked only against the placing player's own limit. For a
 * limited block, onBlockPlace cancels placement outside claims and where the player is neither on
 * the claim's team nor an ally. Otherwise it charges the block to the claim team's owner, online
 * or through cached data when offline, or else to the player. Breaking a block asks
 * PlayerDataManager to remove its record, and showClaimInfo prints the same checks as a chat
 * report.
 */
package net.norsavan.limiteitens.integration.ftbchunks;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.norsavan.limiteitens.command.LimititensCommand;
import net.norsavan.limiteitens.config.LimiteConfig;
import net.norsavan.limiteitens.data.PlayerDataManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@EventBusSubscriber(modid = "limite_itens_norsavan")
public class FTBChunksIntegration {
    
    /**
     * Set by init from ModList and cleared when any reflection lookup fails; together they gate
     * every claim query through isFTBChunksAvailable.
     */
    private static boolean isFTBChunksLoaded = false;
    private static boolean isFTBTeamsLoaded = false;
    /**
     * Held only between ServerStartedEvent and ServerStoppedEvent; outside that window
     * getPlayerByUUID returns null.
     */
    private static MinecraftServer server;
    
    // Use reflection to avoid direct dependency
    private static Class<?> FTB_CHUNKS_API_CLASS = null;
    private static Class<?> FTB_TEAMS_API_CLASS = null;
    private static Class<?> CHUNK_DIM_POS_CLASS = null;
    /**
     * Resolved with a (ResourceKey, int, int) signature, matching the dimension key and chunk
     * coordinates that createChunkDimPos passes.
     */
    private static Constructor<?> CHUNK_DIM_POS_CONSTRUCTOR = null;
    /**
     * These class handles are never read afterwards, but loading them in init means a missing
     * class throws and disables the integration through init's catch.
     */
    private static Class<?> CLAIMED_CHUNK_CLASS = null;
    private static Class<?> CHUNK_TEAM_DATA_CLASS = null;
    private static Class<?> TEAM_CLASS = null;
    private static Class<?> TEAM_MANAGER_CLASS = null;
    
    /**
     * Besides running init here, onBlockPlace and showClaimInfo call init again whenever the
     * chunks flag is still false.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        server = event.getServer();
        init();
    }
    
    /**
     * With the reference cleared, getPlayerByUUID returns null, so every owner lookup after
     * shutdown goes down the offline path.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        server = null;
    }
    
    /**
     * Returns null when the server is not running or the player is not online; onBlockPlace uses
     * that null to choose the offline owner check.
     */
    public static ServerPlayer getPlayerByUUID(UUID uuid) {
        if (server != null) {
            return server.getPlayerList().getPlayer(uuid);
        }
        return null;
    }
    
    /**
     * Both mods must be loaded before any class is looked up. Every lookup sits in one try block,
     * so a single missing class or constructor clears both flags and makes isFTBChunksAvailable
     * false. Calling init again repeats the whole check from scratch.
     */
    public static void init() {
        isFTBChunksLoaded = ModList.get().isLoaded("ftbchunks");
        isFTBTeamsLoaded = ModList.get().isLoaded("ftbteams");
        
        if (isFTBChunksLoaded && isFTBTeamsLoaded) {
            try {
                // Get FTB Chunks classes
                FTB_CHUNKS_API_CLASS = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
                
                // Get FTB Teams classes
                FTB_TEAMS_API_CLASS = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI");
                
                // Get FTB Library, Chunks and Teams classes
                CHUNK_DIM_POS_CLASS = Class.forName("dev.ftb.mods.ftblibrary.math.ChunkDimPos");
                CLAIMED_CHUNK_CLASS = Class.forName("dev.ftb.mods.ftbchunks.api.ClaimedChunk");
                CHUNK_TEAM_DATA_CLASS = Class.forName("dev.ftb.mods.ftbchunks.api.ChunkTeamData");
                TEAM_CLASS = Class.forName("dev.ftb.mods.ftbteams.api.Team");
                TEAM_MANAGER_CLASS = Class.forName("dev.ftb.mods.ftbteams.api.TeamManager");
                
                // Get ChunkDimPos constructor
                CHUNK_DIM_POS_CONSTRUCTOR = CHUNK_DIM_POS_CLASS.getConstructor(
                    ResourceKey.class, int.class, int.class
                );
                
            } catch (Exception e) {
                // Both flags are cleared, not just one, because isFTBChunksAvailable needs both,
                // and a partial failure must read as no integration at all.
                isFTBChunksLoaded = false;
                isFTBTeamsLoaded = false;
            }
        }
    }
    
    public static boolean isFTBChunksAvailable() {
        return isFTBChunksLoaded && isFTBTeamsLoaded;
    }
    
    /**
     * Returns null when init has not resolved the constructor or construction throws; callers
     * treat that null as an unclaimed chunk or no owner.
     */
    private static Object createChunkDimPos(ServerPlayer player, BlockPos pos) {
        try {
            if (CHUNK_DIM_POS_CLASS == null || CHUNK_DIM_POS_CONSTRUCTOR == null) return null;
            
            // Convert block coordinates to chunk coordinates
            int chunkX = pos.getX() >> 4; // Divide by 16
            // Arithmetic shift rounds toward negative infinity, so block X=-1 maps to chunk -1 and
            // X=-17 to chunk -2, whereas integer division by 16 would give 0 and -1 and hit the
            // wrong claim.
            int chunkZ = pos.getZ() >> 4; // Divide by 16
            
            return CHUNK_DIM_POS_CONSTRUCTOR.newInstance(
                player.level().dimension(),
                chunkX,
                chunkZ
            );
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Walks the teams API object to its manager and asks for the team holding the player's UUID.
     * It returns null on an empty Optional or any reflection failure, and canPlayerBuild treats
     * that null as a denial.
     */
    private static Object getPlayerTeam(ServerPlayer player) {
        try {
            // FTBTeamsAPI.api()
            Method teamsApiMethod = FTB_TEAMS_API_CLASS.getMethod("api");
            Object ftbTeamsApi = teamsApiMethod.invoke(null);
            
            // getManager()
            Method getTeamsManagerMethod = ftbTeamsApi.getClass().getMethod("getManager");
            Object teamsManager = getTeamsManagerMethod.invoke(ftbTeamsApi);
            
            // getTeamForPlayerID(UUID)
            Method getTeamForPlayerIDMethod = TEAM_MANAGER_CLASS.getMethod("getTeamForPlayerID", UUID.class);
            Optional<?> optionalTeam = (Optional<?>) getTeamForPlayerIDMethod.invoke(teamsManager, player.getUUID());
            
            // A player with no team gets null here rather than an exception from Optional.get.
            if (!optionalTeam.isPresent()) return null;
            
            // Optional's get()
            return optionalTeam.get();
            
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Returns null when the call fails, which makes onBlockPlace skip the owner path and charge
     * the placing player instead.
     */
    private static UUID getTeamOwner(Object team) {
        try {
            Method getOwnerMethod = TEAM_CLASS.getMethod("getOwner");
            return (UUID) getOwnerMethod.invoke(team);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * True only when the claim manager returns a non-null claim for the block's chunk. Any
     * failure, including an unavailable integration, counts as unclaimed, and onBlockPlace turns
     * that into a cancelled placement.
     */
    public static boolean isChunkClaimed(ServerPlayer player, BlockPos pos) {
        if (!isFTBChunksAvailable()) return false;
        
        try {
            // FTBChunksAPI.api()
            Method apiMethod = FTB_CHUNKS_API_CLASS.getMethod("api");
            Object ftbChunksApi = apiMethod.invoke(null);
            
            // getManager()
            Method getManagerMethod = ftbChunksApi.getClass().getMethod("getManager");
            Object manager = getManagerMethod.invoke(ftbChunksApi);
            
            // Create ChunkDimPos
            Object chunkDimPos = createChunkDimPos(player, pos);
            if (chunkDimPos == null) return false;
            
            // manager.getChunk(chunkDimPos)
            Method getChunkMethod = manager.getClass().getMethod("getChunk", CHUNK_DIM_POS_CLASS);
            Object claimedChunk = getChunkMethod.invoke(manager, chunkDimPos);
            
            return claimedChunk != null;
            
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Same manager and chunk lookup as isChunkClaimed, followed by the claim's team data and then
     * its team. It returns null when the integration is off, the chunk is unclaimed or any step
     * throws.
     */
    private static Object getChunkOwnerTeam(ServerPlayer player, BlockPos pos) {
        if (!isFTBChunksAvailable()) return null;
        
        try {
            // FTBChunksAPI.api()
            Method apiMethod = FTB_CHUNKS_API_CLASS.getMethod("api");
            Object ftbChunksApi = apiMethod.invoke(null);
            
            // getManager()
            Method getManagerMethod = ftbChunksApi.getClass().getMethod("getManager");
            Object manager = getManagerMethod.invoke(ftbChunksApi);
            
            // Create ChunkDimPos
            Object chunkDimPos = createChunkDimPos(player, pos);
            if (chunkDimPos == null) return null;
            
            // manager.getChunk(chunkDimPos)
            Method getChunkMethod = manager.getClass().getMethod("getChunk", CHUNK_DIM_POS_CLASS);
            Object claimedChunk = getChunkMethod.invoke(manager, chunkDimPos);
            if (claimedChunk == null) return null;
            
            // claimedChunk.getTeamData()
            Method getTeamDataMethod = claimedChunk.getClass().getMethod("getTeamData");
            Object chunkTeamData = getTeamDataMethod.invoke(claimedChunk);
            
            // chunkTeamData.getTeam()
            Method getTeamMethod = chunkTeamData.getClass().getMethod("getTeam");
            return getTeamMethod.invoke(chunkTeamData);
            
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Without the integration everything is allowed. With it, the result is false unless the
     * player's team ID equals the claim team's ID, or the claim's team data reports the player's
     * UUID as an ally. For example, a player on team A placing in team B's claim gets true only if
     * B's data lists them as an ally. A missing team or any exception gives false.
     */
    public static boolean canPlayerBuild(ServerPlayer player, BlockPos pos) {
        if (!isFTBChunksAvailable()) return true; // If no mod, allow everything
        
        try {
            // Get player's team
            Object playerTeam = getPlayerTeam(player);
            if (playerTeam == null) return false;
            
            // Get chunk owner team
            Object chunkOwnerTeam = getChunkOwnerTeam(player, pos);
            if (chunkOwnerTeam == null) return false;
            
            // Get team IDs
            Method getTeamIdMethod = TEAM_CLASS.getMethod("getId");
            Object playerTeamId = getTeamIdMethod.invoke(playerTeam);
            Object chunkTeamId = getTeamIdMethod.invoke(chunkOwnerTeam);
            
            // If same team, can build
            if (playerTeamId.equals(chunkTeamId)) return true;
            
            // Check if player has ally permission using FTB Chunks API
            // Get FTB Chunks API again
            Method apiMethod = FTB_CHUNKS_API_CLASS.getMethod("api");
            Object ftbChunksApi = apiMethod.invoke(null);
            Method getManagerMethod = ftbChunksApi.getClass().getMethod("getManager");
            Object manager = getManagerMethod.invoke(ftbChunksApi);
            
            // Get the chunk and its team data
            Object chunkDimPos = createChunkDimPos(player, pos);
            Method getChunkMethod = manager.getClass().getMethod("getChunk", CHUNK_DIM_POS_CLASS);
            Object claimedChunk = getChunkMethod.invoke(manager, chunkDimPos);
            
            Method getTeamDataMethod = claimedChunk.getClass().getMethod("getTeamData");
            Object chunkTeamData = getTeamDataMethod.invoke(claimedChunk);
            
            // Check if player is ally using isAlly method
            Method isAllyMethod = chunkTeamData.getClass().getMethod("isAlly", UUID.class);
            boolean isAlly = (Boolean) isAllyMethod.invoke(chunkTeamData, player.getUUID());
            
            return isAlly;
            
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * The checks run in this order: is the item limited, has the player bypass, is the integration
     * available, is the chunk claimed, may the player build, and then whose count the block is
     * charged to. Blocks without a configured limit are never cancelled here.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only server-side players are handled, so placements by other entities are neither
        // counted nor cancelled.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        // Blocks with no item form give an empty stack and are ignored, since no limit can be
        // keyed to them.
        ItemStack stack = new ItemStack(event.getPlacedBlock().getBlock().asItem());
        if (stack.isEmpty()) return;
        
        // The ID is rebuilt from the namespace and path of the item's registry key so it can be
        // matched against LimiteConfig.
        ResourceLocation itemId = ResourceLocation.fromNamespaceAndPath(
                stack.getItemHolder().unwrapKey().get().location().getNamespace(),
                stack.getItemHolder().unwrapKey().get().location().getPath()
        );
        
        if (!LimiteConfig.hasLimit(itemId)) return;
        
        // A player with bypass on is neither counted nor cancelled, as in LimititensCommand.checkItemLimit
        if (LimititensCommand.hasBypass(player.getUUID())) return;
        
        // Reinitialize if necessary
        if (!isFTBChunksLoaded) {
            // While the mod is absent the flag stays false, so this init runs on every limited
            // placement in that case.
            init();
        }
        
        // Check if FTB Chunks is available
        if (!isFTBChunksAvailable()) {
            // If mod not available, apply normal limit for the player
            checkPlayerLimit(player, itemId, event);
            // Returning here keeps the claim checks below from running without the integration.
            return;
        }
        
        // Check if chunk is claimed
        boolean chunkClaimed = isChunkClaimed(player, event.getPos());
        
        // Limited blocks are refused outright in unclaimed chunks: one action-bar line and three
        // chat lines explain why.
        if (!chunkClaimed) {
            event.setCanceled(true);
            player.displayClientMessage(Component.literal("§c✖ Unprotected area!"), true);
            player.displayClientMessage(Component.literal("§7You can only place limited items"), false);
            player.displayClientMessage(Component.literal("§7inside protected claims."), false);
            player.displayClientMessage(Component.literal("§eUse §6/ftbchunks claims §eto protect."), false);
            return;
        }
        
        // Check if player can build here
        boolean canPlace = canPlayerBuild(player, event.getPos());
        
        // The chunk is claimed but the player is neither on its team nor an ally, so the placement
        // is cancelled before any count is touched.
        if (!canPlace) {
            event.setCanceled(true);
            player.displayClientMessage(Component.literal("§c✖ No permission!"), true);
            player.displayClientMessage(Component.literal("§7You can only place limited items"), false);
            player.displayClientMessage(Component.literal("§7inside your own claims or as an ally."), false);
            return;
        }
        
        // If mod loaded and chunk claimed, check claim owner's limit
        try {
            // Finds the claim team a second time to decide whose count is charged. When the team
            // owner is another player, the block goes against the owner's limit; in every other
            // case it goes against the placing player's limit.
            Object chunkOwnerTeam = getChunkOwnerTeam(player, event.getPos());
            if (chunkOwnerTeam != null) {
                UUID teamOwnerUUID = getTeamOwner(chunkOwnerTeam);
                if (teamOwnerUUID != null) {
                    // A placing player who owns the claim team falls through to checkPlayerLimit,
                    // their own limit.
                    boolean isOwner = teamOwnerUUID.equals(player.getUUID());
                    
                    if (!isOwner) {
                        // Block belongs to another player, check owner's limit
                        ServerPlayer ownerPlayer = getPlayerByUUID(teamOwnerUUID);
                        
                        // An owner who is online is checked against their full total limit; an
                        // offline owner is checked only against the global limit.
                        if (ownerPlayer != null) {
                            // Owner online
                            checkOwnerLimit(ownerPlayer, player, itemId, event);
                        } else {
                            // Owner offline
                            PlayerDataManager.getPlayerData(ownerPlayer);
                            
                            // Check limit offline
                            checkOwnerLimitOffline(teamOwnerUUID, player, itemId, event);
                        }
                        // Returning here stops the placing player's own limit from also being
                        // applied to a block charged to the owner.
                        return;
                    }
                }
            }
            
            // Otherwise apply normal limit for the player
            checkPlayerLimit(player, itemId, event);
            
        } catch (Exception e) {
            // In case of error, apply normal limit
            checkPlayerLimit(player, itemId, event);
        }
    }
    
    /**
     * A limit of -1 means unlimited, and the block is registered to the owner. Otherwise,
     * placement is cancelled once the owner's count reaches the limit. For example, with a limit
     * of 3, an owner count of 3 cancels, while a count of 2 registers the block and brings the
     * count to 3.
     */
    private static void checkOwnerLimit(ServerPlayer ownerPlayer, ServerPlayer placingPlayer, 
                                        ResourceLocation itemId, BlockEvent.EntityPlaceEvent event) {
        int limit = PlayerDataManager.getTotalLimit(ownerPlayer, itemId);
        
        if (limit == -1) {
            // No limit for this item, register in owner's name
            registerBlockForOwner(ownerPlayer, placingPlayer, event.getPos(), itemId);
            return;
        }
        
        // Count blocks of this item placed by the owner
        int blocks = PlayerDataManager.countPlayerBlocks(ownerPlayer, itemId);
        
        // Uses >= because the count does not yet include the block being placed.
        if (blocks >= limit) {
            event.setCanceled(true);
            placingPlayer.displayClientMessage(Component.literal(
                "§c✖ Claim owner's limit reached! Maximum: " + limit), true);
            placingPlayer.displayClientMessage(Component.literal(
                "§7This block would count towards " + ownerPlayer.getName().getString() + "'s limit"), false);
        } else {
            // Register in owner's name
            registerBlockForOwner(ownerPlayer, placingPlayer, event.getPos(), itemId);
        }
    }
    
    /**
     * Reads the owner's cached data by UUID. With no cache entry the block is registered without
     * any check; otherwise placements with the same item ID are counted against the global limit.
     */
    private static void checkOwnerLimitOffline(UUID ownerUUID, ServerPlayer placingPlayer,
                                               ResourceLocation itemId, BlockEvent.EntityPlaceEvent event) {
        PlayerDataManager.PlayerData ownerData = PlayerDataManager.getPlayerDataCache().get(ownerUUID);
        
        // Without cached data there is no count to compare, so the placement is allowed and
        // recorded under the owner.
        if (ownerData == null) {
            // No cached data for the owner, register the block anyway
            registerBlockForOwnerOffline(ownerUUID, placingPlayer, event.getPos(), itemId);
            return;
        }
        
        // Count blocks of this item
        int blocks = (int) ownerData.placedBlocks.stream()
                .filter(placement -> placement.itemId.equals(itemId))
                .count();
        
        // Only the global limit applies while the owner is offline
        int limit = LimiteConfig.getGlobalLimits().getOrDefault(itemId, -1);
        
        // The block is allowed when there is no global limit (-1) or the count is below it. For
        // example, with a global limit of 5, a cached count of 4 registers the block and a count
        // of 5 cancels it.
        if (limit == -1 || blocks < limit) {
            registerBlockForOwnerOffline(ownerUUID, placingPlayer, event.getPos(), itemId);
        } else {
            event.setCanceled(true);
            placingPlayer.displayClientMessage(Component.literal(
                "§c✖ Claim owner's limit reached!"), true);
        }
    }
    
    /**
     * Records the block under the owner's UUID, using the placing player's dimension and position,
     * and tells the placing player whose count it went to.
     */
    private static void registerBlockForOwner(ServerPlayer ownerPlayer, ServerPlayer placingPlayer,
                                             BlockPos pos, ResourceLocation itemId) {
        // Get dimension from the placing player's level
        ResourceLocation dimension = placingPlayer.level().dimension().location();
        
        // The placing player is passed along with the owner's UUID, so the record can tell the
        // owner apart from whoever placed the block.
        PlayerDataManager.addPlacedBlockForOwner(ownerPlayer.getUUID(), placingPlayer, pos, itemId, dimension);
        
        // Feedback for the placing player
        if (!ownerPlayer.getUUID().equals(placingPlayer.getUUID())) {
            // These messages appear only when someone other than the owner placed the block.
            placingPlayer.displayClientMessage(Component.literal(
                "§a✓ Block placed in " + ownerPlayer.getName().getString() + "'s claim"), false);
            placingPlayer.displayClientMessage(Component.literal(
                "§7This block will count towards " + ownerPlayer.getName().getString() + "'s limit"), false);
        }
    }
    
    /**
     * Offline counterpart of registerBlockForOwner that needs only the owner's UUID. It always
     * shows an owner-offline note to the placing player.
     */
    private static void registerBlockForOwnerOffline(UUID ownerUUID, ServerPlayer placingPlayer,
                                                     BlockPos pos, ResourceLocation itemId) {
        // Get dimension from the placing player's level
        ResourceLocation dimension = placingPlayer.level().dimension().location();
        
        // Registered under the owner, whose cached count checkOwnerLimitOffline reads
        PlayerDataManager.addPlacedBlockForOwner(ownerUUID, placingPlayer, pos, itemId, dimension);
        
        // This note appears even when nothing was cached for the owner.
        placingPlayer.displayClientMessage(Component.literal(
            "§a✓ Block placed (owner offline)"), false);
    }
    
    /**
     * Applies the player's own total limit, where -1 means unlimited. For example, with a limit of
     * 2 and 1 block already placed, the block is registered; with 2 blocks placed, it is
     * cancelled.
     */
    private static void checkPlayerLimit(ServerPlayer player, ResourceLocation itemId, BlockEvent.EntityPlaceEvent event) {
        int limit = PlayerDataManager.getTotalLimit(player, itemId);
        
        if (limit == -1) {
            // No limit, register normally
            PlayerDataManager.addPlacedBlock(player, event.getPos(), itemId, player.level().dimension().location());
            return;
        }
        
        // The count is taken before this block is added, which is why the check below uses >=.
        int blocks = PlayerDataManager.countPlayerBlocks(player, itemId);
        
        if (blocks >= limit) {
            event.setCanceled(true);
            player.displayClientMessage(Component.literal(
                    String.format("§c✖ Limit reached! Maximum: %d", limit)), true);
        } else {
            PlayerDataManager.addPlacedBlock(player, event.getPos(), itemId, player.level().dimension().location());
        }
    }

    /**
     * Asks PlayerDataManager to remove the record at the broken position in the breaking player's
     * dimension; breaks that no server player causes are ignored.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            ResourceLocation dimension = player.level().dimension().location();
            PlayerDataManager.removePlacedBlock(player, event.getPos(), dimension);
        }
    }
    
    /**
     * Prints whether each mod is installed and, when the integration is available, the chunk's
     * claim state. For a claimed chunk it adds build permission, owner team name and ID, and
     * whether the player owns the team. Position, chunk and dimension follow. Any reflection error
     * prints an error line, and the closing line is always sent.
     */
    public static void showClaimInfo(ServerPlayer player) {
        if (!isFTBChunksLoaded) init();
        
        BlockPos pos = player.blockPosition();
        
        player.sendSystemMessage(Component.literal("§6=== FTB CHUNKS INFO ==="));
        player.sendSystemMessage(Component.literal("§7Mod installed: " + 
                (isFTBChunksLoaded ? "§aYES" : "§cNO")));
        player.sendSystemMessage(Component.literal("§7FTB Teams installed: " + 
                (isFTBTeamsLoaded ? "§aYES" : "§cNO")));
        
        // Without the integration only the two install lines and the closing line are shown.
        if (isFTBChunksAvailable()) {
            try {
                boolean isClaimed = isChunkClaimed(player, pos);
                player.sendSystemMessage(Component.literal("§7Chunk claimed: " + 
                        (isClaimed ? "§aYES" : "§cNO")));
                
                if (isClaimed) {
                    boolean canBuild = canPlayerBuild(player, pos);
                    player.sendSystemMessage(Component.literal("§7Can build here: " + 
                            (canBuild ? "§aYES" : "§cNO")));
                    
                    Object chunkOwnerTeam = getChunkOwnerTeam(player, pos);
                    if (chunkOwnerTeam != null) {
                        // Get team ID and name
                        Method getTeamIdMethod = TEAM_CLASS.getMethod("getId");
                        Object teamId = getTeamIdMethod.invoke(chunkOwnerTeam);
                        
                        Method getNameMethod = TEAM_CLASS.getMethod("getName");
                        Object teamName = getNameMethod.invoke(chunkOwnerTeam);
                        
                        // The team name object is concatenated through its string form.
                        player.sendSystemMessage(Component.literal("§7Owner team: §e" + teamName));
                        player.sendSystemMessage(Component.literal("§7Team ID: §7" + teamId));
                        
                        // Check if player is owner of the claim
                        UUID teamOwnerUUID = getTeamOwner(chunkOwnerTeam);
                        if (teamOwnerUUID != null) {
                            boolean isOwner = teamOwnerUUID.equals(player.getUUID());
                            player.sendSystemMessage(Component.literal("§7You are owner: " + 
                                    (isOwner ? "§aYES" : "§cNO")));
                        }
                    }
                }
                
                // Position, chunk and dimension are printed whether or not the chunk is claimed,
                // but only while the integration is available.
                player.sendSystemMessage(Component.literal("§7Position: X=" + pos.getX() + 
                        " Z=" + pos.getZ()));
                // Uses the same shift as createChunkDimPos, so the coordinates shown match the
                // chunk the claim lookup used.
                player.sendSystemMessage(Component.literal("§7Chunk: " + 
                        (pos.getX() >> 4) + ", " + (pos.getZ() >> 4)));
                player.sendSystemMessage(Component.literal("§7Dimension: " + 
                        player.level().dimension().location()));
                
            } catch (Exception e) {
                player.sendSystemMessage(Component.literal("§cError getting information"));
            }
        }
        
        // Sent outside the availability check and the try block, so every report ends with this
        // line.
        player.sendSystemMessage(Component.literal("§6======================="));
    }
}
