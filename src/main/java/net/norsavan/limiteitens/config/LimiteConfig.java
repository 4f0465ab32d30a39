/*
 * Loads and saves three JSON files under a "limiteitens" folder in the mod loader's config
 * directory: groups with a permission, a limit bonus and member UUIDs; per-item global limits; and
 * message templates. All data lives in static maps that the static initializer fills through
 * loadConfigs, so the first use of the class reads the files. A missing groups or messages file is
 * replaced by defaults that are written straight back to disk, while a missing limits file adds
 * nothing. The getters hand out the live maps, so a caller that changes one must call the matching
 * save method to keep the change.
 */
package net.norsavan.limiteitens.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public class LimiteConfig {
    /**
     * Every file and the playerdata directory resolve under this folder, so moving it moves all
     * persisted state together.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("limiteitens");
    private static final File GROUPS_FILE = CONFIG_DIR.resolve("groups.json").toFile();
    private static final File LIMITS_FILE = CONFIG_DIR.resolve("global_limits.json").toFile();
    private static final File MESSAGES_FILE = CONFIG_DIR.resolve("messages.json").toFile();
    private static final Path PLAYER_DATA_DIR = CONFIG_DIR.resolve("playerdata");

    /**
     * Keyed by group name; on load the key also becomes GroupConfig.name, so the two always match
     * for loaded groups.
     */
    private static final Map<String, GroupConfig> groups = new HashMap<>();
    /**
     * Item id to maximum count; hasLimit treats zero or a negative value as no limit.
     */
    private static final Map<ResourceLocation, Integer> globalLimits = new HashMap<>();
    private static final Map<String, String> messages = new HashMap<>();

    static {
        // Static initializers run in textual order, so the three maps above must stay declared
        // before this block or loadConfigs would find them null.
        loadConfigs();
    }

    /**
     * The members field is final but the list itself is mutable; saveGroups writes whatever it
     * holds.
     */
    public static class GroupConfig {
        public final String name;
        public final String permission;
        public final int limitBonus;
        public final List<UUID> members;

        public GroupConfig(String name, String permission, int limitBonus) {
            this.name = name;
            this.permission = permission;
            this.limitBonus = limitBonus;
            this.members = new ArrayList<>();
        }
    }

    /**
     * Public so the files can be reloaded at runtime; each loader clears its map only after its
     * file parses as a JSON object, so an unreadable file leaves the previous entries in place.
     */
    public static void loadConfigs() {
        loadGroups();
        loadGlobalLimits();
        loadMessages();
    }

    private static void loadGroups() {
        if (!GROUPS_FILE.exists()) {
            createDefaultGroups();
            return;
        }

        try (FileReader reader = new FileReader(GROUPS_FILE)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            groups.clear();

            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // The per-entry catch skips one bad group, such as one missing its permission, and
                // keeps loading the rest.
                try {
                    JsonObject groupObj = entry.getValue().getAsJsonObject();
                    // Both permission and limitBonus are required: a missing one makes get return
                    // null and the call on it throw, which the per-entry catch turns into a
                    // skipped group.
                    GroupConfig group = new GroupConfig(
                            entry.getKey(),
                            groupObj.get("permission").getAsString(),
                            groupObj.get("limitBonus").getAsInt()
                    );

                    // A missing members field loads as no members, and a malformed UUID skips only
                    // that member.
                    JsonArray membersArray = groupObj.has("members") ? groupObj.getAsJsonArray("members") : new JsonArray();
                    for (JsonElement member : membersArray) {
                        try {
                            group.members.add(UUID.fromString(member.getAsString()));
                        } catch (Exception e) {
                            System.err.println("Erro ao parsear UUID do grupo " + entry.getKey() + ": " + member);
                        }
                    }

                    groups.put(entry.getKey(), group);
                } catch (Exception e) {
                    System.err.println("Erro ao carregar grupo: " + entry.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasLimit(ResourceLocation itemId) {
        // The containsKey check comes first so a missing item never unboxes null; a stored limit
        // of 0 also returns false.
        return globalLimits.containsKey(itemId) && globalLimits.get(itemId) > 0;
    }

    /**
     * Writes the two default groups, bonus 50 and 100 with no members, to disk at once so the next
     * load reads them from the file.
     */
    private static void createDefaultGroups() {
        groups.clear();

        GroupConfig vip = new GroupConfig("vip", "limiteitens.vip", 50);
        groups.put("vip", vip);

        GroupConfig premium = new GroupConfig("premium", "limiteitens.premium", 100);
        groups.put("premium", premium);

        saveGroups();
    }

    public static void saveGroups() {
        try {
            // FileWriter cannot create missing folders, so the config directory is created first.
            if (!GROUPS_FILE.getParentFile().exists()) {
                GROUPS_FILE.getParentFile().mkdirs();
            }

            JsonObject root = new JsonObject();
            for (Map.Entry<String, GroupConfig> entry : groups.entrySet()) {
                JsonObject groupObj = new JsonObject();
                groupObj.addProperty("permission", entry.getValue().permission);
                groupObj.addProperty("limitBonus", entry.getValue().limitBonus);

                JsonArray membersArray = new JsonArray();
                for (UUID member : entry.getValue().members) {
                    membersArray.add(member.toString());
                }
                groupObj.add("members", membersArray);

                // The group name is stored only as the JSON key, not as a field; loadGroups
                // rebuilds it from that key.
                root.add(entry.getKey(), groupObj);
            }

            try (FileWriter writer = new FileWriter(GROUPS_FILE)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no file, nothing is written and the map keeps whatever it already holds.
     */
    private static void loadGlobalLimits() {
        if (!LIMITS_FILE.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(LIMITS_FILE)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            globalLimits.clear();

            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                try {
                    // An entry such as "minecraft:diamond": 64 stores a limit of 64; a bad id or a
                    // non-integer value skips only that entry.
                    ResourceLocation itemId = ResourceLocation.parse(entry.getKey());
                    globalLimits.put(itemId, entry.getValue().getAsInt());
                } catch (Exception e) {
                    System.err.println("Erro ao parsear ResourceLocation: " + entry.getKey());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveGlobalLimits() {
        try {
            if (!LIMITS_FILE.getParentFile().exists()) {
                LIMITS_FILE.getParentFile().mkdirs();
            }

            JsonObject root = new JsonObject();
            // The id's string form is the namespace:path text that ResourceLocation.parse reads
            // back on load.
            globalLimits.forEach((item, limit) -> root.addProperty(item.toString(), limit));

            try (FileWriter writer = new FileWriter(LIMITS_FILE)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void loadMessages() {
        if (!MESSAGES_FILE.exists()) {
            createDefaultMessages();
            return;
        }

        try (FileReader reader = new FileReader(MESSAGES_FILE)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            messages.clear();

            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // There is no per-entry catch here: a value that is not a string throws and ends
                // the loop, so after the clear only the entries read before it remain.
                messages.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void createDefaultMessages() {
        messages.clear();

        // Mensagens padrão
        messages.put("limit_reached", "§cLimit reached! Maximum allowed: %limit%");
        // These templates use named placeholders such as %limit%; getMessage does not replace
        // them, it fills only %1%, %2% and so on.
        messages.put("limit_reached_block", "§cBlock limit reached! Maximum allowed: %limit%");
        messages.put("global_limit_set", "§aGlobal limit set: %item% → %limit%");
        messages.put("personal_limit_set", "§aPersonal limit set for %player%: %item% → %limit%");
        messages.put("group_created", "§aGroup %group% created with permission %permission% and bonus %bonus%");
        messages.put("player_added_to_group", "§aPlayer %player% added to group %group%");

        saveMessages();
    }

    public static void saveMessages() {
        try {
            if (!MESSAGES_FILE.getParentFile().exists()) {
                MESSAGES_FILE.getParentFile().mkdirs();
            }

            JsonObject root = new JsonObject();
            messages.forEach(root::addProperty);

            try (FileWriter writer = new FileWriter(MESSAGES_FILE)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(root, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map, not a copy, so edits show at once but reach disk only through
     * saveGroups.
     */
    public static Map<String, GroupConfig> getGroups() {
        return groups;
    }

    public static Map<ResourceLocation, Integer> getGlobalLimits() {
        return globalLimits;
    }

    public static Map<String, String> getMessages() {
        return messages;
    }

    /**
     * Creates the directory on first request, so callers can write into the returned path
     * directly.
     */
    public static Path getPlayerDataDir() {
        if (!PLAYER_DATA_DIR.toFile().exists()) {
            PLAYER_DATA_DIR.toFile().mkdirs();
        }
        return PLAYER_DATA_DIR;
    }

    public static String getMessage(String key, Object... args) {
        // An unknown key comes back as the key text itself rather than null.
        String message = messages.getOrDefault(key, key);
        if (args.length > 0) {
            // Substitui placeholders %1%, %2%, etc.
            for (int i = 0; i < args.length; i++) {
                // Argument i fills placeholder %(i+1)%: "Max %1%" with argument 64 gives "Max 64",
                // and a null argument is written as "null".
                message = message.replace("%" + (i+1) + "%", String.valueOf(args[i]));
            }
        }
        return message;
    }
}
