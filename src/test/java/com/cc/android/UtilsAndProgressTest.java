/*
 * Checks Utils' text helpers with fixed inputs, and AccelerateProgressView's drawing: the view is
 * laid out six pixels tall in a Robolectric activity, drawn into a canvas that records every line,
 * then drawn again to see the lines move.
 */
package com.cc.android;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;

import com.cc.android.util.Utils;
import com.cc.android.widget.AccelerateProgressView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsAndProgressTest {

    @Test
    public void formatsEmptinessMinutesAndDistances() {
        assertTrue(Utils.isEmpty(null));
        assertTrue(Utils.isEmpty(""));
        // The literal text null counts as empty, while 0 does not.
        assertTrue(Utils.isEmpty("null"));
        assertFalse(Utils.isEmpty("0"));
        // 3900 seconds are 65 minutes, shown as one hour and five minutes.
        assertEquals("1小时5分钟", Utils.getMinuteString(3900));
        // 359 seconds are 5.98 minutes; the leftover seconds are dropped, leaving five minutes.
        assertEquals("5分钟", Utils.getMinuteString(359));
        assertEquals("850米", Utils.getDistanceString(850));
        // 850 stays in whole metres, while 1500 becomes kilometres with two decimals and a space
        // before the unit.
        assertEquals("1.50 公里", Utils.getDistanceString(1500));
    }

    @Test
    public void progressLineDrawsMovingYellowLinesAndKeepsAnimating() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccelerateProgressView view = new AccelerateProgressView(activity);
        // Six pixels tall, which fixes the y and stroke width checked below.
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
        // Lets layout run so the view has a width to draw across.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(view.getWidth() > 0);

        LineCanvas first = new LineCanvas();
        // Cleared so wasInvalidated reflects only the draw below, which has to ask for the next
        // frame itself.
        shadowOf(view).clearWasInvalidated();
        view.draw(first);
        assertTrue(shadowOf(view).wasInvalidated());
        assertEquals(5, first.lines.size());
        for (float[] line : first.lines) {
            // y 3 is half the 6 px height and stroke 6 the full height, so each line fills the
            // bar.
            assertEquals(3f, line[1], 0f);
            assertEquals(6f, line[2], 0f);
        }
        for (int colour : first.colours) {
            // One colour for all five lines.
            assertEquals(0xffefbc2d, colour);
        }

        LineCanvas next = new LineCanvas();
        view.draw(next);
        // The second line's start x differs between two draws, so the lines move from frame to
        // frame.
        assertNotEquals(first.lines.get(1)[0], next.lines.get(1)[0], 0f);
    }

    /** Records each line drawn: start x, y and stroke width, and the paint's colour. */
    private static class LineCanvas extends Canvas {
        /**
         * One entry per drawLine call, in drawing order; the stop coordinates are not kept.
         */
        final List<float[]> lines = new ArrayList<>();
        final List<Integer> colours = new ArrayList<>();

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines.add(new float[] {startX, startY, paint.getStrokeWidth()});
            colours.add(paint.getColor());
        }
    }
}
