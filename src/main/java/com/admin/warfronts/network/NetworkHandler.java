/*
 * Sets up the mod's one Forge SimpleChannel and wraps sending on it. init builds the channel and
 * registers ten message types, each with its encoder, its decoder and a handler run on the main
 * thread. The server-side helpers build a packet from the match or the player and send it to that
 * single player. sendToServer is the client's path for C2S messages. init must run before any
 * send, because each helper checks the shared CHANNEL field and quietly drops the message while it
 * is still null.
 */
package com.admin.warfronts.network;

import com.admin.warfronts.WarfrontsMod;
import com.admin.warfronts.runtime.GameManager;
import com.admin.warfronts.runtime.MatchInstance;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Registers all packets and provides helpers for sending them.
 */
public final class NetworkHandler {

    /**
     * Both sides accept only a peer that reports exactly this string, and refuse a peer with any
     * other value rather than exchange packets it might decode differently.
     */
    private static final String PROTOCOL = "9";

    /**
     * Stays null until init runs, and every send helper tests it first.
     */
    private static SimpleChannel CHANNEL;

    private NetworkHandler() {}

    /**
     * Each registration takes the next value, so the order of the registrations in init fixes
     * every message id, and client and server agree only because both run this same sequence.
     */
    private static int nextId = 0;

    public static void init() {
        CHANNEL = NetworkRegistry.ChannelBuilder.named(WarfrontsMod.id("main"))
                .clientAcceptedVersions(version -> PROTOCOL.equals(version))
                .serverAcceptedVersions(version -> PROTOCOL.equals(version))
                .networkProtocolVersion(() -> PROTOCOL)
                .simpleChannel();

        // Gets id 0, and the ids then run up to 9 for C2SRequestLobbyScreen; inserting a
        // registration in the middle shifts every id after it.
        CHANNEL.messageBuilder(S2COpenDeployScreen.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2COpenDeployScreen::encode)
                .decoder(S2COpenDeployScreen::decode)
                .consumerMainThread(S2COpenDeployScreen::handle)
                .add();

        // Registered on the same channel as the S2C messages but marked PLAY_TO_SERVER, and it
        // takes id 1.
        CHANNEL.messageBuilder(C2SSelectDeployment.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SSelectDeployment::encode)
                .decoder(C2SSelectDeployment::decode)
                .consumerMainThread(C2SSelectDeployment::handle)
                .add();

        CHANNEL.messageBuilder(S2CDeploymentResult.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CDeploymentResult::encode)
                .decoder(S2CDeploymentResult::decode)
                .consumerMainThread(S2CDeploymentResult::handle)
                .add();

        CHANNEL.messageBuilder(S2COpenRespawnUI.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2COpenRespawnUI::encode)
                .decoder(S2COpenRespawnUI::decode)
                .consumerMainThread(S2COpenRespawnUI::handle)
                .add();

        CHANNEL.messageBuilder(S2CMatchStateUpdate.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2CMatchStateUpdate::encode)
                .decoder(S2CMatchStateUpdate::decode)
                .consumerMainThread(S2CMatchStateUpdate::handle)
                .add();

        CHANNEL.messageBuilder(S2COpenLobbyScreen.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2COpenLobbyScreen::encode)
                .decoder(S2COpenLobbyScreen::decode)
                .consumerMainThread(S2COpenLobbyScreen::handle)
                .add();

        CHANNEL.messageBuilder(S2COpenOpsScreen.class, nextId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(S2COpenOpsScreen::encode)
                .decoder(S2COpenOpsScreen::decode)
                .consumerMainThread(S2COpenOpsScreen::handle)
                .add();

        CHANNEL.messageBuilder(C2SJoinMatch.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SJoinMatch::encode)
                .decoder(C2SJoinMatch::decode)
                .consumerMainThread(C2SJoinMatch::handle)
                .add();

        CHANNEL.messageBuilder(C2SRunCommand.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SRunCommand::encode)
                .decoder(C2SRunCommand::decode)
                .consumerMainThread(C2SRunCommand::handle)
                .add();

        CHANNEL.messageBuilder(C2SRequestLobbyScreen.class, nextId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(C2SRequestLobbyScreen::encode)
                .decoder(C2SRequestLobbyScreen::decode)
                .consumerMainThread(C2SRequestLobbyScreen::handle)
                .add();
    }

    // --- Send helpers ---

    /** Build and send the deploy screen packet to a player. */
    public static void openDeployScreen(ServerPlayer player, MatchInstance match) {
        // Returns without sending when init has not run yet, so callers need no check of their
        // own.
        if (CHANNEL == null) return;
        // The content is built for this particular player, because from receives both the match
        // and the player.
        S2COpenDeployScreen pkt = S2COpenDeployScreen.from(match, player);
        // Sent only to this one player's connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), pkt);
    }

    /** Send deployment result to player. */
    public static void sendDeploymentResult(ServerPlayer player, String gameId, boolean accepted, String reason) {
        if (CHANNEL == null) return;
        // reason may be null here, since the packet's encoder writes an empty string in its place.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new S2CDeploymentResult(gameId, accepted, reason));
    }

    /** The respawn UI reuses the deploy screen packet. */
    public static void openRespawnUI(ServerPlayer player, MatchInstance match) {
        // Goes through openDeployScreen, so it shares the null-channel guard and sends an
        // S2COpenDeployScreen packet rather than S2COpenRespawnUI.
        openDeployScreen(player, match);
    }

    /**
     * Match state update: elapsed ticks, respawn countdown, ticket counts, point owner/progress.
     */
    public static void sendMatchStateUpdate(ServerPlayer player, MatchInstance match) {
        if (CHANNEL == null) return;
        // Built fresh on each call from the match's current state, and the spawn safety map inside
        // it is filled only while the player is dead.
        S2CMatchStateUpdate pkt = S2CMatchStateUpdate.from(match, player);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), pkt);
    }

    /** Build and send the lobby screen packet to a player. */
    public static void openLobbyScreen(ServerPlayer player) {
        if (CHANNEL == null) return;
        S2COpenLobbyScreen pkt = S2COpenLobbyScreen.from(player);
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), pkt);
    }

    /** Open the ops panel with the list of game ids. */
    public static void openOpsScreen(ServerPlayer player) {
        if (CHANNEL == null) return;
        // The ids are taken from the GameManager singleton at send time, so the panel lists the
        // games that exist at that moment.
        List<String> ids = GameManager.get().listGameIds();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2COpenOpsScreen(ids));
    }

    /** Send a C2S packet to the server. Used from the client. */
    public static void sendToServer(Object msg) {
        if (CHANNEL == null) return;
        // Called from the client, where the channel sends to the connected server, and msg is
        // dropped if init has not run.
        CHANNEL.sendToServer(msg);
    }
}
