/*
 * Turns mobile data on or off by reflection. It reads the mService field of the given
 * ConnectivityManager and calls that object's getMobileDataEnabled and setMobileDataEnabled
 * methods. enable() and disable() read the current state first and write only when it differs, and
 * every reflection failure is swallowed.
 */
package jp.syvelor.android.sw2;

import android.net.ConnectivityManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class MobileDataToggle {

	private final ConnectivityManager manager;

	public MobileDataToggle(ConnectivityManager manager) {
		this.manager = manager;
	}

	private void setData(boolean value) {
		try {
			Object service = this.getService();
			// Any exception from the lookup or the invocation is caught below, so the caller gets
			// no sign that the change failed.
			Method method = classOf(service).getDeclaredMethod("setMobileDataEnabled", new Class[] { Boolean.TYPE });
			method.setAccessible(true);
			method.invoke(service, new Object[] { Boolean.valueOf(value) });
		} catch (Exception e) {
		}
	}

	private static Class classOf(Object object) throws ClassNotFoundException {
		// Looks the class up again by the runtime class name of the object.
		return Class.forName(object.getClass().getName());
	}

	// Reads the hidden service object behind the ConnectivityManager
	private Object getService() throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
		Class c = Class.forName(manager.getClass().getName());
		Field f = c.getDeclaredField("mService");
		f.setAccessible(true);
		return f.get(manager);
	}

	public final void enable() {
		if (!this.isEnabled()) {
			this.setData(true);
		}
	}

	public final void disable() {
		if (this.isEnabled()) {
			this.setData(false);
		}
	}

	final boolean isEnabled() {
		// Returns false on any failure or non-true result.
		boolean value = false;
		try {
			Object service = this.getService();
			Method method = classOf(service).getDeclaredMethod("getMobileDataEnabled", new Class[0]);
			method.setAccessible(true);
			Object result = method.invoke(service, new Object[0]);
			if (Boolean.TRUE.equals(result)) {
				value = true;
			}
		} catch (Exception e) {
		}
		return value;
	}
}
