package com.admin.warfronts.client;

import com.admin.warfronts.TestGame;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.RemotePlayer;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

/** What the keyboard's client shows, read the way the host's screen, hud and nametags actions read it. */
final class ClientView {
    private ClientView() {}

    static Screen screen() {
        // Null when no screen is open.
        return Minecraft.m_91087_().f_91080_;
    }

    /** Draws the open screen on a 640x360 image. */
    static GuiGraphics render() {
        // Each call draws into a fresh image, so strings from earlier renders never pile up.
        GuiGraphics g = new GuiGraphics(new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB));
        // The mouse at -1,-1 lies off the image, so no widget draws as hovered.
        screen().m_88315_(g, -1, -1, 0.0f);
        return g;
    }

    /** The strings the open screen draws. */
    static List<String> drawn() {
        return render().drawnStrings().stream().map(GuiGraphics.DrawnString::text).toList();
    }

    /** The strings the in-game overlay draws. */
    static List<String> hud() {
        GuiGraphics g = new GuiGraphics(new BufferedImage(640, 360, BufferedImage.TYPE_INT_ARGB));
        // Only handlers of the hotbar overlay's Post event draw here.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(g, VanillaGuiOverlay.HOTBAR.type()));
        return g.drawnStrings().stream().map(GuiGraphics.DrawnString::text).toList();
    }

    static AbstractWidget widget(String label) {
        // The first widget whose label matches exactly; throws if there is none.
        return screen().widgets().stream().filter(w -> w.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    /** Whether the keyboard's client draws the name tag of that player. */
    static boolean tagShown(String name) {
        Minecraft mc = Minecraft.m_91087_();
        // Wraps the connected player in a client-side player in the client level; the player must
        // be online.
        RenderNameTagEvent event = new RenderNameTagEvent(new RemotePlayer(mc.f_91073_, TestGame.player(name)));
        MinecraftForge.EVENT_BUS.post(event);
        // Hidden either by cancelling the event or by a DENY result.
        return !event.isCanceled() && event.getResult() != Event.Result.DENY;
    }

    /** The last message the player received. */
    static String last(String name) {
        List<String> got = TestGame.received(name);
        // Empty string when nothing was received, so an assert fails on the value instead of
        // throwing.
        return got.isEmpty() ? "" : got.get(got.size() - 1);
    }
}
