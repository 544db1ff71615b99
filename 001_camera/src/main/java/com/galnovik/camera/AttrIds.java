/*
 * Holds two fixed integer identifiers that other code references by name.
 */
package com.galnovik.camera;

public final class AttrIds {
    public static final int firstAttr = 2130968603;
    public static final int secondAttr = 2130968604;
}
