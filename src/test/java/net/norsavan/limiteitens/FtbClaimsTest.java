/*
 * Checks how placing a limited block depends on FTB claims, teams and allies, with the server
 * process started with FTB support. The run helper puts a fixed setup first: alice, an op, sets
 * the chest limit and claims chunk 0 0, so X and Z from 0 to 15 lie in her claim and 40 64 40 does
 * not. Tests then read who was charged from the printed lines and from which player files exist.
 */
package net.norsavan.limiteitens;

import static net.norsavan.limiteitens.StandIn.assertShows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The claim rules for limited blocks, through the stand-in server started with --with-ftb. */
class FtbClaimsTest {
    /** alice (op) claims chunk 0 0 and limits chests to the given number; bob and carol hold chests. */
    private static String run(Path game, int limit, String... lines) throws Exception {
        // The setup goes in slot 0 as one newline-joined string, ahead of the caller's lines; once
        // StandIn.run joins all slots with newlines, the server reads it as eight separate lines.
        String[] all = new String[lines.length + 1];
        all[0] = String.join("\n", "join alice op", "join bob", "join carol", "hold alice minecraft:chest",
                "alice /limit setitem " + limit, "claim alice 0 0", "hold bob minecraft:chest", "hold carol minecraft:chest");
        System.arraycopy(lines, 0, all, 1, lines.length);
        return StandIn.run(game, true, all);
    }

    @Test
    void loadLogsBothModsIntegrated() throws Exception {
        String out = StandIn.run(StandIn.freshGame("ftb-load"), true, "stop");
        assertShows(out, "FTB Chunks integrado: true", "FTB Teams integrado: true");
    }

    @Test
    void limitedBlocksNeedAClaimAndUnlimitedOnesDoNot() throws Exception {
        String out = run(StandIn.freshGame("ftb-unclaimed"), 5, "place bob 40 64 40", "hold bob minecraft:stone", "place bob 41 64 40");
        // Stone has no limit, so it is placed even though 41 64 40 is outside any claim.
        assertShows(out, "bob action bar: §c✖ Unprotected area!", "bob place 40 64 40: cancelled", "bob place 41 64 40: placed");
    }

    @Test
    void ownClaimCountsAgainstTheOwnersOwnLimit() throws Exception {
        String out = run(StandIn.freshGame("ftb-own"), 1, "place alice 1 64 1", "place alice 2 64 2");
        assertShows(out, "alice place 1 64 1: placed", "alice action bar: §c✖ Limit reached! Maximum: 1", "alice place 2 64 2: cancelled");
    }

    @Test
    void anotherTeamsClaimIsOpenToItsAlliesOnly() throws Exception {
        String out = run(StandIn.freshGame("ftb-ally"), 5, "place carol 3 64 3", "ally alice carol", "place carol 4 64 4");
        assertShows(out, "carol action bar: §c✖ No permission!", "carol place 3 64 3: cancelled",
                "carol chat: §a✓ Block placed in alice's claim", "carol place 4 64 4: placed");
    }

    @Test
    void aTeamMembersBlockIsChargedToTheOnlineOwner() throws Exception {
        Path game = StandIn.freshGame("ftb-member");
        // With limit 2, alice's own chest and bob's first chest fill her count, so bob's second
        // chest is refused against alice's limit.
        String out = run(game, 2, "team bob alice", "place alice 1 64 1", "place bob 2 64 2", "place bob 3 64 3");
        assertShows(out, "bob chat: §7This block will count towards alice's limit", "bob place 2 64 2: placed",
                "bob action bar: §c✖ Claim owner's limit reached! Maximum: 2", "bob place 3 64 3: cancelled");
        assertTrue(Files.readString(StandIn.playerFile(game, "alice")).contains("\"x\": 2"));
        // Bob never gets a player file, because his block is recorded under alice.
        assertFalse(Files.exists(StandIn.playerFile(game, "bob")));
    }

    @Test
    void withTheOwnerOfflineTheOwnersCachedCountMeetsTheGlobalLimit() throws Exception {
        Path game = StandIn.freshGame("ftb-offline");
        // After alice leaves, her count of 1 is still read, so bob's first chest makes it 2 of 2
        // and his second is refused.
        String out = run(game, 2, "team bob alice", "place alice 1 64 1", "leave alice", "place bob 2 64 2", "place bob 3 64 3");
        assertShows(out, "bob chat: §a✓ Block placed (owner offline)", "bob place 2 64 2: placed",
                "bob action bar: §c✖ Claim owner's limit reached!", "bob place 3 64 3: cancelled");
        assertTrue(Files.readString(StandIn.playerFile(game, "alice")).contains("\"x\": 2"));
        assertFalse(Files.exists(StandIn.playerFile(game, "bob")));
    }
}
