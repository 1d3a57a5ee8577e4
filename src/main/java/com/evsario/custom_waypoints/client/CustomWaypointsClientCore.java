/*
 * Sets up the client side once by loading saved waypoints, registering server sync and the client
 * commands, and then hooking three events. WaypointManager.tick runs at the end of every client
 * tick, ServerWaypointSync.disconnect runs on disconnect, and WaypointWorldRenderer.render runs at
 * the end of main world rendering.
 */
package com.evsario.custom_waypoints.client;

import com.evsario.custom_waypoints.client.command.WaypointClientCommands;
import com.evsario.custom_waypoints.client.network.ServerWaypointSync;
import com.evsario.custom_waypoints.client.render.WaypointWorldRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

@Environment(EnvType.CLIENT)
public final class CustomWaypointsClientCore {
	private static boolean initialized;

	private CustomWaypointsClientCore() {
	}

	public static void initialize() {
		// The flag makes repeated calls do nothing, so no handler is ever registered twice.
		if (initialized) {
			return;
		}

		initialized = true;
		WaypointManager.load();
		ServerWaypointSync.register();
		WaypointClientCommands.register();

		ClientTickEvents.END_CLIENT_TICK.register(WaypointManager::tick);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ServerWaypointSync.disconnect());
		WorldRenderEvents.END_MAIN.register(WaypointWorldRenderer::render);
	}
}
