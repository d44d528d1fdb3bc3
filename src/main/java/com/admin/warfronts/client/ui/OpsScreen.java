/*
 * Gives a command box whose text the Run button sends to the server as C2SRunCommand, plus
 * template buttons that only rewrite the box. Templates contain <id>, which fillTemplate swaps for
 * the game picked with the < and > buttons. The selection index moves freely on clicks and is
 * wrapped into range only when selectedGameId reads it, both when filling a template and on every
 * render. Key presses go to the focused box first, so typing is not taken as screen shortcuts.
 */
package com.admin.warfronts.client.ui;

import com.admin.warfronts.network.C2SRunCommand;
import com.admin.warfronts.network.NetworkHandler;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Minimal ops console:
 * - a command text box with a Run button
 * - quick buttons that fill common templates
 */
public final class OpsScreen extends Screen {
    private EditBox commandBox;

    private final List<String> gameIds;
    /**
     * Can drift outside the list after < or > clicks; selectedGameId folds it back into range.
     */
    private int selectedGameIdx;

    public OpsScreen(List<String> gameIds) {
        super(Component.m_237113_("Warfronts Ops"));
        // Null becomes an empty list, and copying means later changes to the caller's list do not
        // affect the selection.
        this.gameIds = gameIds == null ? List.of() : List.copyOf(gameIds);
        this.selectedGameIdx = 0;
    }

    private String selectedGameId() {
        if (gameIds.isEmpty()) return "";
        // floorMod wraps both ways: with 3 ids, -1 becomes 2 and 3 becomes 0, and the wrapped
        // value is stored back.
        selectedGameIdx = Math.floorMod(selectedGameIdx, gameIds.size());
        return gameIds.get(selectedGameIdx);
    }

    private void fillTemplate(String cmd) {
        if (commandBox == null) return;
        String id = selectedGameId();
        // With no games the id is blank, so <id> stays in the text for the user to replace by
        // hand.
        if (!id.isBlank()) {
            cmd = cmd.replace("<id>", id);
        }
        // Replaces the whole box content, so anything typed before is lost.
        commandBox.m_94144_(cmd);
    }

    @Override
    protected void m_7856_() {
        int padding = 10;

        // Example: width 854 gives a 360-wide box and puts Run at x 10 + 360 + 6 = 376.
        int boxW = Math.min(360, this.f_96543_ - padding * 2);
        int boxX = padding;
        int boxY = 36;

        commandBox = new EditBox(this.f_96547_, boxX, boxY, boxW, 18, Component.m_237113_("Command"));
        commandBox.m_94144_("warfronts ");
        commandBox.m_94199_(200);
        m_142416_(commandBox);

        // Run button
        int btnX = boxX + boxW + 6;
        int btnY = boxY;
        Button run = Button.m_253074_(Component.m_237113_("Run"), b -> runCommand())
                .m_252987_(btnX, btnY, 50, 18)
                .m_253136_();
        m_142416_(run);

        // Selected gameId helper row
        int selectorY = boxY + 22;

        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> selectedGameIdx--)
                .m_252987_(boxX, selectorY, 20, 18)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> selectedGameIdx++)
            .m_252987_(boxX + 24, selectorY, 20, 18)
                .m_253136_());

        // Use ID also overwrites the box, with a set command for the selected game.
        m_142416_(Button.m_253074_(Component.m_237113_("Use ID"), b -> fillTemplate("warfronts game set <id> "))
                .m_252987_(boxX + 48, selectorY, 60, 18)
                .m_253136_());

        // Template buttons (fill the command box only)
        int templateY = boxY + 54;

        // Template rows start 54 below the box, under the selector row and the selected-game line
        // drawn at y 78.
        m_142416_(templateButton("Create", "warfronts game create <id> <conquest|tdm|waves>", boxX, templateY));
        m_142416_(templateButton("Start", "warfronts game start <id>", boxX + 86, templateY));
        m_142416_(templateButton("Stop", "warfronts game stop <id>", boxX + 172, templateY));
        m_142416_(templateButton("Join", "warfronts game join <id> <team|auto>", boxX + 258, templateY));

        templateY += 24;
        m_142416_(templateButton("Tickets", "warfronts game set <id> tickets <num>", boxX, templateY));
        m_142416_(templateButton("Time", "warfronts game set <id> timelimit <minutes>", boxX + 86, templateY));
        m_142416_(templateButton("Kills", "warfronts game set <id> killlimit <num>", boxX + 186, templateY));
        m_142416_(templateButton("Redeploy", "warfronts redeploy", boxX + 272, templateY));

        templateY += 24;
        m_142416_(templateButton("Bounds", "warfronts game set <id> bounds <x1> <y1> <z1> <x2> <y2> <z2>", boxX, templateY));
        m_142416_(templateButton("BoundsHere", "warfronts game set <id> boundsHere <radius>", boxX + 86, templateY));
        m_142416_(templateButton("CameraHere", "warfronts game set <id> cameraHere", boxX + 200, templateY));

        templateY += 24;
        m_142416_(templateButton("Spawn Add", "warfronts spawn add <id> <name>", boxX, templateY));
        m_142416_(templateButton("Point Add", "warfronts point add <id> <name>", boxX + 86, templateY));
        m_142416_(templateButton("Loadout", "warfronts loadout list", boxX + 172, templateY));
    }

    private Button templateButton(String label, String cmd, int x, int y) {
        // Each button captures its own cmd string and calls fillTemplate when clicked.
        return Button.m_253074_(Component.m_237113_(label), b -> fillTemplate(cmd))
                .m_252987_(x, y, 80, 18)
                .m_253136_();
    }

    private void runCommand() {
        if (commandBox == null) return;
        // The box text is sent unchanged, including the prefilled prefix.
        String cmd = commandBox.m_94155_();
        NetworkHandler.sendToServer(new C2SRunCommand(cmd));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While the command box is focused it consumes key input, except Escape
        if (commandBox != null && commandBox.m_93696_() && keyCode != 256) {
            // The key counts as handled when the box takes it or when commandBox.m_94204_() is
            // true; in neither case does the screen's own key handling run.
            return commandBox.m_7933_(keyCode, scanCode, modifiers) || commandBox.m_94204_();
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        g.m_280488_(this.f_96547_, "Warfronts Ops", 10, 8, 0xFFFFFF);

        g.m_280488_(this.f_96547_, "Run a warfronts command or click a template.", 10, 22, 0xAAAAAA);
        // Reading the id here also wraps the stored index on every frame.
        String id = selectedGameId();
        g.m_280488_(this.f_96547_, "Selected game: " + (id.isBlank() ? "<none>" : id), 10, 78, 0xAAAAAA);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
