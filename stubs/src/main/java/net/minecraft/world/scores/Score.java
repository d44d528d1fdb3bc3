// Stand-in for Minecraft's Score: one entry's value in an objective.
package net.minecraft.world.scores;

public class Score {
    private final String owner;
    private int score;

    public Score(String owner) {
        this.owner = owner;
    }

    public String getOwner() { return owner; }

    public int getScore() { return score; }

    public void m_83402_(int value) { this.score = value; }
}
