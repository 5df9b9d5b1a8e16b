/*
 * Checks that ElapsedTimer reports the seconds 0, 1 and 2 in rising order, and that TimePrefs
 * stores a negative time as zero.
 */
package com.altetia.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    @Test
    public void elapsedTimerTicksIncreasingSeconds() throws Exception {
        // The listener may be called on the timer's own thread while this thread calls contains,
        // which is why a copy-on-write list is used.
        final List<Long> ticks = new CopyOnWriteArrayList<>();
        ElapsedTimer timer = new ElapsedTimer(1);
        timer.setListener(ticks::add);
        timer.start();
        // For each expected second, polls for up to 5 real seconds until that value has been
        // reported.
        for (long second = 0; second <= 2; second++) {
            long end = System.currentTimeMillis() + 5000;
            while (!ticks.contains(second) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals("tick " + second + " in " + ticks, true, ticks.contains(second));
            // Ticks come every real second; the seconds they report follow the (test) clock.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        timer.stop();
        // Sorting a copy and comparing it with the arrival order shows the ticks came in
        // non-decreasing order.
        List<Long> sorted = new ArrayList<>(ticks);
        Collections.sort(sorted);
        assertEquals(sorted, new ArrayList<>(ticks));
    }

    @Test
    public void timePrefsKeepsNegativesAtZero() {
        Context app = RuntimeEnvironment.getApplication();
        // 42 reads back unchanged. The later -5 reads back as 0, not -5.
        TimePrefs.saveTime(app, 42);
        assertEquals(42, TimePrefs.getSavedTime(app));
        TimePrefs.saveTime(app, -5);
        assertEquals(0, TimePrefs.getSavedTime(app));
    }
}
