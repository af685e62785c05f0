/*
 * Exercises the search-history store. Keys inserted as a list and singly come back newest first.
 * Deleting one key removes only that key, and deleting all the listed keys leaves the history
 * empty.
 */
package cn.garmevio.foodcamera.find_restaurant.zuijin_DB;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBtoolTest {
    @Test
    public void searchHistoryListsNewestFirstAndForgetsDeletedKeys() {
        Context cxt = RuntimeEnvironment.getApplication();
        DBtool.insert_sina(cxt, Arrays.asList("火锅", "烧鹅"));
        DBtool.insert_one(cxt, "早茶");
        // The list insert adds 火锅 before 烧鹅, and 早茶 comes last, so newest first reads 早茶, 烧鹅, 火锅.
        assertEquals(Arrays.asList("早茶", "烧鹅", "火锅"), DBtool.query_keystrs(cxt));

        DBtool.delectOne(cxt, "烧鹅");
        assertEquals(Arrays.asList("早茶", "火锅"), DBtool.query_keystrs(cxt));
        DBtool.delectAll(cxt, DBtool.query_keystrs(cxt));
        assertEquals(0, DBtool.query_keystrs(cxt).size());
    }
}
