/*
 * Checks /limit bypass end to end by feeding console lines to a separate server process and
 * matching its printed chat, action-bar and placement lines. Each test starts from an empty game
 * directory. The shared LIMIT_ONE script makes alice an op, sets the chest limit to 1 and has bob
 * use that one slot, so any further chest of bob's shows whether bypass lets it through.
 */
package net.norsavan.limiteitens;

import static net.norsavan.limiteitens.StandIn.assertShows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** /limit bypass, through the stand-in server. */
class BypassTest {
    /**
     * These are console lines; StandIn.run joins everything with newlines, so passing them as one
     * joined string still gives the server six separate lines.
     */
    private static final String[] LIMIT_ONE = {"join alice op", "join bob", "hold alice minecraft:chest", "alice /limit setitem 1",
            "hold bob minecraft:chest", "place bob 0 64 0"};

    @Test
    void bypassLetsThePlayerPlacePastTheLimitUntilItIsTurnedOff() throws Exception {
        Path game = StandIn.freshGame("bypass");
        String out = StandIn.run(game, false, String.join("\n", LIMIT_ONE), "alice /limit bypass bob on", "place bob 1 64 0",
                "place bob 2 64 0", "bob /limit check", "perm bob limiteitens.bypass", "alice /limit bypass bob off", "place bob 3 64 0");
        // Blocks placed stays at 1 of 1 while bypass is on, so the two bypassed chests are not
        // counted.
        assertShows(out, "bob chat: §aBypass mode enabled! You can place blocks without limit.", "bob place 1 64 0: placed",
                "bob place 2 64 0: placed", "bob chat: §7- Bypass: §aENABLED", "bob chat: §7- Blocks placed: §a1§7/§e1",
                "bob limiteitens.bypass: true", "bob chat: §cBypass mode disabled!", "bob place 3 64 0: cancelled");
        // The chest at x 1, placed under bypass, is not recorded in bob's player file.
        assertFalse(Files.readString(StandIn.playerFile(game, "bob")).contains("\"x\": 1"));
    }

    @Test
    void bypassAlsoPlacesOutsideClaimsWithFtb() throws Exception {
        String out = StandIn.run(StandIn.freshGame("bypass-ftb"), true, String.join("\n", LIMIT_ONE), "alice /limit bypass bob on",
                "place bob 1 64 0");
        assertShows(out, "bob place 0 64 0: cancelled", "bob place 1 64 0: placed");
    }

    @Test
    void bypassRefusesAnInvalidStatusTheSenderAndAnOfflinePlayer() throws Exception {
        // ALICE differs from the sender's name only in case and is still refused as the sender.
        String out = StandIn.run(StandIn.freshGame("bypass-errors"), false, "join alice op", "join bob", "alice /limit bypass bob maybe",
                "alice /limit bypass ALICE on", "alice /limit bypass dave on", "perm bob limiteitens.bypass");
        assertShows(out, "alice chat: §cInvalid status! Use: on/off", "alice chat: §cUse /limit bypass <other_player> <on/off>",
                "alice chat: §cPlayer 'dave' not found online!", "bob limiteitens.bypass: false");
    }
}
