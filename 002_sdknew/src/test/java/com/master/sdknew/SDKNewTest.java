/*
 * Robolectric tests that start SDKNew on a fresh activity and check which listener calls arrive,
 * in what order, and the preference count and toast it leaves.
 */
package com.master.sdknew;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.master.sdknew.helper.AppConfig;
import com.master.sdknew.helper.UnitySDKListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKNewTest {

    /**
     * Holds the listener calls in arrival order, so the tests can compare the whole sequence as
     * one string.
     */
    private final List<String> calls = new ArrayList<>();

    private final UnitySDKListener listener = new UnitySDKListener() {
        @Override
        public void OnFinishedListener() {
            calls.add("finished");
        }

        @Override
        public void OnErrorListener() {
            calls.add("error");
        }

        @Override
        public void OnFinishedExcuteListener() {
            calls.add("executed");
        }
    };

    /**
     * AppConfig.enabled and the StartClass listener are static, so without this reset one test's
     * values would carry into the next.
     */
    @After
    public void reset() {
        AppConfig.enabled = true;
        StartClass.setUnityCleanLoadListener(null);
    }

    @Test
    public void startReachesListenerInOrder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKNew.start(activity, listener);
        // Finished must come before executed, and error must not appear at all.
        assertEquals("[finished, executed]", calls.toString());
        // Mode 0 is Context.MODE_PRIVATE, the value StartClass opens the file with; one start
        // gives a count of 1.
        assertEquals(1, activity.getSharedPreferences(AppConfig.sdkPrefsName, 0).getInt("startCount", 0));
    }

    @Test
    public void disabledStartReportsError() {
        AppConfig.enabled = false;
        SDKNew.start(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        assertEquals("[error]", calls.toString());
    }

    @Test
    public void showTestShowsToast() {
        // showTest is expected to show a toast reading "test: " followed by the message.
        SDKNew.showTest(Robolectric.buildActivity(Activity.class).setup().get(), "x");
        assertEquals("test: x", ShadowToast.getTextOfLatestToast());
    }
}
