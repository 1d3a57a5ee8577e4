/*
 * Client entry point whose onInitializeClient hands all client-side setup to
 * CustomWaypointsClientCore.initialize.
 */
package com.evsario.client;

import com.evsario.custom_waypoints.client.CustomWaypointsClientCore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Custom_waypointsClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		CustomWaypointsClientCore.initialize();
	}
}
