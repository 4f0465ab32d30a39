/*
 * Keeps, for each player UUID, a set of personal per-item limit offsets and a list of recorded
 * block placements, stored as one pretty-printed JSON file per UUID in the configured player data
 * directory and cached in a static map. Every read goes through getPlayerData, which loads the
 * file on the first access for that UUID; every change is written back to disk at once. Limit and
 * count queries combine the cached records with the global limits and group bonuses from
 * LimiteConfig. Clearing the cache, as done after a file-wide filter or a global limit change,
 * makes the next access reread the file from disk.
 */
package net.norsavan.limiteitens.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.norsavan.limiteitens.config.LimiteConfig;
import net.norsavan.limiteitens.integration.ftbchunks.ChunkBlockTracker;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlayerDataManager {

    /**
     * Mutable per-player state shared by reference between the cache and every caller of
     * getPlayerData; personalLimits maps an item to an amount added on top of the global limit.
     */
    public static class PlayerData {
        public final Map<ResourceLocation, Integer> personalLimits = new HashMap<>();
        public final List<BlockPlacement> placedBlocks = new ArrayList<>();
    }

    /**
     * One recorded placement; a placement is identified by position plus dimension when it is
     * removed, so the same position in two dimensions yields two distinct records.
     */
    public static class BlockPlacement {
        public final BlockPos pos;
        public final ResourceLocation itemId;
        public final ResourceLocation dimension;
        public final long timestamp;
        public boolean limitWasActive; // Rastreia se o limite estava ativo quando o bloco foi colocado

        public BlockPlacement(BlockPos pos, ResourceLocation itemId, ResourceLocation dimension) {
            this.pos = pos;
            this.itemId = itemId;
            this.dimension = dimension;
            this.timestamp = System.currentTimeMillis();
            // Computed once from the global limits at creation time: any configured value other
            // than -1, including 0, marks it true, and later config changes do not update it.
            this.limitWasActive = LimiteConfig.getGlobalLimits().getOrDefault(itemId, -1) != -1;
        }

        /**
         * Used only when loading from disk, so the stored timestamp and flag are kept instead of
         * being recomputed.
         */
        private BlockPlacement(BlockPos pos, ResourceLocation itemId, ResourceLocation dimension, long timestamp, boolean limitWasActive) {
            this.pos = pos;
            this.itemId = itemId;
            this.dimension = dimension;
            this.timestamp = timestamp;
            this.limitWasActive = limitWasActive;
        }
    }

    /**
     * Keyed by player UUID; entries persist until cleared explicitly, so offline owners loaded by
     * addPlacedBlockForOwner also stay cached.
     */
    private static final Map<UUID, PlayerData> playerDataCache = new HashMap<>();

    /**
     * Returns -1 whenever the item has no global limit, whatever the personal or group values are.
     * Otherwise the three parts are summed, e.g. global 10, personal 2 and groups giving 3 and 1
     * produce 10 + 2 + 4 = 16.
     */
    public static int getTotalLimit(Player player, ResourceLocation itemId) {
        int globalLimit = LimiteConfig.getGlobalLimits().getOrDefault(itemId, -1);
        if (globalLimit == -1) return -1;

        int personalLimit = getPersonalLimit(player, itemId);
        int groupBonus = getGroupBonus(player);

        return globalLimit + personalLimit + groupBonus;
    }

    public static int getPersonalLimit(Player player, ResourceLocation itemId) {
        PlayerData data = getPlayerData(player);
        // Items with no stored entry contribute 0, so the total falls back to the global limit
        // plus group bonus.
        return data.personalLimits.getOrDefault(itemId, 0);
    }

    public static void setPersonalLimit(Player player, ResourceLocation itemId, int limit) {
        PlayerData data = getPlayerData(player);
        data.personalLimits.put(itemId, limit);
        // Overwrites any previous value for the item and rewrites the whole file immediately.
        savePlayerData(player);
    }

    public static void addPlacedBlock(Player player, BlockPos pos, ResourceLocation itemId, ResourceLocation dimension) {
        PlayerData data = getPlayerData(player);
        BlockPlacement placement = new BlockPlacement(pos, itemId, dimension);

        // The record is appended even if the same position is already listed, so duplicates are
        // possible and are counted separately.
        data.placedBlocks.add(placement);
        savePlayerData(player);

        // Chunk tracking only receives the block for server-side players; the record and file
        // update happen for any Player.
        if (player instanceof ServerPlayer serverPlayer) {
            ChunkBlockTracker.addBlockToChunk(serverPlayer, pos, itemId);
        }
    }

    public static void removePlacedBlock(Player player, BlockPos pos, ResourceLocation dimension) {
        PlayerData data = getPlayerData(player);

        // Drops every record at that position in that dimension, not just the first, regardless of
        // item id.
        boolean removed = data.placedBlocks.removeIf(placement ->
                placement.pos.equals(pos) && placement.dimension.equals(dimension));

        // Neither a save nor a chunk tracker call happens when nothing matched.
        if (removed) {
            savePlayerData(player);

            if (player instanceof ServerPlayer serverPlayer) {
                ChunkBlockTracker.removeBlockFromChunk(serverPlayer, pos);
            }
        }
    }

    /**
     * The record goes into the owner's data and file, but chunk tracking is done with the placer.
     * The owner is given by UUID, so an offline owner's data is loaded into the cache.
     */
    public static void addPlacedBlockForOwner(UUID ownerId, Player placer, BlockPos pos, ResourceLocation itemId, ResourceLocation dimension) {
        PlayerData data = playerDataCache.computeIfAbsent(ownerId, PlayerDataManager::loadPlayerData);
        BlockPlacement placement = new BlockPlacement(pos, itemId, dimension);

        data.placedBlocks.add(placement);
        savePlayerData(ownerId, data);

        if (placer instanceof ServerPlayer serverPlayer) {
            ChunkBlockTracker.addBlockToChunk(serverPlayer, pos, itemId);
        }
    }

    /**
     * Counts every matching record, whatever its limitWasActive value, but only while the item
     * currently has a global limit; otherwise 0 is returned even if records exist.
     */
    public static int countPlayerBlocks(Player player, ResourceLocation itemId) {
        PlayerData data = getPlayerData(player);

        // Se o limite não está ativo, retorna 0 (não mostrar contador)
        boolean hasActiveLimit = LimiteConfig.getGlobalLimits().getOrDefault(itemId, -1) != -1;
        if (!hasActiveLimit) return 0;

        // Contar TODOS os blocos com limite ativo, incluindo os antigos
        return (int) data.placedBlocks.stream()
                .filter(placement -> placement.itemId.equals(itemId))
                .count();
    }

    /**
     * Filters cached players first and saves those that changed, then sweeps every file on disk so
     * players not in the cache are covered as well.
     */
    public static void clearAllBlocksForItem(ResourceLocation itemId) {
        List<UUID> playersToSave = new ArrayList<>();

        for (Map.Entry<UUID, PlayerData> entry : playerDataCache.entrySet()) {
            PlayerData data = entry.getValue();
            int beforeCount = data.placedBlocks.size();
            data.placedBlocks.removeIf(placement -> placement.itemId.equals(itemId));
            int removed = beforeCount - data.placedBlocks.size();
            if (removed > 0) {
                playersToSave.add(entry.getKey());
            }
        }

        // Saving is done in a second pass over the collected ids rather than inside the entry
        // loop.
        for (UUID playerId : playersToSave) {
            PlayerData data = playerDataCache.get(playerId);
            savePlayerData(playerId, data);
        }

        // This also empties the whole cache at its end, so cached data is reread from the filtered
        // files on next access.
        removeItemFromAllPlayerFiles(itemId);
        ChunkBlockTracker.clearAll();
    }

    public static void removeItemFromAllPlayerFiles(ResourceLocation itemId) {
        java.nio.file.Path playerDataDir = LimiteConfig.getPlayerDataDir();
        // listFiles returns null when the directory does not exist or cannot be read, which ends
        // the method without touching the cache.
        File[] playerFiles = playerDataDir.toFile().listFiles((dir, name) -> name.endsWith(".json"));
        if (playerFiles == null) return;

        // Each file is handled on its own: any parse or write error is logged and the loop moves
        // on to the next file.
        for (File file : playerFiles) {
            try {
                JsonObject root;
                try (FileReader reader = new FileReader(file)) {
                    root = JsonParser.parseReader(reader).getAsJsonObject();
                }

                boolean modified = false;

                if (root.has("placedBlocks")) {
                    JsonArray blocksArray = root.getAsJsonArray("placedBlocks");
                    JsonArray newBlocksArray = new JsonArray();
                    int removed = 0;

                    for (JsonElement element : blocksArray) {
                        JsonObject blockObj = element.getAsJsonObject();
                        // An entry without a string itemId throws here, which skips the entire
                        // file rather than just that entry.
                        String blockItemId = blockObj.get("itemId").getAsString();

                        if (!blockItemId.equals(itemId.toString())) {
                            newBlocksArray.add(blockObj);
                        } else {
                            removed++;
                        }
                    }

                    if (removed > 0) {
                        root.add("placedBlocks", newBlocksArray);
                        modified = true;
                    }
                }

                // Files with no matching entries are left untouched on disk.
                if (modified) {
                    try (FileWriter writer = new FileWriter(file)) {
                        new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
                    }
                }

            } catch (Exception e) {
                System.err.println("Erro ao filtrar arquivo " + file.getName() + ": " + e);
            }
        }

        // Cached copies could still hold the removed item, so they are dropped and reloaded from
        // the rewritten files.
        clearAllPlayerDataCache();
    }

    public static void clearPlayerDataCache(UUID playerId) {
        playerDataCache.remove(playerId);
    }

    public static void clearAllPlayerDataCache() {
        playerDataCache.clear();
    }

    /**
     * Drops the cached entry and loads it again at once, so the cache reflects the current file
     * contents.
     */
    public static void refreshPlayerData(Player player) {
        UUID uuid = player.getUUID();
        clearPlayerDataCache(uuid);
        getPlayerData(player);
    }

    public static void reloadPlayerData(Player player) {
        refreshPlayerData(player);
    }

    /**
     * A null player gets a fresh object that is not cached, so changes made to it are never
     * stored.
     */
    public static PlayerData getPlayerData(Player player) {
        if (player == null) {
            return new PlayerData();
        }

        UUID playerId = player.getUUID();
        return playerDataCache.computeIfAbsent(playerId, PlayerDataManager::loadPlayerData);
    }

    /**
     * A missing file yields empty data, which the caller then caches like any loaded result.
     */
    private static PlayerData loadPlayerData(UUID uuid) {
        PlayerData data = new PlayerData();
        File dataFile = getPlayerDataFile(uuid);

        if (!dataFile.exists()) {
            return data;
        }

        try (FileReader reader = new FileReader(dataFile)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();

            // Keys that do not parse as resource locations, or values that are not ints, are
            // skipped one by one.
            if (root.has("personalLimits")) {
                JsonObject limitsObj = root.getAsJsonObject("personalLimits");
                for (Map.Entry<String, JsonElement> entry : limitsObj.entrySet()) {
                    try {
                        ResourceLocation itemId = ResourceLocation.parse(entry.getKey());
                        data.personalLimits.put(itemId, entry.getValue().getAsInt());
                    } catch (Exception e) {
                    }
                }
            }

            // A bad entry is skipped on its own; x, y, z and itemId are required, the other fields
            // have defaults.
            if (root.has("placedBlocks")) {
                JsonArray blocksArray = root.getAsJsonArray("placedBlocks");
                for (JsonElement element : blocksArray) {
                    try {
                        JsonObject blockObj = element.getAsJsonObject();
                        BlockPos pos = new BlockPos(
                                blockObj.get("x").getAsInt(),
                                blockObj.get("y").getAsInt(),
                                blockObj.get("z").getAsInt()
                        );
                        String itemIdStr = blockObj.get("itemId").getAsString();
                        // Older entries without the newer fields load as overworld, the current
                        // time, and limitWasActive true.
                        String dimensionStr = blockObj.has("dimension") ? blockObj.get("dimension").getAsString() : "minecraft:overworld";
                        long timestamp = blockObj.has("timestamp") ? blockObj.get("timestamp").getAsLong() : System.currentTimeMillis();
                        boolean limitWasActive = blockObj.has("limitWasActive") ? blockObj.get("limitWasActive").getAsBoolean() : true;

                        ResourceLocation itemId = ResourceLocation.parse(itemIdStr);
                        ResourceLocation dimension = ResourceLocation.parse(dimensionStr);
                        data.placedBlocks.add(new BlockPlacement(pos, itemId, dimension, timestamp, limitWasActive));
                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {
            // The unreadable file is set aside, so the next save does not overwrite what it holds.
            System.err.println("Erro ao carregar dados do jogador " + uuid + ": " + e);
            dataFile.renameTo(new File(dataFile.getPath() + ".corrupt"));
        }

        return data;
    }

    private static void savePlayerData(Player player) {
        savePlayerData(player.getUUID(), getPlayerData(player));
    }

    /**
     * Rebuilds the whole file from the in-memory data each time, so anything not held in
     * PlayerData is lost on the next save.
     */
    private static void savePlayerData(UUID uuid, PlayerData data) {
        try {
            File dataFile = getPlayerDataFile(uuid);
            // Creates the data directory on the first save if it is missing.
            if (!dataFile.getParentFile().exists()) {
                dataFile.getParentFile().mkdirs();
            }

            JsonObject root = new JsonObject();

            JsonObject limitsObj = new JsonObject();
            data.personalLimits.forEach((item, limit) ->
                    limitsObj.addProperty(item.toString(), limit)
            );
            root.add("personalLimits", limitsObj);

            JsonArray blocksArray = new JsonArray();
            for (BlockPlacement placement : data.placedBlocks) {
                JsonObject blockObj = new JsonObject();
                blockObj.addProperty("x", placement.pos.getX());
                blockObj.addProperty("y", placement.pos.getY());
                blockObj.addProperty("z", placement.pos.getZ());
                blockObj.addProperty("itemId", placement.itemId.toString());
                blockObj.addProperty("dimension", placement.dimension.toString());
                blockObj.addProperty("timestamp", placement.timestamp);
                blockObj.addProperty("limitWasActive", placement.limitWasActive);
                blocksArray.add(blockObj);
            }
            root.add("placedBlocks", blocksArray);

            // FileWriter truncates the existing file before writing; an IOException is only
            // printed.
            try (FileWriter writer = new FileWriter(dataFile)) {
                new com.google.gson.GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as countPlayerBlocks, further narrowed to records whose dimension matches.
     */
    public static int countPlayerBlocksInDimension(Player player, ResourceLocation itemId, ResourceLocation dimension) {
        PlayerData data = getPlayerData(player);

        // Se o limite não está ativo, retorna 0
        boolean hasActiveLimit = LimiteConfig.getGlobalLimits().getOrDefault(itemId, -1) != -1;
        if (!hasActiveLimit) return 0;

        // Contar TODOS os blocos com limite ativo, incluindo os antigos
        return (int) data.placedBlocks.stream()
                .filter(placement -> placement.itemId.equals(itemId) && placement.dimension.equals(dimension))
                .count();
    }

    /**
     * Sums stack sizes from the main item list and the armor slots only; other inventory lists are
     * not visited.
     */
    public static int countPlayerItems(Player player, ResourceLocation itemId) {
        int count = 0;

        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && getItemId(stack).equals(itemId)) {
                count += stack.getCount();
            }
        }

        for (ItemStack stack : player.getInventory().armor) {
            if (!stack.isEmpty() && getItemId(stack).equals(itemId)) {
                count += stack.getCount();
            }
        }

        return count;
    }

    /**
     * Retorna posições de blocos APENAS se o limite estiver ativo (não -1)
     */
    public static List<BlockPos> getPlayerPlacedBlockPositions(Player player, ResourceLocation itemId) {
        // The list is created first so the no-limit case returns an empty, modifiable list.
        List<BlockPos> positions = new ArrayList<>();
        PlayerData data = getPlayerData(player);

        // Se o limite não está ativo, retornar vazio
        boolean hasActiveLimit = LimiteConfig.getGlobalLimits().getOrDefault(itemId, -1) != -1;
        if (!hasActiveLimit) return positions;

        for (BlockPlacement placement : data.placedBlocks) {
            if (placement.itemId.equals(itemId)) {
                positions.add(placement.pos);
            }
        }
        return positions;
    }

    /**
     * Retorna posições de blocos APENAS se o limite estiver ativo (não -1)
     */
    public static List<BlockPos> getPlayerPlacedBlockPositionsInDimension(Player player, ResourceLocation itemId, ResourceLocation dimension) {
        // Like getPlayerPlacedBlockPositions, but records must also match the given dimension.
        List<BlockPos> positions = new ArrayList<>();
        PlayerData data = getPlayerData(player);

        boolean hasActiveLimit = LimiteConfig.getGlobalLimits().getOrDefault(itemId, -1) != -1;
        if (!hasActiveLimit) return positions;

        for (BlockPlacement placement : data.placedBlocks) {
            if (placement.itemId.equals(itemId) && placement.dimension.equals(dimension)) {
                positions.add(placement.pos);
            }
        }
        return positions;
    }

    /**
     * Groups matching records by dimension; dimensions with no matching record are absent from the
     * map, and an item without a global limit gives an empty map.
     */
    public static Map<ResourceLocation, List<BlockPlacement>> getBlocksByDimension(Player player, ResourceLocation itemId) {
        Map<ResourceLocation, List<BlockPlacement>> result = new HashMap<>();
        PlayerData data = getPlayerData(player);

        boolean hasActiveLimit = LimiteConfig.getGlobalLimits().getOrDefault(itemId, -1) != -1;
        if (!hasActiveLimit) return result;

        for (BlockPlacement placement : data.placedBlocks) {
            if (placement.itemId.equals(itemId)) {
                result.computeIfAbsent(placement.dimension, k -> new ArrayList<>()).add(placement);
            }
        }
        return result;
    }

    /**
     * Only this player's records are filtered; the file is rewritten only when at least one record
     * was removed.
     */
    public static void removeAllBlocksForItem(Player player, ResourceLocation itemId) {
        PlayerData data = getPlayerData(player);
        int beforeCount = data.placedBlocks.size();
        data.placedBlocks.removeIf(placement -> placement.itemId.equals(itemId));
        int afterCount = data.placedBlocks.size();
        int removedCount = beforeCount - afterCount;

        if (removedCount > 0) {
            savePlayerData(player);
        }
    }

    /**
     * Covers cached players only; files of players not in the cache are not changed, unlike
     * clearAllBlocksForItem.
     */
    public static void removeAllBlocksForItemFromAllPlayers(ResourceLocation itemId) {
        for (Map.Entry<UUID, PlayerData> entry : playerDataCache.entrySet()) {
            PlayerData data = entry.getValue();
            int beforeCount = data.placedBlocks.size();
            data.placedBlocks.removeIf(placement -> placement.itemId.equals(itemId));
            int removed = beforeCount - data.placedBlocks.size();

            if (removed > 0) {
                savePlayerData(entry.getKey(), data);
            }
        }
    }

    /**
     * Returns a new map, so callers can't add or remove cache entries, but the PlayerData objects
     * inside are the cached instances.
     */
    public static Map<UUID, PlayerData> getPlayerDataCache() {
        return new HashMap<>(playerDataCache);
    }

    /**
     * The item id is not used: the whole cache is dropped so every player's data is reread from
     * disk on next access.
     */
    public static void onGlobalLimitChanged(ResourceLocation itemId) {
        clearAllPlayerDataCache();
    }

    /**
     * Builds the id from the registry key's namespace and path.
     */
    private static ResourceLocation getItemId(ItemStack stack) {
        return ResourceLocation.fromNamespaceAndPath(
                stack.getItemHolder().unwrapKey().get().location().getNamespace(),
                stack.getItemHolder().unwrapKey().get().location().getPath()
        );
    }

    /**
     * The bonus is not item-specific: every group listing the player's UUID adds its limitBonus,
     * e.g. two groups with 5 and 2 give 7.
     */
    private static int getGroupBonus(Player player) {
        int bonus = 0;
        for (LimiteConfig.GroupConfig group : LimiteConfig.getGroups().values()) {
            if (group.members.contains(player.getUUID())) {
                bonus += group.limitBonus;
            }
        }
        return bonus;
    }

    /**
     * Writes every cached entry to its file, one save per UUID.
     */
    private static void saveAllPlayerData() {
        for (Map.Entry<UUID, PlayerData> entry : playerDataCache.entrySet()) {
            savePlayerData(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Files are named after the UUID with a .json suffix, the same pattern the file sweep filters
     * on.
     */
    private static File getPlayerDataFile(UUID uuid) {
        return LimiteConfig.getPlayerDataDir().resolve(uuid + ".json").toFile();
    }
}
