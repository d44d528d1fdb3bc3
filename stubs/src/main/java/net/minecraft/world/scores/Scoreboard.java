// Stand-in for Minecraft's Scoreboard: objectives, scores, display slots and teams.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<Objective, Map<String, Score>> scores = new HashMap<>();
    private final Map<Integer, Objective> displaySlots = new HashMap<>();
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public Objective m_83477_(String name) { return objectives.get(name); }

    public Objective m_83436_(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("Objective " + name + " is there already");
        Objective objective = new Objective(name, criteria, displayName, renderType);
        objectives.put(name, objective);
        return objective;
    }

    public void m_83502_(Objective objective) {
        objectives.remove(objective.getName());
        scores.remove(objective);
        displaySlots.values().removeIf(o -> o == objective);
    }

    public void m_7136_(int slot, Objective objective) {
        if (objective == null) displaySlots.remove(slot);
        else displaySlots.put(slot, objective);
    }

    public Objective m_83416_(int slot) { return displaySlots.get(slot); }

    public Score m_83471_(String name, Objective objective) {
        return scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).computeIfAbsent(name, Score::new);
    }

    /** The scores of an objective, highest first. */
    public List<Score> getPlayerScores(Objective objective) {
        List<Score> list = new ArrayList<>(scores.getOrDefault(objective, Map.of()).values());
        // Highest first here, while Minecraft's scoreboard sorts lowest first.
        list.sort((a, b) -> Integer.compare(b.getScore(), a.getScore()));
        return list;
    }

    public PlayerTeam m_83489_(String name) { return teams.get(name); }

    public Collection<PlayerTeam> m_83491_() { return teams.values(); }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team " + name + " is there already");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public void m_83475_(PlayerTeam team) {
        teams.remove(team.m_5758_());
        for (String player : new ArrayList<>(team.m_6809_())) teamsByPlayer.remove(player);
        team.m_6809_().clear();
    }

    public boolean m_6546_(String player, PlayerTeam team) {
        m_83495_(player);
        teamsByPlayer.put(player, team);
        return team.m_6809_().add(player);
    }

    public boolean m_83495_(String player) {
        PlayerTeam team = teamsByPlayer.remove(player);
        return team != null && team.m_6809_().remove(player);
    }

    public PlayerTeam getPlayersTeam(String player) { return teamsByPlayer.get(player); }
}
