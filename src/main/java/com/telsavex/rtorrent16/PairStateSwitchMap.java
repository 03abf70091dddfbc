/*
 * Maps ProbeResult ordinals 0 to 5 to case numbers 1 to 6; any later ordinal keeps 0.
 */
package com.telsavex.rtorrent16;

/** Switch table over {@link app.ixrilin.ProbeResult}. */
public abstract class PairStateSwitchMap {
	public static final int[] probeResultCases;

	static {
		int[] map = new int[app.ixrilin.ProbeResult.values().length];
		try {
			map[0] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[1] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[2] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[3] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[4] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[5] = 6;
		} catch (NoSuchFieldError e) {}
		probeResultCases = map;
	}
}
