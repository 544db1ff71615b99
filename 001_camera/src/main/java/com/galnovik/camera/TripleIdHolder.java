/*
 * Holds three fixed integer identifiers, one named for the recording bar color.
 */
package com.galnovik.camera;

public final class TripleIdHolder {
    public static final int recordingBarColor = 2131296329;
    public static final int secondId = 2131296347;
    public static final int thirdId = 2131296330;
}
