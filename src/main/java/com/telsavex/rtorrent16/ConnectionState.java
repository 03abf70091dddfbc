/*
 * Three plain connection states with no fields or behaviour.
 */
package com.telsavex.rtorrent16;

public enum ConnectionState {
	CONNECTING,
	FAILED,
	BUSY;
}
