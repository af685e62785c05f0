/*
 * Checks the usage log: starting the app, showing the home page and opening the about screen each
 * add one line to a file in the app's files directory. Confirming the quit dialog then sends the
 * logged lines to the server, and the file ends up missing or empty. The server's record is read
 * back to compare with the lines read before quitting.
 */
package cn.garmevio.tongji_poco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import host.AppServer;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
public class TongjiTest {
	/** The start, the home page and each tap are written to the events file; quitting uploads them and empties it. */
	@Test
	public void eventsGoToTheFileAndQuittingUploadsThemThenEmptiesIt() throws Exception {
		ActivityGroup hub = Regular.start();
		Activity home = Hub.page(hub);
		Hub.click(home, R.id.more_button);
		Hub.click(home, R.id.about);
		Hub.back();
		// The log file lives in the app's private files directory.
		File file = new File(hub.getFilesDir(), "events_tongji.txt");
		List<String> lines = Files.readAllLines(file.toPath());
		// Three lines, in order: the start, the home page, and the tap that opened the about
		// screen; going back to home adds nothing.
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).startsWith("event_id=run&event_time="));
		assertTrue(lines.get(1).startsWith("event_id=109001&event_time="));
		assertTrue(lines.get(2).startsWith("event_id=109006&event_time="));

		// Back on the home page asks to quit; the positive button confirms it.
		Hub.back();
		Hub.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		Hub.idle(0);
		// Passes whether the file was deleted or truncated.
		assertFalse(file.exists() && file.length() > 0);
		// The server must have received exactly the lines read before quitting.
		assertEquals(lines, AppServer.events("109_3"));
	}
}
