/*
 * Common mod entry point that holds the mod id and the shared logger other classes write to, and
 * only logs a message on startup.
 */
package com.evsario;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Custom_waypoints implements ModInitializer {
	public static final String MOD_ID = "custom_waypoints";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Custom Waypoints loaded.");
	}
}
