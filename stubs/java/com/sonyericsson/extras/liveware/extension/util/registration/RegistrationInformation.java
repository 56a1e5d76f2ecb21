/*
 * Stand-in for the watch vendor's extension library (its registration information), written for
 * this project: the members the extension overrides.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

public abstract class RegistrationInformation {

	public abstract int a();

	public abstract int e();

	public abstract int d();

	public abstract boolean h();

	/** Whether a host display of this pixel size is accepted. */
	public abstract boolean isDisplaySizeSupported(int width, int height);

	/** The values the host registers. */
	public abstract ContentValues getRegistrationValues();
}
