/*
 * Drives one SwipeState through a whole pull and release, adding each move's rounded offset to the
 * current position and recording which of the three events the state reports after each move.
 */
package slider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SwipeStateTest {

    @Test
    public void pullPastTheRefreshLineAndBackToTheStart() {
        SwipeState state = new SwipeState();
        state.setTotal(100); // refresh line at 1.2 x 100 = 120
        state.beginDrag(0, 0);
        List<String> events = new ArrayList<>();
        // Down in steps of 34 px (20 after damping) to 140, then back up to 0.
        float[] fingerY = {34, 68, 102, 136, 170, 204, 238, 204, 170, 136, 102, 68, 34, 0};
        for (float y : fingerY) {
            state.onMove(0, y);
            // Each move of 34 px adds 20, so the seventh finger position, 238, gives 7 × 20 = 140.
            state.setCurrent(state.getCurrent() + Math.round(state.getOffsetY()));
            String event = state.getCurrent() + "";
            if (state.startedMoving()) event += " started";
            if (state.crossedThreshold()) event += " refresh";
            if (state.isLeavingStart()) event += " back";
            events.add(event);
        }
        state.endDrag();

        // Refresh is expected only on the way down at 120, not again at 120 on the way back, and
        // started only on the first move.
        assertEquals(Arrays.asList("20 started", "40", "60", "80", "100", "120 refresh", "140",
                "120", "100", "80", "60", "40", "20", "0 back"), events);
    }
}
