/*
 * Stand-in for the watch vendor's extension library (its touch event), written for this project.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public final class ControlTouchEvent {

	private final int action;
	private final int x;
	private final int y;

	/** action: 0 down, 1 up. */
	public ControlTouchEvent(final int action, final int x, final int y) {
		this.action = action;
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getAction() {
		return action;
	}
}
