/*
 * Keeps in-memory, per-chunk records of tracked block positions and the item id stored for each,
 * in two static maps sharing one chunk key built from dimension and chunk coordinates. Adds and
 * removes update both maps together and drop a chunk's entry once it empties; the list and map
 * queries return copies. Nothing is saved, clearAll empties everything, and the maps are plain
 * HashMaps with no locking.
 */
package net.norsavan.limiteitens.integration.ftbchunks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public class ChunkBlockTracker {
    private static final Map<String, Set<BlockPos>> chunkBlocks = new HashMap<>();
    /**
     * Same keys as chunkBlocks; for each position, the item id passed when it was added.
     */
    private static final Map<String, Map<BlockPos, ResourceLocation>> chunkBlockItems = new HashMap<>();
    
    private static String getChunkKey(ResourceLocation dimension, ChunkPos chunkPos) {
        // For chunk x=3, z=-2 in minecraft:overworld the key is "minecraft:overworld:3:-2".
        return dimension.toString() + ":" + chunkPos.x + ":" + chunkPos.z;
    }
    
    private static String getChunkKey(ServerPlayer player, BlockPos pos) {
        ResourceLocation dimension = player.level().dimension().location();
        // ChunkPos shifts block coordinates right by 4, so block x=50, z=-20 lands in chunk 3, -2.
        ChunkPos chunkPos = new ChunkPos(pos);
        return getChunkKey(dimension, chunkPos);
    }
    
    public static void addBlockToChunk(ServerPlayer player, BlockPos pos, ResourceLocation itemId) {
        String chunkKey = getChunkKey(player, pos);
        // An immutable copy is stored so a later change to a mutable caller position cannot
        // corrupt set and map lookups.
        chunkBlocks.computeIfAbsent(chunkKey, k -> new HashSet<>()).add(pos.immutable());
        // Adding the same position again leaves the set unchanged but overwrites the stored item
        // id.
        chunkBlockItems.computeIfAbsent(chunkKey, k -> new HashMap<>()).put(pos.immutable(), itemId);
    }
    
    public static void removeBlockFromChunk(ServerPlayer player, BlockPos pos) {
        String chunkKey = getChunkKey(player, pos);
        
        Set<BlockPos> blocks = chunkBlocks.get(chunkKey);
        if (blocks != null) {
            blocks.remove(pos);
            // Empty sets are dropped so hasLimitedBlocksInChunk and getStats' chunk count reflect
            // only chunks that still hold blocks.
            if (blocks.isEmpty()) {
                chunkBlocks.remove(chunkKey);
            }
        }
        
        Map<BlockPos, ResourceLocation> items = chunkBlockItems.get(chunkKey);
        if (items != null) {
            items.remove(pos);
            if (items.isEmpty()) {
                chunkBlockItems.remove(chunkKey);
            }
        }
    }
    
    public static boolean hasLimitedBlocksInChunk(ResourceLocation dimension, ChunkPos chunkPos) {
        String chunkKey = getChunkKey(dimension, chunkPos);
        Set<BlockPos> blocks = chunkBlocks.get(chunkKey);
        return blocks != null && !blocks.isEmpty();
    }
    
    public static List<BlockPos> getLimitedBlocksInChunk(ResourceLocation dimension, ChunkPos chunkPos) {
        String chunkKey = getChunkKey(dimension, chunkPos);
        Set<BlockPos> blocks = chunkBlocks.get(chunkKey);
        // Returns a fresh list, so callers can change it without touching the tracker.
        return blocks != null ? new ArrayList<>(blocks) : new ArrayList<>();
    }
    
    public static Map<BlockPos, ResourceLocation> getLimitedBlocksWithItems(ResourceLocation dimension, ChunkPos chunkPos) {
        String chunkKey = getChunkKey(dimension, chunkPos);
        Map<BlockPos, ResourceLocation> items = chunkBlockItems.get(chunkKey);
        return items != null ? new HashMap<>(items) : new HashMap<>();
    }
    
    public static void clearChunkBlocks(ResourceLocation dimension, ChunkPos chunkPos) {
        String chunkKey = getChunkKey(dimension, chunkPos);
        chunkBlocks.remove(chunkKey);
        chunkBlockItems.remove(chunkKey);
    }
    
    /**
     * The chunk key uses the player's current dimension, not one tied to the position.
     */
    public static boolean isBlockRegistered(ServerPlayer player, BlockPos pos) {
        String chunkKey = getChunkKey(player, pos);
        Set<BlockPos> blocks = chunkBlocks.get(chunkKey);
        return blocks != null && blocks.contains(pos);
    }
    
    public static ResourceLocation getBlockItem(ServerPlayer player, BlockPos pos) {
        String chunkKey = getChunkKey(player, pos);
        Map<BlockPos, ResourceLocation> items = chunkBlockItems.get(chunkKey);
        // Null both when the chunk has no record and when the position is absent.
        return items != null ? items.get(pos) : null;
    }
    
    public static void clearAll() {
        chunkBlocks.clear();
        chunkBlockItems.clear();
    }
    
    public static String getStats() {
        int totalChunks = chunkBlocks.size();
        // Totals come from chunkBlocks only; chunkBlockItems is not counted.
        int totalBlocks = chunkBlocks.values().stream().mapToInt(Set::size).sum();
        return "Chunks: " + totalChunks + ", Blocos: " + totalBlocks;
    }
}
