/*
 * Calls the mod's static API directly while a server runs inside the test JVM, so the API reads
 * the same state the server's commands changed. Each test builds its own server through start and
 * feeds it console lines that set limits, place blocks or claim land. It then checks the API's
 * answers and, through printed, what a call wrote to standard output. Each test uses its own
 * player names.
 */
package net.norsavan.limiteitens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.norsavan.limiteitens.data.PlayerDataManager;
import net.norsavan.limiteitens.integration.ClaimProtection;
import net.norsavan.limiteitens.integration.ftbchunks.ChunkBlockTracker;
import net.norsavan.limiteitens.integration.ftbchunks.FTBChunksIntegration;
import net.norsavan.limiteitens.util.MessageHelper;
import standin.StandInServer;

/** The mod's public calls, made beside the stand-in server loaded in this JVM (game directory target/game). */
class ModApiTest {
    private static final ResourceLocation OVERWORLD = ResourceLocation.parse("minecraft:overworld");

    @BeforeAll
    static void freshConfig() throws Exception {
        // Removes config under the JVM's working directory once, so limits and groups from an
        // earlier run don't carry over.
        StandIn.delete(Path.of("config"));
    }

    private static StandInServer start(boolean withFtb, String... lines) throws Exception {
        StandInServer server = new StandInServer(withFtb);
        for (String line : lines) {
            server.console(line);
        }
        return server;
    }

    @Test
    void chunkBlockTrackerFollowsPlacementsAndBreaksPerChunk() throws Exception {
        StandInServer server = start(false, "join tracy op", "hold tracy minecraft:hopper", "tracy /limit setitem 5",
                "place tracy 20 64 -3", "place tracy 40 64 0");
        // Block 20 64 -3 lies in chunk 1, -1 (20 >> 4 = 1, -3 >> 4 = -1) and 40 64 0 lies in chunk
        // 2, 0, so the two hoppers are tracked separately.
        ChunkPos chunk = new ChunkPos(new BlockPos(20, 64, -3));
        assertEquals(Map.of(new BlockPos(20, 64, -3), ResourceLocation.parse("minecraft:hopper")),
                ChunkBlockTracker.getLimitedBlocksWithItems(OVERWORLD, chunk));
        server.console("break tracy 20 64 -3");
        // Breaking the one hopper empties its chunk, while the other chunk keeps its block.
        assertFalse(ChunkBlockTracker.hasLimitedBlocksInChunk(OVERWORLD, chunk));
        assertTrue(ChunkBlockTracker.hasLimitedBlocksInChunk(OVERWORLD, new ChunkPos(new BlockPos(40, 64, 0))));
    }

    @Test
    void setPersonalLimitRaisesTheTotal() throws Exception {
        StandInServer server = start(false, "join pia op", "hold pia minecraft:furnace", "pia /limit setitem 1", "place pia 0 64 0");
        // The player is found by the UUID an offline-mode server derives from the name.
        ServerPlayer pia = FTBChunksIntegration.getPlayerByUUID(StandIn.uuid("pia"));
        ResourceLocation furnace = ResourceLocation.parse("minecraft:furnace");
        PlayerDataManager.setPersonalLimit(pia, furnace, 2);
        // Personal 2 on top of global 1 gives 3.
        assertEquals(3, PlayerDataManager.getTotalLimit(pia, furnace));
        String out = StandIn.printed(() -> {
            server.console("place pia 1 64 0");
            server.console("place pia 2 64 0");
            server.console("place pia 3 64 0");
        });
        // With the furnace at 0 already counted, places at 1 and 2 reach 3 of 3 and the place at 3
        // is refused.
        assertTrue(out.contains("pia place 2 64 0: placed\n") && out.contains("pia place 3 64 0: cancelled"), out);
    }

    @Test
    void formatItemNameGivesTheDisplayNameOrTheIdAsWritten() {
        assertEquals("Diamond Block", MessageHelper.formatItemName("minecraft:diamond_block"));
        assertEquals("minecraft:unknown_block", MessageHelper.formatItemName("minecraft:unknown_block"));
        // An unknown but valid id and a string that is not an id are both returned unchanged.
        assertEquals("Not An Id", MessageHelper.formatItemName("Not An Id"));
    }

    @Test
    void showClaimInfoTellsTheClaimItsOwnerAndWhereThePlayerStands() throws Exception {
        // Olga claims the chunk holding 100 100, which is chunk 6, 6 (100 >> 4 = 6). Ivan stands
        // at 101 102, in the same chunk, without owning it.
        start(true, "join olga", "join ivan", "claim olga 100 100", "tp ivan 101 64 102");
        ServerPlayer ivan = FTBChunksIntegration.getPlayerByUUID(StandIn.uuid("ivan"));
        String out = StandIn.printed(() -> FTBChunksIntegration.showClaimInfo(ivan));
        for (String line : List.of("Mod installed: §aYES", "FTB Teams installed: §aYES", "Chunk claimed: §aYES", "Can build here: §cNO",
                "Owner team: §eolga", "You are owner: §cNO", "Position: X=101 Z=102", "Chunk: 6, 6", "Dimension: minecraft:overworld")) {
            assertTrue(out.contains("ivan chat: §7" + line), out);
        }
    }

    @Test
    void claimProtectionTakesFtbsAnswerOnlyWhenBothModsAreLoaded() throws Exception {
        start(true, "join nina", "claim nina 200 200");
        ServerPlayer nina = FTBChunksIntegration.getPlayerByUUID(StandIn.uuid("nina"));
        BlockPos unclaimed = new BlockPos(300, 64, 300);
        // Inside nina's own claim the answer is yes; outside any claim it is no, with an error
        // that begins with a fixed text.
        assertTrue(ClaimProtection.canPlaceBlock(nina, new BlockPos(200, 64, 200)));
        assertFalse(ClaimProtection.canPlaceBlock(nina, unclaimed));
        assertTrue(ClaimProtection.getErrorMessage(nina, unclaimed).startsWith("§c✖ Você precisa estar em uma área protegida do FTB Chunks!"));
        // A second server without FTB support allows the same unclaimed spot and gives a short
        // fixed error text.
        start(false, "join nina");
        nina = FTBChunksIntegration.getPlayerByUUID(StandIn.uuid("nina"));
        assertTrue(ClaimProtection.canPlaceBlock(nina, unclaimed));
        assertEquals("§c✖ Área não protegida!", ClaimProtection.getErrorMessage(nina, unclaimed));
    }
}
