// Stand-in for Minecraft's client: the singleton holding font, window, textures, player, level and open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** font */
    public final Font f_91062_ = new Font();
    /** level (null when not in a world) */
    public ClientLevel f_91073_;
    /** player (null when not in a world) */
    public LocalPlayer f_91074_;
    /** screen (null when none is open) */
    public Screen f_91080_;

    private final Window window = new Window(640, 360);
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    private Minecraft() {
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** setScreen: closes the open screen, then opens and initialises the new one (null just closes). */
    public void m_91152_(Screen screen) {
        Screen old = this.f_91080_;
        if (old != null) {
            old.removed();
        }
        // Null stays null here even outside a world, where Minecraft opens its title screen
        // instead.
        this.f_91080_ = screen;
        if (screen != null) {
            String name = screen.getClass().getSimpleName();
            if (name.isEmpty()) {
                String full = screen.getClass().getName();
                name = full.substring(full.lastIndexOf('.') + 1);
            }
            System.out.println("[client] screen " + name);
            screen.init(this, window.m_85445_(), window.m_85446_());
        } else if (old != null) {
            System.out.println("[client] screen closed");
        }
    }
}
