/*
 * Shows the match list from the server as stacked blocks, one per match, with a row per team and a
 * Join button that sends C2SJoinMatch for that game and team. The init and render methods walk the
 * matches with the same layout arithmetic, so buttons placed in init line up with text drawn in
 * render. A change to one loop must be copied to the other. The data is fixed at construction;
 * Refresh only sends C2SRequestLobbyScreen, and a new lobby message opens a fresh LobbyScreen
 * through the client handler.
 */
package com.admin.warfronts.client.ui;

import com.admin.warfronts.network.C2SJoinMatch;
import com.admin.warfronts.network.C2SRequestLobbyScreen;
import com.admin.warfronts.network.NetworkHandler;
import com.admin.warfronts.network.S2COpenLobbyScreen;
import com.admin.warfronts.network.S2COpenRespawnUI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class LobbyScreen extends Screen {
    private final S2COpenLobbyScreen data;
    private final List<Button> joinButtons = new ArrayList<>();

    public LobbyScreen(S2COpenLobbyScreen data) {
        super(Component.m_237113_("Warfronts Lobby"));
        this.data = data;
    }

    @Override
    protected void m_7856_() {
        // Existing widgets and joinButtons are cleared first, so a repeated init does not stack
        // duplicate buttons.
        m_169413_();
        joinButtons.clear();

        int padding = 10;
        int y = 24;

        // Anchored to the right edge: with width 400 the button starts at x 400 - 90 - 10 = 300
        // and is 80 wide.
        Button refresh = Button.m_253074_(Component.m_237113_("Refresh"), b -> NetworkHandler.sendToServer(new C2SRequestLobbyScreen()))
                .m_252987_(f_96543_ - 90 - padding, 6, 80, 18)
                .m_253136_();
        m_142416_(refresh);

        // Only Refresh is added in this case; render draws the "No active matches." line instead.
        if (data == null || data.matches == null || data.matches.isEmpty()) {
            // We'll render a line in render(); don't add widgets
            return;
        }

        for (S2COpenLobbyScreen.MatchInfo match : data.matches) {
            if (match == null) continue;

            int blockH = 54;
            int teams = match.teams != null ? match.teams.size() : 0;
            blockH += teams * 22;

            // Example: two teams give 54 + 44 = 98; with height 240, a block at y 150 ends at 248
            // > 220, so this match and every later one is skipped, not just this one.
            if (y + blockH > f_96544_ - 20) break;

            int x = padding;

            // Per-team rows with join buttons
            for (int i = 0; i < teams; i++) {
                S2COpenRespawnUI.TeamInfo team = match.teams.get(i);
                if (team == null) continue;

                // Buttons start at y + 28 per row while render draws team text at y + 30 + 4, so
                // each button shares a row with its team's stats; the text begins at x + 130,
                // right of the 110-wide button at x + 8.
                int by = y + 28 + i * 22;
                String label = "Join " + (team.displayName != null ? team.displayName : team.teamId);
                // The lambda captures this row's match and team, so each button sends its own ids;
                // null ids are sent as empty strings.
                Button join = Button.m_253074_(Component.m_237113_(label), b -> {
                            String id = match.gameId != null ? match.gameId : "";
                            String tid = team.teamId != null ? team.teamId : "";
                            NetworkHandler.sendToServer(new C2SJoinMatch(id, tid));
                        })
                        .m_252987_(x + 8, by, 110, 18)
                        .m_253136_();

                m_142416_(join);
                joinButtons.add(join);
            }

            y += blockH + 8;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);

        g.m_280488_(f_96547_, "Warfronts Lobby", 10, 8, 0xFFFFFF);

        if (data == null || data.matches == null || data.matches.isEmpty()) {
            g.m_280488_(f_96547_, "No active matches.", 10, 32, 0xCCCCCC);
            super.m_88315_(g, mouseX, mouseY, partialTick);
            return;
        }

        int padding = 10;
        int y = 24;
        // The panel is at least 200 wide even on narrow screens; the 0xAA alpha below makes it
        // translucent.
        int maxW = Math.max(200, f_96543_ - padding * 2);

        for (S2COpenLobbyScreen.MatchInfo match : data.matches) {
            if (match == null) continue;

            int blockH = 54;
            int teams = match.teams != null ? match.teams.size() : 0;
            blockH += teams * 22;

            // Must match the break condition in init, or text would be drawn for matches that have
            // no buttons.
            if (y + blockH > f_96544_ - 20) break;

            int x = padding;

            g.m_280509_(x, y, x + maxW, y + blockH, 0xAA0E0E0E);

            // Header
            String header = match.gameId + "  [" + match.mode + "]  " + match.phase;
            g.m_280488_(f_96547_, header, x + 8, y + 6, 0xFFFFFF);
            // Whole seconds by integer division, e.g. 1250 ticks shows 62s.
            int seconds = match.ticksElapsed / 20;
            g.m_280488_(f_96547_, "Time: " + seconds + "s", x + 8, y + 18, 0xAAAAAA);

            // Per-team rows
            for (int i = 0; i < teams; i++) {
                S2COpenRespawnUI.TeamInfo team = match.teams.get(i);
                if (team == null) continue;

                int by = y + 30 + i * 22;
                // Forcing the top byte to FF keeps the text opaque whatever the upper byte of rgb
                // holds.
                int color = 0xFF000000 | (team.rgb & 0xFFFFFF);

                String name = team.displayName != null ? team.displayName : team.teamId;
                g.m_280488_(f_96547_, name + "  Tickets: " + team.tickets + "  Score: " + team.score, x + 130, by + 4, color);
            }

            y += blockH + 8;
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
