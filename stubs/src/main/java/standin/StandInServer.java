// Stand-in for a Minecraft 1.21.1 dedicated server running NeoForge 21.1: it loads the mod as the
// loader does, posts its events, and then reads console lines from standard input (see README.md).
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;

import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public class StandInServer {
    private final MinecraftServer server = new MinecraftServer();
    private final IEventBus modBus = BusBuilder.builder().build();
    private final IEventBus gameBus = BusBuilder.builder().build();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<ResourceLocation, ServerLevel> levels = new HashMap<>();
    private final List<PermissionNode<?>> nodes;
    private final boolean withFtb;

    static {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    public static void main(String[] args) throws Exception {
        StandInServer host = new StandInServer(Arrays.asList(args).contains("--with-ftb"));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            host.console(line);
        }
        host.stop();
    }

    public StandInServer(boolean withFtb) throws Exception {
        this.withFtb = withFtb;
        List<Class<?>> classes = modClasses();
        Set<String> mods = new HashSet<>(withFtb ? Set.of("ftbchunks", "ftbteams") : Set.of());
        classes.stream().filter(type -> type.isAnnotationPresent(Mod.class)).forEach(type -> mods.add(type.getAnnotation(Mod.class).value()));
        ModList.get().setLoaded(mods);
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(Mod.class)) {
                // Only a no-argument constructor is used here; NeoForge can also pass the mod's
                // IEventBus, ModContainer and Dist to a @Mod constructor.
                type.getDeclaredConstructor().newInstance();
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // The annotation's sides and modid are not checked here, while NeoForge registers a
            // subscriber only on the sides it lists.
            if (subscriber != null) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : gameBus).register(type);
            }
        }
        modBus.post(new FMLCommonSetupEvent()).runQueuedWork();
        gameBus.post(new RegisterCommandsEvent(dispatcher));
        nodes = gameBus.post(new PermissionGatherEvent.Nodes()).getNodes();
        // The real server posts ServerAboutToStartEvent and ServerStartingEvent before this one;
        // neither is posted here.
        gameBus.post(new ServerStartedEvent(server));
        System.out.println("Done: the server has started with " + mods);
    }

    /** The classes of each mod, found as the loader finds them: beside a META-INF/neoforge.mods.toml. */
    private static List<Class<?>> modClasses() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = StandInServer.class.getClassLoader();
        for (URL modsToml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path root = Path.of(modsToml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
        }
        return classes;
    }

    /** Does what one console line says; the lines are listed in README.md. */
    public void console(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
                case "leave" -> server.getPlayerList().remove(player(words[1]));
                case "hold" -> player(words[1]).getInventory().items.set(0, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[2]))));
                case "tp" -> player(words[1]).teleportTo(level(words.length > 5 ? words[5] : "minecraft:overworld"), pos(words));
                case "place" -> place(player(words[1]), pos(words));
                case "break" -> {
                    ServerPlayer player = player(words[1]);
                    // Only the event is posted and no block is removed, whereas the real server
                    // removes the block when the event is not cancelled.
                    boolean broken = !gameBus.post(new BlockEvent.BreakEvent(player.level(), pos(words), player)).isCanceled();
                    System.out.println(String.join(" ", words) + ": " + (broken ? "broken" : "cancelled"));
                }
                case "tab" -> System.out.println(words[1] + " suggestions: " + String.join(", ", dispatcher.getCompletionSuggestions(
                        line.substring(line.indexOf('/') + 1), player(words[1]).createCommandSourceStack()).join().getList()));
                case "perm" -> {
                    PermissionNode<?> node = nodes.stream().filter(gathered -> gathered.getNodeName().equals(words[2])).findFirst()
                            .orElseThrow(() -> new IllegalArgumentException("no permission node " + words[2]));
                    ServerPlayer player = player(words[1]);
                    System.out.println(words[1] + " " + words[2] + ": " + node.getDefaultResolver().resolve(player, player.getUUID()));
                }
                case "team" -> {
                    ftbTeams().joinTeam(player(words[1]).getUUID(), team(words[2]));
                    System.out.println(words[1] + " joined the team of " + words[2]);
                }
                case "ally" -> {
                    ftbChunks().getOrCreateData(team(words[1])).addAlly(player(words[2]).getUUID());
                    System.out.println("the team of " + words[1] + " took " + words[2] + " as an ally");
                }
                case "claim" -> {
                    ChunkDimPos chunk = new ChunkDimPos(player(words[1]).level().dimension(),
                            Math.floorDiv(Integer.parseInt(words[2]), 16), Math.floorDiv(Integer.parseInt(words[3]), 16));
                    boolean claimed = ftbChunks().claim(chunk, team(words[1]));
                    System.out.println("the team of " + words[1] + (claimed ? " claimed" : " could not claim") + " chunk " + chunk.x() + " " + chunk.z());
                }
                default -> {
                    if (words[0].startsWith("/")) {
                        run(new CommandSourceStack(server, null, 4), line.trim().substring(1));
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        run(player(words[0]).createCommandSourceStack(), line.substring(line.indexOf('/') + 1));
                    } else {
                        throw new IllegalArgumentException("unknown console line");
                    }
                }
            }
        } catch (RuntimeException e) {
            System.out.println("console: cannot do '" + line + "': " + e.getMessage());
        }
    }

    public void stop() {
        // The real server posts ServerStoppingEvent before this one; it is not posted here.
        gameBus.post(new ServerStoppedEvent(server));
        System.out.println("Stopped the server");
    }

    private void join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        server.getPlayerList().add(new ServerPlayer(server, name, uuid, level("minecraft:overworld"), op ? 2 : 0));
        if (withFtb) {
            ftbTeams().playerLoggedIn(uuid, name);
        }
        System.out.println(name + " joined the game");
    }

    private void place(ServerPlayer player, BlockPos pos) {
        ItemStack held = player.getMainHandItem();
        String place = player.getName().getString() + " place " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": ";
        if (held.isEmpty()) {
            System.out.println(place + "nothing in hand");
        } else {
            BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(player.level(), pos, held.getItem().getBlock().defaultBlockState(), player);
            // Only the event is posted and no block is set, whereas the real server places the
            // block and undoes it if the event is cancelled.
            System.out.println(place + (gameBus.post(event).isCanceled() ? "cancelled" : "placed"));
        }
    }

    private void run(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private TeamManager ftbTeams() {
        if (!withFtb) {
            throw new IllegalArgumentException("FTB Chunks and FTB Teams are not loaded");
        }
        return FTBTeamsAPI.api().getManager();
    }

    private ClaimedChunkManager ftbChunks() {
        ftbTeams();
        return FTBChunksAPI.api().getManager();
    }

    /** The team the player is in. */
    private Team team(String name) {
        return ftbTeams().getTeamForPlayerID(player(name).getUUID()).orElseThrow();
    }

    private ServerLevel level(String dimension) {
        // Any dimension name makes a new level here, while a real server has only the levels it
        // created at start.
        return levels.computeIfAbsent(ResourceLocation.parse(dimension), id -> new ServerLevel(new ResourceKey<>(id)));
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }
}
