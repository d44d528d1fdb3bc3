/*
 * Draws a list of spawns in fixed rows and reports a clicked spawn's id through onSelect. Respawn
 * and deploy spawn data are both converted into one Entry shape with a state. Respawn spawns map
 * unsafe to UNSAFE and the rest to AVAILABLE; deploy spawns with no state count as UNAVAILABLE.
 * Only AVAILABLE rows, and UNSAFE ones when allowed, can be chosen. The selection is kept by id,
 * so it still highlights after the data is reloaded.
 */
package com.admin.warfronts.client.ui;

import com.admin.warfronts.network.S2COpenDeployScreen;
import com.admin.warfronts.network.S2COpenRespawnUI;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Custom spawn selector.
 *
 * Selection is by spawn ID.
 */
public final class WidgetSpawnList extends AbstractWidget {

    private static final class Entry {
        String spawnId;
        String name;
        S2COpenDeployScreen.SpawnState state;
    }

    private final Consumer<String> onSelect;

    /**
     * Replaced by a new list on each set call rather than edited in place.
     */
    private List<Entry> spawns = new ArrayList<>();
    /**
     * May name a spawn that is not in the list; then no row is highlighted.
     */
    private String selectedSpawn;
    private boolean allowUnsafeSelection;

    public WidgetSpawnList(Minecraft mc, int x, int y, int width, int height, Consumer<String> onSelect) {
        super(x, y, width, height, Component.m_237119_());
        this.onSelect = onSelect;
    }

    public void setData(List<S2COpenRespawnUI.SpawnInfo> spawns) {
        this.spawns = new ArrayList<>();
        // Null input leaves the list empty, so nothing is drawn and every click returns false.
        if (spawns == null) return;
        for (S2COpenRespawnUI.SpawnInfo s : spawns) {
            Entry e = new Entry();
            e.spawnId = s.spawnId;
            e.name = s.name;
            e.state = s.unsafe ? S2COpenDeployScreen.SpawnState.UNSAFE : S2COpenDeployScreen.SpawnState.AVAILABLE;
            this.spawns.add(e);
        }
    }

    public void setDataDeploy(List<S2COpenDeployScreen.SpawnInfo> spawns) {
        this.spawns = new ArrayList<>();
        if (spawns == null) return;
        for (S2COpenDeployScreen.SpawnInfo s : spawns) {
            Entry e = new Entry();
            e.spawnId = s.spawnId;
            e.name = s.name;
            e.state = s.state != null ? s.state : S2COpenDeployScreen.SpawnState.UNAVAILABLE;
            this.spawns.add(e);
        }
    }

    /**
     * Sets the highlight without the selectable check and without calling onSelect.
     */
    public void setSelectedSpawn(String spawnId) {
        this.selectedSpawn = spawnId;
    }

    public void setAllowUnsafeSelection(boolean allow) {
        this.allowUnsafeSelection = allow;
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Draw a simple list.
        int y0 = m_252907_();
        // Rows are 22 apart and 20 tall, leaving a 2-pixel gap; the click handler divides by the
        // same 22.
        int lineH = 22;
        int idx = 0;

        for (Entry s : spawns) {
            int by = y0 + idx * lineH;
            // Rows that would cross the bottom edge are not drawn; with height 100, rows start at
            // 0, 22, 44 and 66 (66 + 20 = 86), and the next, at 88, is cut.
            if (by + 20 > m_252907_() + f_93619_) break;
            int color = s.spawnId.equals(selectedSpawn) ? 0xFF444444 : 0xFF222222;
            g.m_280509_(m_252754_(), by, m_252754_() + f_93618_, by + 20, color);

            String label = s.name;
            int labelColor = 0xFFFFFF;
            if (s.state == S2COpenDeployScreen.SpawnState.UNSAFE) {
                label = label + " (unsafe)";
                labelColor = 0xFF5555;
            } else if (s.state == S2COpenDeployScreen.SpawnState.UNAVAILABLE) {
                label = label + " (unavailable)";
                labelColor = 0xAAAAAA;
            }

            g.m_280488_(Minecraft.m_91087_().f_91062_, label, m_252754_() + 6, by + 6, labelColor);

            idx++;
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!m_5953_(mouseX, mouseY)) return false;

        int relY = (int) (mouseY - m_252907_());
        // Integer division picks the row: relY 50 gives 50 / 22 = 2, and clicks in the gap below a
        // row count for that row.
        int idxClicked = relY / 22;
        if (idxClicked >= 0 && idxClicked < spawns.size()) {
            Entry s = spawns.get(idxClicked);
            boolean selectable = s.state == S2COpenDeployScreen.SpawnState.AVAILABLE
                    || (allowUnsafeSelection && s.state == S2COpenDeployScreen.SpawnState.UNSAFE);
            // A locked row still returns true, so the click counts as handled but changes neither
            // the selection nor the callback.
            if (!selectable) return true;
            selectedSpawn = s.spawnId;
            onSelect.accept(selectedSpawn);
            return true;
        }

        // Clicks below the last entry inside the widget return false.
        return false;
    }

    @Override
    protected void m_168797_(NarrationElementOutput narration) {
        // No narration for this widget.
    }
}
