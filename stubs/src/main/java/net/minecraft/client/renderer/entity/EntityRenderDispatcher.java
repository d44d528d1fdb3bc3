// Stand-in for Minecraft's EntityRenderDispatcher: only the debug hitbox flag (F3+B).
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
    private boolean renderHitBoxes;

    /** shouldRenderHitBoxes */
    public boolean m_114377_() {
        return renderHitBoxes;
    }

    /** setRenderHitBoxes */
    public void m_114473_(boolean renderHitBoxes) {
        this.renderHitBoxes = renderHitBoxes;
    }
}
