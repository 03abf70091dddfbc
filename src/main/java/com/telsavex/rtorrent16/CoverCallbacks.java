package com.telsavex.rtorrent16;

/**
 * Actions the pairing screens can trigger.
 */
public interface CoverCallbacks {
	void retry();
	void unpair();
	void pairAnew();
	void close();
	void cancelWalk();
}
