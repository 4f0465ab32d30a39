/*
 * Runs each /limit subcommand through a fresh server process and checks what it prints and what it
 * leaves in config/limiteitens. That folder holds global_limits.json, groups.json, messages.json
 * and one playerdata file per UUID. Most tests make alice an op, have her set a limit on the chest
 * she holds, and let bob or carol place chests against it. Some write config files before the run
 * to test how odd or broken data is read, and some start a second process on the same directory to
 * test what persists.
 */
package net.norsavan.limiteitens;

import static net.norsavan.limiteitens.StandIn.assertShows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Each /limit job, run through the stand-in server as README.md starts it. */
class LimitCommandsTest {
    private static final String OP_HOLDS_CHEST = "hold alice minecraft:chest";

    /**
     * Counts literal occurrences of part. The -1 limit keeps trailing empty pieces, so for text
     * "a,b,a" and part "a" the split gives three pieces and the count is 2. Pattern.quote stops
     * characters such as § or [ from being read as regex.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void loadWritesDefaultGroupsAndMessagesAndLogsTheIntegration() throws Exception {
        Path game = StandIn.freshGame("load");
        String out = StandIn.run(game, false, "stop");
        assertShows(out, "FTB Chunks integrado: false", "FTB Teams integrado: false");
        String groups = Files.readString(game.resolve("config/limiteitens/groups.json"));
        assertShows(groups, "\"vip\"", "\"limiteitens.vip\"", "\"premium\"", "\"limiteitens.premium\"");
        assertTrue(Files.exists(game.resolve("config/limiteitens/messages.json")));
    }

    @Test
    void helpShowsTheAdminPartToOpsOnlyAndRefusesTheConsole() throws Exception {
        String out = StandIn.run(StandIn.freshGame("help"), false, "join alice op", "join bob", "alice /limit help", "bob /limit help", "/limit help");
        // The admin header appears exactly once for the op and never for bob, and the console is
        // refused outright.
        assertEquals(1, count(out, "alice chat: §c[ADMIN] Limit configuration:"));
        assertFalse(out.contains("bob chat: §c[ADMIN]"));
        assertShows(out, "bob chat: §e/limit check", "console: §eThis command must be executed by a player");
    }

    @Test
    void setItemStoresTheGlobalLimitOfTheHeldItem() throws Exception {
        Path game = StandIn.freshGame("setitem");
        // In order: no number gives the usage line, 5 with an empty hand asks for an item, and 0
        // fails the argument's minimum of 1. Bob is not an op and cannot see the node at all. Only
        // the last call, made while holding a chest, stores a limit.
        String out = StandIn.run(game, false, "join alice op", "join bob", "alice /limit setitem", "alice /limit setitem 5",
                "alice /limit setitem 0", "bob /limit setitem 5", OP_HOLDS_CHEST, "alice /limit setitem 7");
        assertShows(out, "alice chat: §eUsage: /limit setitem <quantity>", "alice chat: §cHold an item in your main hand!",
                "alice chat: Integer must not be less than 1, found 0", "bob chat: Unknown or incomplete command",
                "alice chat: §aGlobal limit set: §eChest §f→ §b7");
        // The file holds only the chest entry, written with two-space indentation, so none of the
        // refused calls stored anything.
        assertEquals("{\n  \"minecraft:chest\": 7\n}", Files.readString(game.resolve("config/limiteitens/global_limits.json")));
    }

    @Test
    void listShowsDisplayNamesAndUnknownIdsAsWritten() throws Exception {
        Path game = StandIn.freshGame("list");
        Files.createDirectories(game.resolve("config/limiteitens"));
        Files.writeString(game.resolve("config/limiteitens/global_limits.json"),
                "{\"minecraft:diamond_block\": 2, \"minecraft:unknown_block\": 4, \"Not An Id\": 9}");
        String out = StandIn.run(game, false, "join bob", "bob /limit list");
        assertShows(out, "bob chat: §6Global Limits (2 items):", "bob chat: §7- §eDiamond Block §f→ §b2",
                "bob chat: §7- §eminecraft:unknown_block §f→ §b4");
    }

    @Test
    void placementStopsAtGlobalPlusPersonalPlusGroupAndBreakingFreesASlot() throws Exception {
        Path game = StandIn.freshGame("place");
        Path bobFile = StandIn.playerFile(game, "bob");
        Files.createDirectories(bobFile.getParent());
        // Bob starts with a personal chest bonus of 1 and a placed entry with no itemId. With
        // global limit 1 and group small's bonus 1, his chest total is 3.
        Files.writeString(bobFile, "{\"personalLimits\": {\"minecraft:chest\": 1}, \"placedBlocks\": [{\"x\": 9}]}");
        String out = StandIn.run(game, false, "join alice op", "join bob", OP_HOLDS_CHEST, "alice /limit setitem 1",
                "alice /limit group create small limiteitens.small 1", "alice /limit group add bob small", "hold bob minecraft:chest",
                "place bob 0 64 0", "place bob 1 64 0", "place bob 2 64 0", "place bob 3 64 0",
                "hold bob minecraft:stone", "place bob 4 64 0", "hold bob minecraft:chest", "break bob 0 64 0", "place bob 3 64 0");
        // Chests at 0, 1 and 2 fit, which shows the entry without an itemId is not counted as a
        // chest. The fourth hits Maximum: 3, stone is unlimited, and breaking the chest at 0 frees
        // a slot for 3.
        assertShows(out, "bob place 2 64 0: placed", "bob action bar: §c✖ Limit reached! Maximum: 3\nbob place 3 64 0: cancelled",
                "bob place 4 64 0: placed", "bob place 3 64 0: placed");
        String file = Files.readString(bobFile);
        // Three chest entries remain: the broken chest at 0 was removed and the stone was never
        // recorded.
        assertEquals(3, count(file, "\"itemId\": \"minecraft:chest\""));
        assertFalse(file.contains("\"x\": 0,") || file.contains("stone"), file);
    }

    @Test
    void checkShowsTheLimitPartsAndUpToThreeCoordinatesPerDimension() throws Exception {
        // Bob is in vip with its default bonus of 50, so his total is 10 + 0 + 50 = 60. He places
        // five chests in the overworld and one in the nether.
        String out = StandIn.run(StandIn.freshGame("check"), false, "join alice op", "join bob", "bob /limit check",
                OP_HOLDS_CHEST, "alice /limit check", "alice /limit setitem 10", "alice /limit group add bob vip", "hold bob minecraft:chest",
                "place bob 0 64 0", "place bob 1 64 0", "place bob 2 64 0", "place bob 3 64 0", "place bob 4 64 0",
                "tp bob 0 64 0 minecraft:the_nether", "place bob 7 30 7", "bob /limit check");
        assertShows(out, "bob chat: §cHold an item in your hand!", "alice chat: §cNo limit defined for this item",
                "bob chat: §7- Global limit: §b10", "bob chat: §7- Personal limit: §a+0", "bob chat: §7- Group bonus: §6+50",
                "bob chat: §7- Total limit: §e60", "bob chat: §7- Blocks placed: §a6§7/§e60",
                "bob chat: §7  Dimension §eminecraft:overworld§7: §a5 §7blocks", "bob chat: §7    ... and 2 more blocks",
                "bob chat: §7  Dimension §eminecraft:the_nether§7: §a1 §7blocks", "bob chat: §7    - X: §a7§7, Y: §a30§7, Z: §a7");
        // The overworld lists 3 of its 5 coordinates plus "... and 2 more", and the nether lists
        // its 1, giving 4 coordinate lines in all.
        assertEquals(4, count(out, "bob chat: §7    - X:"));
    }

    @Test
    void removeDropsTheLimitAndThatItemsBlocksFromEveryPlayersFile() throws Exception {
        Path game = StandIn.freshGame("remove");
        // Hopper and chest both get limit 5. Carol leaves before the removal, so her file is
        // edited while she is offline. Alice holds the chest last, so remove targets chests.
        String out = StandIn.run(game, false, "join alice op", "join bob", "join carol", "hold alice minecraft:hopper", "alice /limit setitem 5",
                OP_HOLDS_CHEST, "alice /limit setitem 5", "hold bob minecraft:chest", "place bob 0 64 0", "hold carol minecraft:chest",
                "place carol 1 64 0", "hold carol minecraft:hopper", "place carol 2 64 0", "leave carol", "alice /limit remove",
                "alice /limit remove", "alice /limit list");
        assertShows(out, "alice chat: §aGlobal limit removed: §eChest", "alice chat: §cNo limit found for this item",
                "alice chat: §6Global Limits (1 items):");
        // Only the removed item's blocks go: bob loses his chest, and carol keeps her hopper but
        // loses her chest.
        assertFalse(Files.readString(StandIn.playerFile(game, "bob")).contains("chest"));
        String carol = Files.readString(StandIn.playerFile(game, "carol"));
        assertTrue(carol.contains("minecraft:hopper") && !carol.contains("chest"), carol);
    }

    @Test
    void resetDeletesOnePlayersFileOrEveryFile() throws Exception {
        Path game = StandIn.freshGame("reset");
        String[] place = {"join alice op", "join bob", "join carol", OP_HOLDS_CHEST, "alice /limit setitem 5",
                "hold bob minecraft:chest", "place bob 0 64 0", "hold carol minecraft:chest", "place carol 1 64 0"};
        // The console may not reset a single player, so carol's file survives this run.
        String out = StandIn.run(game, false, String.join("\n", place), "alice /limit reset bob", "alice /limit reset dave", "/limit reset carol");
        assertShows(out, "alice chat: §aBlocks from §ebob §aremoved successfully!", "alice chat: §cPlayer 'dave' not found online!",
                "console: §cThis command must be executed by a player");
        assertFalse(Files.exists(StandIn.playerFile(game, "bob")));
        assertTrue(Files.exists(StandIn.playerFile(game, "carol")));
        // A second process on the same directory places both chests again. Reset global works from
        // the console, counts 2 player files and leaves bob at 0.
        out = StandIn.run(game, false, String.join("\n", place), "/limit reset global", "bob /limit check");
        assertShows(out, "console: §aBlocks from §e2 §aplayers removed successfully!", "bob chat: §7- Blocks placed: §a0");
        assertFalse(Files.exists(StandIn.playerFile(game, "carol")));
    }

    @Test
    void groupsAreCreatedSetJoinedLeftAndListed() throws Exception {
        // vip exists by default, so creating it fails. nogroup is looked up twice and fails both
        // times. builders ends with bonus 1, which makes bob's chest total 1 + 1 = 2.
        String out = StandIn.run(StandIn.freshGame("groups"), false, "join alice op", "join bob", OP_HOLDS_CHEST, "alice /limit setitem 1",
                "alice /limit group create vip limiteitens.vip 3", "alice /limit group create builders limiteitens.builders 2",
                "alice /limit group add bob builders", "alice /limit group add bob builders", "alice /limit group add bob nogroup",
                "alice /limit group set builders 1", "alice /limit group set nogroup 1", "alice /limit group remove alice builders",
                "alice /limit group list", "hold bob minecraft:chest", "bob /limit check", "place bob 0 64 0", "place bob 1 64 0",
                "place bob 2 64 0", "alice /limit group remove bob builders", "bob /limit check");
        // Removing bob from the group lowers his total to 1 but keeps both placed chests, so check
        // shows 2 of 1.
        assertShows(out, "alice chat: §cGroup already exists!", "alice chat: §aGroup §ebuilders §acreated with permission §blimiteitens.builders §aand bonus §6+2",
                "alice chat: §aPlayer §ebob §aadded to group §ebuilders", "alice chat: §cPlayer already in this group",
                "alice chat: §cGroup not found!", "alice chat: §aGroup §ebuilders §abonus updated: §6+1",
                "alice chat: §cPlayer not in this group", "alice chat: §7- §ebuilders §f(§blimiteitens.builders§f) → Bonus: §a+1 §f| Members: §61",
                "bob chat: §7- Group bonus: §6+1", "bob place 1 64 0: placed", "bob place 2 64 0: cancelled",
                "alice chat: §aPlayer removed from group builders", "bob chat: §7- Blocks placed: §a2§7/§e1");
        assertEquals(2, count(out, "alice chat: §cGroup not found!"));
    }

    @Test
    void badGroupEntriesAndMembersAreSkippedAndTheOtherGroupsOutlastTheNextSave() throws Exception {
        Path game = StandIn.freshGame("badgroups");
        Path groups = game.resolve("config/limiteitens/groups.json");
        Files.createDirectories(groups.getParent());
        // bare has no members field, and vip lists a malformed UUID beside bob's.
        Files.writeString(groups, "{\"bare\": {\"permission\": \"limiteitens.bare\", \"limitBonus\": 1}, \"vip\": {\"permission\": "
                + "\"limiteitens.vip\", \"limitBonus\": 50, \"members\": [\"not-a-uuid\", \"" + StandIn.uuid("bob") + "\"]}}");
        String out = StandIn.run(game, false, "join alice op", "alice /limit group create x limiteitens.x 1", "alice /limit group list");
        // bare is read with 0 members and vip with 1, so the malformed UUID is skipped without
        // dropping its group.
        assertShows(out, "alice chat: §7- §ebare §f(§blimiteitens.bare§f) → Bonus: §a+1 §f| Members: §60",
                "alice chat: §7- §evip §f(§blimiteitens.vip§f) → Bonus: §a+50 §f| Members: §61");
        // The save triggered by creating x still writes bare and bob's UUID back.
        assertShows(Files.readString(groups), "\"bare\"", "\"" + StandIn.uuid("bob") + "\"");
    }

    @Test
    void anUnreadablePlayerFileIsSetAsideBeforeTheNextSave() throws Exception {
        Path game = StandIn.freshGame("badplayer");
        Path bobFile = StandIn.playerFile(game, "bob");
        Files.createDirectories(bobFile.getParent());
        // The JSON stops before its final brace, so the file cannot be parsed.
        Files.writeString(bobFile, "{\"personalLimits\": {\"minecraft:chest\": 4}");
        StandIn.run(game, false, "join alice op", "join bob", OP_HOLDS_CHEST, "alice /limit setitem 1", "hold bob minecraft:chest", "place bob 0 64 0");
        // The unreadable text is kept byte for byte beside the file as .corrupt, and the new file
        // records the chest at 0.
        assertEquals("{\"personalLimits\": {\"minecraft:chest\": 4}", Files.readString(Path.of(bobFile + ".corrupt")));
        assertTrue(Files.readString(bobFile).contains("\"x\": 0"));
    }

    @Test
    void tabCompletesQuantitiesResetTargetsBypassStatusAndGroupNames() throws Exception {
        // Each tab line completes the last word: quantities for setitem, global plus online names
        // for reset, the statuses starting with o, and vip but not premium for v. Bob is not an op
        // and gets only the three player subcommands; the trailing newline shows his list ends
        // there.
        String out = StandIn.run(StandIn.freshGame("tab"), false, "join alice op", "join bob", "tab alice /limit setitem ",
                "tab alice /limit reset ", "tab alice /limit bypass bob o", "tab alice /limit group set v", "tab bob /limit ");
        assertShows(out, "alice suggestions: 10, 50, 100, 200, 500, 1000", "alice suggestions: global, alice, bob",
                "alice suggestions: on, off", "alice suggestions: vip", "bob suggestions: help, check, list\n");
    }

    @Test
    void groupPermissionNodeIsTrueForMembersOnlyAlsoAfterTheBonusIsSet() throws Exception {
        // The node queried is the group's permission limiteitens.vip with another limiteitens.
        // prefix. Bob, added after the bonus was set, holds it and carol does not.
        String out = StandIn.run(StandIn.freshGame("perm"), false, "join alice op", "join bob", "join carol",
                "alice /limit group set vip 2", "alice /limit group add bob vip", "perm bob limiteitens.limiteitens.vip", "perm carol limiteitens.limiteitens.vip",
                "perm bob limiteitens.bypass");
        assertShows(out, "bob limiteitens.limiteitens.vip: true", "carol limiteitens.limiteitens.vip: false", "bob limiteitens.bypass: false");
    }

    @Test
    void limitsGroupsAndPlacedBlocksOutlastARestart() throws Exception {
        Path game = StandIn.freshGame("restart");
        // The first process ends with stop, and the second starts on the same directory with only
        // bob joined.
        StandIn.run(game, false, "join alice op", "join bob", OP_HOLDS_CHEST, "alice /limit setitem 1",
                "alice /limit group create pair limiteitens.pair 1", "alice /limit group add bob pair", "hold bob minecraft:chest",
                "place bob 0 64 0", "stop");
        String out = StandIn.run(game, false, "join bob", "bob /limit list", "hold bob minecraft:chest", "place bob 1 64 0",
                "place bob 2 64 0", "bob /limit check");
        // Bob's earlier chest and pair's bonus survive: the total is 1 + 1 = 2, so one more chest
        // fits and the next is refused.
        assertShows(out, "bob chat: §7- §eChest §f→ §b1", "bob place 1 64 0: placed", "bob place 2 64 0: cancelled",
                "bob chat: §7- Group bonus: §6+1", "bob chat: §7- Blocks placed: §a2§7/§e2");
    }
}
