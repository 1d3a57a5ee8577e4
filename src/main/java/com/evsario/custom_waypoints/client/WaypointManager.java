/*
 * Keeps the client's waypoints in one static map and advances them every client tick. Waypoints
 * come from local storage through load and save, or, in server-managed mode, from
 * enterServerManaged and the FromServer methods, and in that mode nothing is written to storage.
 * Removal happens in two steps: callers mark a waypoint as removing with a fade duration, and tick
 * deletes it once its removeAgeTicks reach that duration. On each tick, timers count down,
 * counters count up, follow waypoints move onto their target, and remove radii are checked, with a
 * single save at the end if anything changed.
 */
package com.evsario.custom_waypoints.client;

import com.evsario.Custom_waypoints;
import com.evsario.custom_waypoints.client.model.Waypoint;
import com.evsario.custom_waypoints.client.storage.WaypointStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class WaypointManager {
	/**
	 * Keys are ids lower-cased by normalizeId, so lookups ignore case while each Waypoint keeps
	 * its own id spelling. Putting an existing key again replaces the value but keeps its place in
	 * iteration order.
	 */
	private static final Map<String, Waypoint> WAYPOINTS = new LinkedHashMap<>();
	/**
	 * Number of consecutive ticks a follow waypoint may go without finding its target before tick
	 * drops it without a fade; at the 20-ticks-per-second rate the timer sound assumes, this is
	 * ten seconds.
	 */
	private static final int FOLLOW_MISSING_GRACE_TICKS = 200;
	/**
	 * Set once storage has been read or server mode entered. Because tick calls load on every
	 * tick, this flag makes that call do nothing after the first.
	 */
	private static boolean loaded;
	/**
	 * While true, save writes nothing, so waypoints sent by the server never reach local storage.
	 */
	private static boolean serverManaged;

	private WaypointManager() {
	}

	public static void load() {
		if (!loaded) {
			// Clearing first drops any server-sent waypoints left from server-managed mode when
			// leaveServerManaged forces a reload.
			WAYPOINTS.clear();
			WAYPOINTS.putAll(WaypointStorage.load());
			loaded = true;
			Custom_waypoints.LOGGER.info("Loaded {} custom waypoints.", WAYPOINTS.size());
		}
	}

	public static void save() {
		if (serverManaged) {
			return;
		}
		WaypointStorage.save(WAYPOINTS.values());
	}

	public static void enterServerManaged(Collection<Waypoint> waypoints) {
		// Marks the map as loaded before filling it, so the load() at the start of tick cannot
		// replace the server list with stored waypoints.
		loaded = true;
		serverManaged = true;
		WAYPOINTS.clear();
		for (Waypoint waypoint : waypoints) {
			putFromServer(waypoint);
		}
	}

	public static void leaveServerManaged() {
		if (!serverManaged) {
			return;
		}

		serverManaged = false;
		// Resetting loaded lets the following load() clear the server's waypoints and read local
		// storage again.
		loaded = false;
		load();
	}

	public static void putFromServer(Waypoint waypoint) {
		waypoint.preparePreviousPosition();
		WAYPOINTS.put(normalizeId(waypoint.id), waypoint);
	}

	/**
	 * Only starts a fade; tick deletes the waypoint later. An unknown id returns false.
	 */
	public static boolean removeFromServer(String id, int fadeoutTicks) {
		Waypoint waypoint = WAYPOINTS.get(normalizeId(id));
		if (waypoint == null) {
			return false;
		}
		markRemoving(waypoint, fadeoutTicks);
		return true;
	}

	/**
	 * The count is the full map size, so waypoints already fading are counted again and their fade
	 * restarts from zero.
	 */
	public static int removeAllFromServer(int fadeoutTicks) {
		int removed = WAYPOINTS.size();
		for (Waypoint waypoint : WAYPOINTS.values()) {
			markRemoving(waypoint, fadeoutTicks);
		}
		return removed;
	}

	public static void put(Waypoint waypoint) {
		// Each put saves the whole map right away.
		waypoint.preparePreviousPosition();
		WAYPOINTS.put(normalizeId(waypoint.id), waypoint);
		save();
	}

	public static int removeAll() {
		return removeAll(0);
	}

	/**
	 * A fadeoutTicks of 0, which the no-argument overload passes, makes markRemoving pick its
	 * default duration.
	 */
	public static int removeAll(int fadeoutTicks) {
		int removed = WAYPOINTS.size();
		for (Waypoint waypoint : WAYPOINTS.values()) {
			markRemoving(waypoint, fadeoutTicks);
		}
		save();
		return removed;
	}

	/**
	 * Waypoints that are still fading are returned too, because they stay in the map until tick
	 * deletes them.
	 */
	public static Optional<Waypoint> get(String id) {
		return Optional.ofNullable(WAYPOINTS.get(normalizeId(id)));
	}

	public static boolean remove(String id) {
		return remove(id, 0);
	}

	public static boolean remove(String id, int fadeoutTicks) {
		Waypoint waypoint = WAYPOINTS.get(normalizeId(id));
		if (waypoint == null) {
			return false;
		}

		markRemoving(waypoint, fadeoutTicks);
		// The save right after marking still includes the waypoint; it leaves storage only with
		// the save tick makes after deleting it.
		save();
		return true;
	}

	/**
	 * Refuses waypoints that are already fading. A radius of 0 or less is stored as -1, and a
	 * negative fade is clamped to 0, which markRemoving later turns into the default duration; for
	 * example, radius 0 with fade -5 stores -1 and 0.
	 */
	public static boolean setRemoveRadius(String id, double radius, int fadeoutTicks) {
		Waypoint waypoint = WAYPOINTS.get(normalizeId(id));
		if (waypoint == null || waypoint.removing) {
			return false;
		}

		waypoint.removeRadius = radius > 0.0D ? radius : -1.0D;
		waypoint.removeRadiusFadeoutTicks = Math.max(0, fadeoutTicks);
		save();
		return true;
	}

	/**
	 * Applies only to timer or counter waypoints; any other id returns false without saving.
	 * Pausing only sets a flag that tick checks, so remaining and counted ticks are kept.
	 */
	public static boolean stopTimer(String id) {
		Optional<Waypoint> waypoint = get(id)
				.filter(wp -> wp.isTimer() || wp.isCounter());
		waypoint.ifPresent(wp -> wp.timerPaused = true);
		waypoint.ifPresent(wp -> save());
		return waypoint.isPresent();
	}

	public static boolean resumeTimer(String id) {
		Optional<Waypoint> waypoint = get(id)
				.filter(wp -> wp.isTimer() || wp.isCounter());
		waypoint.ifPresent(wp -> wp.timerPaused = false);
		waypoint.ifPresent(wp -> save());
		return waypoint.isPresent();
	}

	/**
	 * Returns an unmodifiable copy, so callers can iterate it while tick changes the map.
	 */
	public static Collection<Waypoint> all() {
		return List.copyOf(WAYPOINTS.values());
	}

	public static List<String> ids(boolean includeFollow) {
		List<String> ids = new ArrayList<>();
		for (Waypoint waypoint : WAYPOINTS.values()) {
			if (!includeFollow && waypoint.isFollow()) {
				continue;
			}
			ids.add(waypoint.id);
		}
		return ids;
	}

	public static List<String> timerIds() {
		List<String> ids = new ArrayList<>();
		for (Waypoint waypoint : WAYPOINTS.values()) {
			if (!waypoint.isTimer() && !waypoint.isCounter()) {
				continue;
			}
			ids.add(waypoint.id);
		}
		return ids;
	}

	public static void tick(class_310 minecraft) {
		load();
		// While either is null, waypoints do not age, count or move.
		if (minecraft.field_1687 == null || minecraft.field_1724 == null) {
			return;
		}

		boolean dirty = false;
		// Ids to delete are collected and removed after the loop, because removing from WAYPOINTS
		// while iterating its values would throw ConcurrentModificationException.
		List<String> removeNow = new ArrayList<>();
		for (Waypoint waypoint : WAYPOINTS.values()) {
			// Runs before any branch below can change x, y or z this tick.
			waypoint.preparePreviousPosition();
			waypoint.ageTicks++;

			// A fading waypoint skips every other step; with removeDurationTicks 20, it is deleted
			// on the 20th tick after it was marked.
			if (waypoint.removing) {
				waypoint.removeAgeTicks++;
				if (waypoint.removeAgeTicks >= waypoint.removeDurationTicks) {
					removeNow.add(normalizeId(waypoint.id));
					dirty = true;
				}
				continue;
			}

			// Example: with 100 remaining ticks, the sound plays at 80, 60, 40, 20 and 0, and at 0
			// a fade starts with markRemoving's default duration. Setting dirty on each sound tick
			// saves the remaining time about once per second instead of on every tick.
			if (waypoint.isTimer() && !waypoint.timerPaused && waypoint.timerRemainingTicks > 0L) {
				waypoint.timerRemainingTicks--;
				// One tick sound per second
				if (waypoint.timerRemainingTicks % 20L == 0L) {
					playTickSound(minecraft, waypoint);
					dirty = true;
				}
				if (waypoint.timerRemainingTicks <= 0L) {
					waypoint.timerRemainingTicks = 0L;
					waypoint.removing = true;
					waypoint.removeAgeTicks = 0;
					waypoint.removeDurationTicks = Math.max(10, waypoint.fadeInTicks > 0 ? waypoint.fadeInTicks : 20);
					dirty = true;
					continue;
				}
			} else if (waypoint.isTimer() && !waypoint.timerPaused && waypoint.timerRemainingTicks <= 0L) {
				waypoint.timerRemainingTicks = 0L;
				waypoint.removing = true;
				waypoint.removeAgeTicks = 0;
				waypoint.removeDurationTicks = Math.max(10, waypoint.fadeInTicks > 0 ? waypoint.fadeInTicks : 20);
				dirty = true;
				continue;
			}

			// Counters have no upper limit and sound each time counterTicks reaches a multiple of
			// 20.
			if (waypoint.isCounter() && !waypoint.timerPaused) {
				waypoint.counterTicks++;
				if (waypoint.counterTicks % 20L == 0L) {
					playTickSound(minecraft, waypoint);
					dirty = true;
				}
			}

			if (waypoint.isFollow()) {
				Optional<class_1297> target = findTarget(minecraft, waypoint);
				// A target that is found but removed or no longer alive is dropped at once, without
				// a fade.
				if (target.isPresent() && (target.get().method_31481() || !target.get().method_5805())) {
					removeNow.add(normalizeId(waypoint.id));
					dirty = true;
				} else if (target.isEmpty()) {
					// Missed ticks add up only while no entity is found, and any tick that finds
					// the target resets the count.
					waypoint.missingTargetTicks++;
					if (waypoint.missingTargetTicks >= FOLLOW_MISSING_GRACE_TICKS) {
						removeNow.add(normalizeId(waypoint.id));
						dirty = true;
					}
				} else {
					waypoint.missingTargetTicks = 0;
					class_1297 entity = target.get();
					// The position follows the entity with the stored offsets; y also adds
					// entity.method_17682() before offsetY.
					waypoint.x = entity.method_23317() + waypoint.offsetX;
					waypoint.y = entity.method_23318() + entity.method_17682() + waypoint.offsetY;
					waypoint.z = entity.method_23321() + waypoint.offsetZ;
				}
			} else {
				waypoint.tickMovement();
			}

			// Checked after movement, so the test uses this tick's position; a waypoint marked
			// here starts counting its fade on the next tick.
			if (waypoint.hasRemoveRadius() && isPlayerWithinRemoveRadius(minecraft.field_1724, waypoint)) {
				markRemoving(waypoint, waypoint.removeRadiusFadeoutTicks);
				dirty = true;
			}
		}

		for (String id : removeNow) {
			WAYPOINTS.remove(id);
		}

		// One save covers every change made this tick, and save itself writes nothing in
		// server-managed mode.
		if (dirty) {
			save();
		}
	}

	/**
	 * The UUID is searched first across field_1687.method_18112(). If it is unset or not found,
	 * the name is matched case-insensitively against field_1687.method_18456(). The first match is
	 * returned.
	 */
	public static Optional<class_1297> findTarget(class_310 minecraft, Waypoint waypoint) {
		if (minecraft.field_1687 == null) {
			return Optional.empty();
		}

		if (waypoint.followUuid != null) {
			for (class_1297 entity : minecraft.field_1687.method_18112()) {
				if (waypoint.followUuid.equals(entity.method_5667())) {
					return Optional.of(entity);
				}
			}
		}

		if (waypoint.followName != null && !waypoint.followName.isBlank()) {
			for (class_1657 player : minecraft.field_1687.method_18456()) {
				if (player.method_5477().getString().equalsIgnoreCase(waypoint.followName)) {
					return Optional.of(player);
				}
			}
		}

		return Optional.empty();
	}

	/**
	 * Any string that UUID.fromString accepts becomes a UUID target, and anything else, such as a
	 * plain player name, becomes a name target, so exactly one field of a returned value is set.
	 */
	public static FollowTarget parseFollowTarget(String target) {
		try {
			return new FollowTarget(UUID.fromString(target), null);
		} catch (IllegalArgumentException ignored) {
			return new FollowTarget(null, target);
		}
	}

	/**
	 * Locale.ROOT keeps the result independent of the default locale, so the same id always gives
	 * the same key.
	 */
	private static String normalizeId(String id) {
		return id.toLowerCase(Locale.ROOT);
	}

	/**
	 * A fadeoutTicks above 0 is used as given. Otherwise the fade lasts fadeInTicks but at least
	 * 10, or 20 when fadeInTicks is 0 or less: fadeIn 5 gives 10, fadeIn 40 gives 40, and fadeIn 0
	 * gives 20.
	 */
	private static void markRemoving(Waypoint waypoint, int fadeoutTicks) {
		waypoint.removing = true;
		waypoint.removeAgeTicks = 0;
		waypoint.removeDurationTicks = fadeoutTicks > 0
				? fadeoutTicks
				: Math.max(10, waypoint.fadeInTicks > 0 ? waypoint.fadeInTicks : 20);
	}

	/**
	 * Compares squared distances so no square root is needed, and the edge counts as inside: with
	 * radius 5 and the player offset by 3, 4, 0, the check is 25 <= 25.
	 */
	private static boolean isPlayerWithinRemoveRadius(class_1657 player, Waypoint waypoint) {
		double radius = waypoint.removeRadius;
		double dx = player.method_23317() - waypoint.x;
		double dy = player.method_23318() - waypoint.y;
		double dz = player.method_23321() - waypoint.z;
		return dx * dx + dy * dy + dz * dz <= radius * radius;
	}

	/**
	 * Plays nothing when the sound is null, blank or "none", or when field_1687 or field_1724 is
	 * null. A sound without a namespace gets "minecraft:" in front, so "click" looks up
	 * "minecraft:click". An id that method_12829 rejects with null, or that the registry lacks,
	 * also plays nothing.
	 */
	private static void playTickSound(class_310 minecraft, Waypoint waypoint) {
		if (minecraft.field_1687 == null || minecraft.field_1724 == null || waypoint.sound == null
				|| waypoint.sound.isBlank() || waypoint.sound.equalsIgnoreCase("none")) {
			return;
		}

		class_2960 id = class_2960.method_12829(waypoint.sound.contains(":") ? waypoint.sound
				: "minecraft:" + waypoint.sound);
		if (id == null) {
			return;
		}

		Optional<class_3414> sound = class_7923.field_41172.method_17966(id);
		sound.ifPresent(soundEvent -> minecraft.field_1687.method_8486(waypoint.x, waypoint.y, waypoint.z,
				soundEvent, class_3419.field_15250, 1.0F, 1.0F, false));
	}

	@Environment(EnvType.CLIENT)
	public record FollowTarget(UUID uuid, String playerName) {
	}
}
