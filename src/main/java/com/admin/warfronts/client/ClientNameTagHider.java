/*
 * While a match is active on the client, hides the nametags of players on another team. The local
 * player's own tag, and any player whose team id cannot be resolved, stay visible. A team id is
 * the text between the first '[' and the first ']' in the string from a PlayerTeam's m_83370_().
 * Both players need a non-blank id before anything is hidden.
 */
package com.admin.warfronts.client;

import com.admin.warfronts.WarfrontsMod;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = WarfrontsMod.MODID,
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class ClientNameTagHider {

    private ClientNameTagHider() {
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (!(event.getEntity() instanceof Player target)) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }

        // Own nametag always visible
        if (target.m_20148_().equals(mc.f_91074_.m_20148_())) {
            return;
        }

        // Enemy nametags are only hidden during an active match
        if (!ClientMatchState.isMatchActive()) {
            return;
        }

        String myTeam = resolveTeamId(mc.f_91074_.m_5647_());
        if (myTeam == null || myTeam.isBlank()) {
            return;
        }

        String targetTeam = resolveTeamId(target.m_5647_());
        if (targetTeam == null || targetTeam.isBlank()) {
            return;
        }

        // Team ids are compared ignoring case. The event is cancelled when it can be cancelled;
        // otherwise its result is set to DENY when it carries one.
        if (!myTeam.equalsIgnoreCase(targetTeam)) {
            if (event.isCancelable()) {
                event.setCanceled(true);
            } else if (event.hasResult()) {
                event.setResult(Event.Result.DENY);
            }
        }
    }

    private static String resolveTeamId(Team team) {
        if (team == null) return null;

        if (team instanceof PlayerTeam pt) {
            String prefix = pt.m_83370_().getString();
            if (prefix == null) return null;

            // "[RED] " gives "RED", and "[ Blue ]" gives "Blue" after trim. Text without brackets,
            // or with the first ']' before the first '[', as in "]x[A]", returns null, so that tag
            // stays visible.
            int l = prefix.indexOf('[');
            int r = prefix.indexOf(']');
            if (l >= 0 && r > l) {
                return prefix.substring(l + 1, r).trim();
            }
        }
        return null;
    }
}
