/*
 * Holds the theme identifier that BottomSheetDialog passes when it creates its inner dialog.
 */
package com.galnovik.camera;

public final class DialogThemeIds {

    public static final int themeId = 2131624071;
}
