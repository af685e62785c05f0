/*
 * Checks how the puzzle adapter maps a picture list onto its fixed slots: the list fills the slots
 * from the bottom, first picture last, and the adapter reads the list live rather than a copy
 * taken at construction.
 */
package cn.garmevio.foodcamera.wblog_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PuzzleAdapterTest {
    @Test
    public void eightSlotsFillFromTheBottomWithTheFirstPictureLast() {
        List<String> list = new ArrayList<String>(Arrays.asList("first", "second", "third"));
        PuzzleAdapter adapter = new PuzzleAdapter(RuntimeEnvironment.getApplication(), list);

        // The count is 8 whatever the list size: with 3 pictures, slots 7, 6 and 5 hold them in
        // list order and slots 0 to 4 return null.
        assertEquals(8, adapter.getCount());
        assertEquals("first", adapter.getItem(7));
        assertEquals("second", adapter.getItem(6));
        assertEquals("third", adapter.getItem(5));
        for (int p = 0; p < 5; p++) {
            assertNull(adapter.getItem(p));
        }

        // The adapter sees the removal without being rebuilt: "second" moves to slot 7, and slot 5
        // empties because only two pictures remain.
        list.remove(0);
        assertEquals("second", adapter.getItem(7));
        assertNull(adapter.getItem(5));
    }
}
