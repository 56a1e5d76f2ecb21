/*
 * Stand-in for the watch vendor's extension library (its touch event), written for this project.
 */
package com.sonyericsson.extras.liveware.extension.util.a;

public final class d {

	private final int action;
	private final int x;
	private final int y;

	/** action: 0 down, 1 up. */
	public d(final int action, final int x, final int y) {
		this.action = action;
		this.x = x;
		this.y = y;
	}

	public int a() {
		return x;
	}

	public int b() {
		return y;
	}

	public int c() {
		return action;
	}
}
