/*
 * Checks that an OnView1ClickListener passes the first tap to on1Click and drops further taps
 * until CLICK_INTERVAL_MILLS of main-looper time have passed. Time is moved forward through
 * Robolectric's main-looper clock, not by sleeping. A second test checks that two listener
 * instances do not share one interval.
 */
package tw.net.zalratec.android.lib.java.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnView1ClickListenerTest {

    /**
     * This counter is shared by the anonymous listeners. JUnit creates a new test instance for
     * each test method, so it starts at 0 in each test.
     */
    private int clicks;

    @Test
    public void dropsASecondTapInsideTheIntervalAndPassesOneAfterIt() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                clicks++;
            }
        });

        view.performClick();
        view.performClick();
        assertEquals(1, clicks);

        // Advancing the main looper's clock by exactly the interval is enough for the next tap to
        // pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OnView1ClickListener.CLICK_INTERVAL_MILLS));
        view.performClick();
        assertEquals(2, clicks);
    }

    @Test
    public void eachInstanceKeepsItsOwnInterval() {
        View view = new View(RuntimeEnvironment.getApplication());
        OnView1ClickListener inner = new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                clicks++;
            }
        };
        // The outer listener forwards each accepted tap to an inner one. The inner listener's
        // first tap must not be blocked because the outer one has just fired, so exactly one click
        // reaches the counter.
        view.setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                inner.onClick(v);
            }
        });

        view.performClick();
        assertEquals(1, clicks);
    }
}
