/*
 * Robolectric end-to-end test of the background download dialog against a local server. It empties
 * the local puzzle-background folder and downloads the first listed background, then checks the
 * saved file and the index. It then opens the dialog again, deletes that background on the manage
 * page and checks that it is gone. The dialog's views are reached by the numeric ids the dialog
 * assigns.
 */
package cn.garmevio.BackgroundUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.view.View;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.Regular;
import cn.garmevio.foodcamera.beauty.BackgroundInfo;
import cn.garmevio.foodcamera.beauty.Configure;

import java.io.File;
import java.nio.file.Files;

import host.Hub;
import host.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import tian.PhotoFactory.Beautify;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundChooseDialogTest {
    /**
     * Folder holding downloaded backgrounds and their puzzlesbg.xml index.
     */
    private static final File LOCAL = new File("/sdcard/FoodCamera/appdata/puzzlesbg");

    @Test
    public void aChosenBackgroundIsDownloadedAndCanBeDeletedOnTheManagePage() throws Exception {
        // Emptying the folder first makes the server's whole list downloadable, so row 1 is the
        // first background listed.
        for (File f : LOCAL.exists() ? LOCAL.listFiles() : new File[0]) {
            f.delete(); // a phone that has downloaded no background yet
        }
        ActivityGroup hub = Regular.start();

        BackgroundChooseDialog dialog = new BackgroundChooseDialog(hub, R.style.dialog);
        dialog.checkUpdate();
        Hub.until(() -> dialog.findViewById(3).getVisibility() == View.VISIBLE);
        Hub.tap(dialog.findViewById(1)); // 木纹, the first the server lists
        Hub.tap(dialog.findViewById(155)); // 下载
        // The toast text is the signal that downloading and saving have finished.
        assertTrue(Hub.until(() -> "背景素材下载完毕!".equals(ShadowToast.getTextOfLatestToast()))); // saved then

        assertFalse(dialog.isShowing());
        BackgroundInfo wood = Configure.getBackground(7101);
        // The file is saved under the .img name even though the server serves wood.png, and its
        // bytes must match the served ones exactly.
        assertEquals(new File(LOCAL, "wood.img").getPath(), wood.pic);
        assertArrayEquals(Files.readAllBytes(LocalServer.data("puzzlesbg/wood.png").toPath()),
                Files.readAllBytes(new File((String) wood.pic).toPath()));
        // The local index must mention the background's id 7101.
        assertTrue(new String(Files.readAllBytes(new File(LOCAL, "puzzlesbg.xml").toPath()), "UTF-8").contains("7101"));

        BackgroundChooseDialog manager = new BackgroundChooseDialog(hub, R.style.dialog);
        manager.checkUpdate();
        Hub.until(() -> manager.findViewById(2).getVisibility() == View.VISIBLE); // the two left to download
        int available = Configure.getAvailableBackgroundCount();
        Hub.tap(manager.findViewById(157)); // the manage page: the downloaded ones
        Hub.tap(manager.findViewById(1));
        Hub.tap(manager.findViewById(156)); // 删除
        assertNull(Configure.getBackground(7101));
        // After the delete the background is unknown locally, the count from
        // getAvailableBackgroundCount rises by one, and its row is hidden.
        assertEquals(available + 1, Configure.getAvailableBackgroundCount());
        assertEquals(View.GONE, manager.findViewById(1).getVisibility());
    }
}
