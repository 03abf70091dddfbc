package com.telsavex.rtorrent16;

/**
 * Actions the pairing screens can trigger.
 */
public interface PairingController {
	void retry();
	void unpair();
	void pairAnew();
	void close();
	void cancelWalk();
}
