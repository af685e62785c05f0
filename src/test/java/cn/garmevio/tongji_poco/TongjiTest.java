package cn.garmevio.tongji_poco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppServer;

@RunWith(RobolectricTestRunner.class)
public class TongjiTest {
	@Test
	public void eventsGoToTheFileAndPostUploadsThemThenEmptiesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getFilesDir(), "events_tongji.txt");
		Tongji.init(app, "run", "109_3");
		Tongji.writeStrToFile(app, "event_id=109001&event_time=1380000000");
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(2, lines.size());
		assertEquals("event_id=109001&event_time=1380000000", lines.get(1));

		Tongji.post(app);

		assertFalse(file.exists() && file.length() > 0);
		assertEquals(lines, AppServer.events("109_3"));
	}
}
