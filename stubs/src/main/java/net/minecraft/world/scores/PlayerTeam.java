// Stand-in for Minecraft's PlayerTeam: a scoreboard team's prefix, suffix and members (colour and friendly fire are taken and not kept).
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component prefix = Component.m_237119_();
    private Component suffix = Component.m_237119_();

    public PlayerTeam(String name) {
        this.name = name;
    }

    @Override
    public String m_5758_() { return name; }

    @Override
    public Collection<String> m_6809_() { return players; }

    public void m_83351_(ChatFormatting color) {}

    public void m_83355_(boolean allow) {}

    /**
     * Setters here notify no scoreboard, while Minecraft's team reports each change to its
     * scoreboard.
     */
    public void m_83360_(Component prefix) { this.prefix = prefix != null ? prefix : Component.m_237119_(); }

    public void m_83365_(Component suffix) { this.suffix = suffix != null ? suffix : Component.m_237119_(); }

    public Component m_83370_() { return prefix; }

    public Component getPlayerSuffix() { return suffix; }
}
