/*
 * Forge entry point that logs the mod's load and then runs the client initialization only when
 * running on the physical client.
 */
package com.evsario.forge;

import com.evsario.Custom_waypoints;
import com.evsario.custom_waypoints.client.CustomWaypointsClientCore;

import java.io.Serializable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;

@Mod(Custom_waypoints.MOD_ID)
public final class CustomWaypointsForge {
    public CustomWaypointsForge() {
        Custom_waypoints.LOGGER.info("Custom Waypoints loaded for Forge.");

        // The client class is referenced only inside this lambda, so a dedicated server never
        // loads it. The intersection cast makes the lambda a serializable SafeRunnable, which
        // safeRunWhenOn requires.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> (DistExecutor.SafeRunnable & Serializable) () -> {
            CustomWaypointsClientCore.initialize();
        });
    }
}
