// Example host: loads Warfronts as Forge would and turns typed lines into what players and the game do (see README.md).
package com.admin.warfronts.example;

import com.admin.warfronts.WarfrontsMod;
import com.admin.warfronts.client.ClientDebugBlocker;
import com.admin.warfronts.client.ClientHudOverlay;
import com.admin.warfronts.client.ClientNameTagHider;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Score;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Runs one server and one client in-process and drives them from text lines. A line starting with
 * "/" runs a command as the keyboard player; any other line names an action, and results print to
 * standard output. The keyboard is the single player whose server player the client's local player
 * was built from.
 */
public final class ConsoleHost {

    private final MinecraftServer server;
    /**
     * One client instance is used throughout. Its local player and level fields are rebuilt
     * whenever the keyboard changes hands or dimension.
     */
    private final Minecraft client = Minecraft.m_91087_();
    /**
     * Players are kept here by UUID after they quit, so a rejoining name gets back the same
     * ServerPlayer object instead of a new one.
     */
    private final Map<UUID, ServerPlayer> knownPlayers = new HashMap<>();

    private ConsoleHost(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Boots with the game directory "run" and passes each standard-input line to run until end of
     * input. HostException failures are printed by run, and the loop continues.
     */
    public static void main(String[] args) throws IOException {
        ConsoleHost host = boot(Path.of("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            host.run(line);
        }
    }

    /** Loads the mod the way Forge does, then starts the server with its three levels. */
    public static ConsoleHost boot(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        new WarfrontsMod();

        // The registry and setup events are posted on the mod bus after the mod is constructed, so
        // only listeners added by that point receive them.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterEvent(ForgeRegistries.BLOCKS));
        modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
        modBus.post(new RegisterEvent(ForgeRegistries.SOUND_EVENTS));

        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        // Work that setup listeners enqueue runs only when runEnqueuedWork is called, so this call
        // must come after the post.
        setup.runEnqueuedWork();

        // Only classes carrying @Mod.EventBusSubscriber are registered on the game bus. A class
        // without it is skipped, and its handlers then never see the HUD, name-tag or tick events
        // this host posts later.
        for (Class<?> subscriber : new Class<?>[] {ClientHudOverlay.class, ClientNameTagHider.class, ClientDebugBlocker.class}) {
            if (subscriber.isAnnotationPresent(Mod.EventBusSubscriber.class)) MinecraftForge.EVENT_BUS.register(subscriber);
        }

        MinecraftServer server = new MinecraftServer();
        // Commands are registered against this server's dispatcher. Slash lines and the console
        // action both dispatch through that same dispatcher.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        return new ConsoleHost(server);
    }

    public MinecraftServer server() { return server; }

    /** The player whose client the keyboard drives, or null. */
    public ServerPlayer keyboard() {
        // Looks up the server player by the UUID of the client's local player. Returns null when
        // nobody has joined or after the keyboard player quit.
        return client.f_91074_ != null ? server.m_6846_().m_11259_(client.f_91074_.m_20148_()) : null;
    }

    public ServerPlayer player(String name) { return server.m_6846_().getPlayerByName(name); }

    /** Carries out one action line. */
    public void run(String line) {
        String trimmed = line.trim();
        // Blank lines and lines starting with # are skipped entirely, including the level sync
        // below.
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        try {
            if (trimmed.startsWith("/")) {
                ServerPlayer p = requireKeyboard();
                server.m_129892_().m_230957_(p.m_20203_(), trimmed.substring(1));
            } else {
                String[] a = trimmed.split("\\s+");
                // rest keeps the text after the first word with its original spacing. For "slot 2
                // minecraft:stone", a holds [slot, 2, minecraft:stone] and rest is "2
                // minecraft:stone".
                String rest = trimmed.substring(a[0].length()).trim();
                action(a[0].toLowerCase(Locale.ROOT), a, rest);
            }
        } catch (HostException e) {
            // A failed line only prints "host: " and its message; any state it changed before the
            // failure stays changed.
            System.out.println("host: " + e.getMessage());
        }
        // The sync runs after every line that is not skipped, failed ones included, so the client
        // follows a dimension change caused by a command.
        syncClientLevel();
    }

    private void action(String verb, String[] a, String rest) {
        switch (verb) {
            // Permission level 4 is given only when the third word is "op" in any case; any other
            // third word joins without it.
            case "join" -> join(arg(a, 1), a.length > 2 && a[2].equalsIgnoreCase("op"));
            case "as" -> as(online(arg(a, 1)));
            case "quit" -> quit(a.length > 1 ? online(a[1]) : requireKeyboard());
            case "console" -> server.m_129892_().m_230957_(server.createCommandSourceStack(), rest);
            case "tick" -> tick(a.length > 1 ? number(a[1]) : 1);
            case "tp" -> teleport(requireKeyboard(), a);
            case "slot" -> setSlot(requireKeyboard(), number(arg(a, 1)), trimmedAfter(rest, 1));
            // Both attack and damage take a target that is either a player name or the 8-character
            // id printed by mobs. attack builds a player-attack source from the keyboard player.
            case "attack" -> hurt(arg(a, 1), new DamageSources().playerAttack(requireKeyboard()), arg(a, 2));
            case "damage" -> hurt(arg(a, 1), new DamageSources().m_269264_(), arg(a, 2));
            case "respawn" -> respawn(requireKeyboard());
            case "place" -> place(requireKeyboard(), arg(a, 1), position(a, 2));
            case "use" -> use(requireKeyboard(), position(a, 1));
            case "status" -> status(a.length > 1 ? online(a[1]) : requireKeyboard());
            case "mobs" -> mobs();
            case "tab" -> tab(requireKeyboard());
            case "screen" -> render(false, a.length > 1 ? a[1] : null);
            case "hud" -> render(true, a.length > 1 ? a[1] : null);
            // Unlike type and key, the screen check for click happens inside the clientInput
            // lambda.
            case "click" -> SimpleChannel.clientInput(() -> click(a, rest));
            case "type" -> {
                Screen screen = requireScreen();
                SimpleChannel.clientInput(() -> {
                    for (char c : rest.toCharArray()) screen.charTyped(c, 0);
                });
            }
            case "key" -> {
                Screen screen = requireScreen();
                SimpleChannel.clientInput(() -> screen.m_7933_(number(arg(a, 1)), 0, 0));
            }
            case "nametags" -> nametags(requireKeyboard());
            case "hitboxes" -> {
                // Flips the flag read back from the renderer, then prints the new state.
                boolean on = !client.m_91290_().m_114377_();
                client.m_91290_().m_114473_(on);
                System.out.println("[client] hitboxes " + (on ? "on" : "off"));
            }
            default -> throw new HostException("unknown action: " + verb);
        }
    }

    // ---- players ----

    private void join(String name, boolean op) {
        // A name already online is rejected, so the same player never joins twice.
        if (player(name) != null) throw new HostException(name + " is already online");
        // A name-based UUID over "OfflinePlayer:" plus the name gives the same id for the same
        // name every time. This is how a rejoin finds the stored player.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // A new player is created only for a UUID not seen before, with the fixed start values
        // shown. A returning player keeps the state it had when it left.
        ServerPlayer p = knownPlayers.computeIfAbsent(id, k -> {
            ServerPlayer created = new ServerPlayer(server, server.m_129783_(), k, name);
            created.m_7678_(0.5, 64.0, 0.5, 0.0f, 0.0f);
            return created;
        });
        // Permission is set again on every join, so a player who joined as op and rejoins without
        // "op" loses it.
        p.setPermissionLevel(op ? 4 : 0);
        // The first player to join while nobody holds the keyboard receives it; later joins leave
        // the keyboard where it is.
        if (client.f_91074_ == null) giveKeyboard(p);
        server.m_6846_().placeNewPlayer(p);
    }

    /**
     * Moves the keyboard to another online player by rebuilding the client level and local player.
     * The previous keyboard player stays online.
     */
    private void as(ServerPlayer p) {
        client.m_91152_(null);
        giveKeyboard(p);
    }

    private void giveKeyboard(ServerPlayer p) {
        // The client level is keyed by the player's current level id and shares the server's
        // scoreboard, the same object that tab reads teams and sidebar scores from.
        client.f_91073_ = new ClientLevel(p.m_9236_().m_46472_(), server.m_129896_());
        client.f_91074_ = new LocalPlayer(client.f_91073_, p);
    }

    private void quit(ServerPlayer p) {
        // This is checked before removal, because keyboard() looks the player up among those
        // online and would return null afterwards.
        boolean wasKeyboard = p == keyboard();
        server.m_6846_().remove(p);
        // Only when the keyboard player leaves are the client fields cleared, which lets the next
        // join take the keyboard.
        if (wasKeyboard) {
            client.m_91152_(null);
            client.f_91074_ = null;
            client.f_91073_ = null;
        }
    }

    private void respawn(ServerPlayer p) {
        // Respawn is allowed only at health 0 or below.
        if (p.m_21223_() > 0.0f) throw new HostException(p.m_6302_() + " is not dead");
        server.m_6846_().respawn(p);
    }

    /** The keyboard's client follows its player into another level. */
    private void syncClientLevel() {
        ServerPlayer p = keyboard();
        // When the player's level id differs from the client level's, giveKeyboard rebuilds both
        // the level and the local player.
        if (p != null && !client.f_91073_.m_46472_().equals(p.m_9236_().m_46472_())) giveKeyboard(p);
    }

    // ---- world ----

    private void tick(int n) {
        // Each step ticks the server, posts the client END tick event and then ticks any open
        // screen. A count of 0 or less does nothing.
        for (int i = 0; i < n; i++) {
            server.tickServer();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            if (client.f_91080_ != null) client.f_91080_.m_86600_();
        }
    }

    private void teleport(ServerPlayer p, String[] a) {
        // The optional fifth word picks a dimension, as in "tp 10 64 -5 minecraft:the_nether";
        // otherwise the player stays in its current level. Rotation is kept.
        ServerLevel level = a.length > 4 ? level(a[4]) : p.m_284548_();
        p.m_8999_(level, decimal(arg(a, 1)), decimal(arg(a, 2)), decimal(arg(a, 3)), p.m_146908_(), p.m_146909_());
    }

    private void setSlot(ServerPlayer p, int slot, String item) {
        if (slot < 0 || slot > 8) throw new HostException("slot must be 0-8");
        // The stack is written straight into the hotbar list, at the same indices 0-8 that status
        // prints.
        p.m_150109_().f_35974_.set(slot, stack(item));
    }

    /**
     * "empty" gives the empty stack. Text starting with "{" is parsed as an NBT compound, and any
     * parse failure becomes a HostException. Anything else must be an item id present in the
     * registry.
     */
    private static ItemStack stack(String item) {
        if (item.equalsIgnoreCase("empty")) return ItemStack.f_41583_;
        if (item.startsWith("{")) {
            try {
                return ItemStack.m_41712_(TagParser.m_129359_(item));
            } catch (Exception e) {
                throw new HostException(e.getMessage());
            }
        }
        ResourceLocation id = ResourceLocation.m_135820_(item);
        if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) throw new HostException("unknown item: " + item);
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id));
    }

    private void hurt(String target, DamageSource source, String amount) {
        // The amount is parsed as a double and narrowed to float.
        target(target).m_6469_(source, (float) decimal(amount));
    }

    private void place(ServerPlayer p, String blockId, BlockPos pos) {
        ResourceLocation id = ResourceLocation.m_135820_(blockId);
        Block block = id != null ? BuiltInRegistries.BLOCK.m_7745_(id) : null;
        if (block == null) throw new HostException("unknown block: " + blockId);
        p.m_9236_().m_7731_(pos, block.defaultBlockState(), 3);
    }

    private void use(ServerPlayer p, BlockPos pos) {
        BlockState state = p.m_9236_().getBlockState(pos);
        if (state == null) throw new HostException("no block at " + pos);
        // The block's use handler is called directly with the main hand and a hit result at pos,
        // as if the keyboard player used that block.
        state.getBlock().m_6227_(state, p.m_9236_(), pos, p, InteractionHand.MAIN_HAND, new BlockHitResult(pos));
    }

    // ---- what the host prints ----

    private void status(ServerPlayer p) {
        String name = p.m_6302_();
        // Prints the dimension, the position to one decimal, health over maximum health, food
        // level and game mode.
        System.out.printf(Locale.ROOT, "status %s: %s %.1f %.1f %.1f health %.1f/%.1f food %d %s%n", name,
                p.m_9236_().m_46472_().m_135782_(), p.m_20185_(), p.m_20186_(), p.m_20189_(),
                p.m_21223_(), p.m_21233_(), p.m_36324_().getFoodLevel(), p.gameMode());
        StringBuilder hotbar = new StringBuilder();
        // Only non-empty hotbar slots are listed; if all are empty, the line says "empty".
        for (int i = 0; i < 9; i++) {
            ItemStack st = p.m_150109_().f_35974_.get(i);
            if (!st.m_41619_()) hotbar.append(' ').append(i).append('=').append(st);
        }
        System.out.println("status " + name + ": hotbar" + (hotbar.length() > 0 ? hotbar : " empty"));
        StringBuilder armor = new StringBuilder();
        // All four armor slots are always printed, with "-" for an empty slot.
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack st = p.m_6844_(slot);
            armor.append(' ').append(slot.name().toLowerCase(Locale.ROOT)).append('=').append(st.m_41619_() ? "-" : st.m_41720_());
        }
        System.out.println("status " + name + ": armor" + armor);
    }

    private void mobs() {
        int count = 0;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity e : level.getAllEntities()) {
                // Players, non-living entities and any living entity that fails the m_6084_ check
                // are skipped.
                if (e instanceof ServerPlayer || !(e instanceof LivingEntity le) || !le.m_6084_()) continue;
                count++;
                System.out.printf(Locale.ROOT, "mob %s %s %s %.1f %.1f %.1f health %.1f/%.1f attack %s speed %s data %s%n",
                        shortId(e), e.getType(), level.m_46472_().m_135782_(), e.m_20185_(), e.m_20186_(), e.m_20189_(),
                        le.m_21223_(), le.m_21233_(), attribute(le, Attributes.f_22281_), attribute(le, Attributes.f_22279_),
                        e.getPersistentData());
            }
        }
        if (count == 0) System.out.println("mobs: none");
    }

    /**
     * Returns "-" when the entity lacks the attribute, otherwise its value to two decimals.
     */
    private static String attribute(LivingEntity e, net.minecraft.world.entity.ai.attributes.Attribute attribute) {
        AttributeInstance a = e.m_21051_(attribute);
        return a == null ? "-" : String.format(Locale.ROOT, "%.2f", a.m_22115_());
    }

    private void tab(ServerPlayer p) {
        // Header and footer come from the last tab-list packet sent to this player, with "-" when
        // none was sent. Newlines are shown as " / ".
        ClientboundTabListPacket packet = p.f_8906_.lastTabList();
        System.out.println("tab header: " + (packet != null ? packet.header().getString().replace("\n", " / ") : "-"));
        System.out.println("tab footer: " + (packet != null ? packet.footer().getString().replace("\n", " / ") : "-"));
        // The sidebar section is printed only when an objective occupies display slot 1.
        Objective sidebar = server.m_129896_().m_83416_(1);
        if (sidebar != null) {
            System.out.println("sidebar: " + sidebar.getDisplayName().getString());
            for (Score s : server.m_129896_().getPlayerScores(sidebar)) {
                System.out.println("sidebar " + s.getOwner() + ": " + s.getScore());
            }
        }
        for (ServerPlayer other : server.m_6846_().getPlayers()) {
            PlayerTeam team = server.m_129896_().getPlayersTeam(other.m_6302_());
            // Players with a team are printed as team text before the name plus the team suffix,
            // for example "[Red] Alex".
            System.out.println("tab " + other.m_6302_() + ": " + (team == null ? "(no team)"
                    : team.m_83370_().getString() + other.m_6302_() + team.getPlayerSuffix().getString()));
        }
    }

    private void render(boolean hud, String file) {
        // Draws onto a 640x360 ARGB canvas filled with a dark background, then prints each
        // non-blank drawn string with its coordinates.
        BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(image);
        g.m_280509_(0, 0, 640, 360, 0xFF202020);
        if (hud) {
            // The HUD path needs a keyboard player and fails the line without one. Drawing happens
            // in whichever overlay handlers are registered for the post-hotbar event.
            requireKeyboard();
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(g, VanillaGuiOverlay.HOTBAR.type()));
        } else {
            requireScreen().m_88315_(g, -1, -1, 0.0f);
        }
        for (GuiGraphics.DrawnString s : g.drawnStrings()) {
            if (!s.text().isBlank()) System.out.println("[" + (hud ? "hud" : "screen") + "] " + s.x() + "," + s.y() + " " + s.text());
        }
        if (file != null) {
            try {
                File out = new File(file);
                // Missing parent folders are created before writing, and a write error becomes a
                // HostException.
                if (out.getParentFile() != null) out.getParentFile().mkdirs();
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new HostException("cannot write " + file + ": " + e.getMessage());
            }
        }
    }

    private void click(String[] a, String rest) {
        Screen screen = requireScreen();
        // Exactly two numeric words click at those coordinates, so "click 10 20" never matches a
        // widget labelled "10 20". Otherwise rest must equal an active widget's label exactly.
        if (a.length == 3 && isNumber(a[1]) && isNumber(a[2])) {
            screen.m_6375_(decimal(a[1]), decimal(a[2]), 0);
            return;
        }
        for (AbstractWidget w : screen.widgets()) {
            if (w.f_93623_ && w.getMessage().getString().equals(rest)) {
                // The click lands at the widget's centre. A widget at 100,50 sized 80x20 gets a
                // click at 140,60.
                screen.m_6375_(w.m_252754_() + w.getWidth() / 2.0, w.m_252907_() + w.getHeight() / 2.0, 0);
                return;
            }
        }
        throw new HostException("no active widget labelled " + rest);
    }

    private void nametags(ServerPlayer viewer) {
        for (ServerPlayer other : server.m_6846_().getPlayers()) {
            // The viewer is skipped. Each other player is wrapped as a RemotePlayer in the client
            // level, and its tag counts as hidden if a handler cancels the event or sets DENY.
            if (other == viewer) continue;
            RenderNameTagEvent event = new RenderNameTagEvent(new RemotePlayer(client.f_91073_, other));
            MinecraftForge.EVENT_BUS.post(event);
            boolean shown = !event.isCanceled() && event.getResult() != Event.Result.DENY;
            System.out.println("[client] nametag " + other.m_6302_() + " " + (shown ? "shown" : "hidden"));
        }
    }

    // ---- parsing ----

    private static final class HostException extends RuntimeException {
        /**
         * Marks a failure of one line; run catches it and prints the message.
         */
        HostException(String message) {
            super(message);
        }
    }

    private ServerPlayer requireKeyboard() {
        ServerPlayer p = keyboard();
        if (p == null) throw new HostException("nobody has the keyboard (join first)");
        return p;
    }

    private Screen requireScreen() {
        if (client.f_91080_ == null) throw new HostException("no screen is open");
        return client.f_91080_;
    }

    /**
     * Unlike player, this fails the line when the name is not online.
     */
    private ServerPlayer online(String name) {
        ServerPlayer p = player(name);
        if (p == null) throw new HostException("unknown player: " + name);
        return p;
    }

    /**
     * Player names are tried first, then living entities in every level whose id prefix matches;
     * the first match found wins.
     */
    private LivingEntity target(String name) {
        ServerPlayer p = player(name);
        if (p != null) return p;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity e : level.getAllEntities()) {
                if (e instanceof LivingEntity le && shortId(e).equals(name)) return le;
            }
        }
        throw new HostException("unknown target: " + name);
    }

    /**
     * The first 8 characters of the UUID text, which is the part before its first hyphen.
     */
    private static String shortId(Entity e) { return e.m_20148_().toString().substring(0, 8); }

    private ServerLevel level(String dimension) {
        ResourceLocation id = ResourceLocation.m_135820_(dimension);
        ServerLevel level = id != null ? server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id)) : null;
        if (level == null) throw new HostException("unknown dimension: " + dimension);
        return level;
    }

    private static BlockPos position(String[] a, int from) {
        return new BlockPos(number(arg(a, from)), number(arg(a, from + 1)), number(arg(a, from + 2)));
    }

    private static String arg(String[] a, int i) {
        // The message reports the missing index, so "place minecraft:stone" reports "missing
        // argument 2 for place".
        if (i >= a.length) throw new HostException("missing argument " + i + " for " + a[0]);
        return a[i];
    }

    /** The text after the first n words of rest. */
    private static String trimmedAfter(String rest, int n) {
        // The split limit of n+1 keeps spaces inside the last part. With rest "2 {Count:1b,
        // id:\"minecraft:stone\"}" and n=1, the whole NBT text is returned intact.
        String[] parts = rest.split("\\s+", n + 1);
        if (parts.length <= n) throw new HostException("missing argument");
        return parts[n];
    }

    /**
     * Accepts an optional minus sign, digits and an optional fraction. A leading "+", an exponent
     * or a bare ".5" is rejected.
     */
    private static boolean isNumber(String s) { return s.matches("-?\\d+(\\.\\d+)?"); }

    private static int number(String s) {
        try {
            // Only whole numbers are accepted, so "1.5" fails the line.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new HostException("not a number: " + s);
        }
    }

    private static double decimal(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new HostException("not a number: " + s);
        }
    }
}
