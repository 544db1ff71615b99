/*
 * Holds one fixed integer identifier for use by name elsewhere.
 */
package com.galnovik.camera;

public final class SingleIdHolder {

	public static final int resId = 2131230721;
}
