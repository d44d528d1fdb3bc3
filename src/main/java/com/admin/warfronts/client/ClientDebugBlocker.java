/*
 * Client-only hook that runs at the end of each client tick while the synced match phase is
 * RUNNING. Whenever m_114377_() on the object from m_91290_() returns true, it calls
 * m_114473_(false). Because the check repeats every tick, the flag is reset each tick it is found
 * set.
 */
package com.admin.warfronts.client;

import com.admin.warfronts.WarfrontsMod;
import com.admin.warfronts.runtime.MatchPhase;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = WarfrontsMod.MODID, value = Dist.CLIENT)
public final class ClientDebugBlocker {

    private ClientDebugBlocker() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        if (ClientMatchState.phase() != MatchPhase.RUNNING) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91290_() == null) return;

        if (mc.m_91290_().m_114377_()) {
            mc.m_91290_().m_114473_(false);
        }
    }
}
