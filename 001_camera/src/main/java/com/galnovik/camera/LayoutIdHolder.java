/*
 * Holds one fixed integer identifier, named for the shutter sound.
 */
package com.galnovik.camera;

public final class LayoutIdHolder {

	public static final int shutterSound = 2131165184;
}
