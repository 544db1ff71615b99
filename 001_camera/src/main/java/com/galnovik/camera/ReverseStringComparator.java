/*
 * Orders strings in descending order by negating compareTo, e.g. "b" before "a"; non-String items
 * fail the cast.
 */
package com.galnovik.camera;

import java.util.Comparator;

final class ReverseStringComparator implements Comparator {
    final SettingsFragment fragment;

    ReverseStringComparator(SettingsFragment settingsFragment) {
        fragment = settingsFragment;
    }

    @Override
    public final int compare(Object item1, Object item2) {
        return -((String) item1).compareTo((String) item2);
    }
}
