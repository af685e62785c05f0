/*
 * Robolectric tests of the home page hosted in the PocoCBeautyMain activity group, driven through
 * the Hub helper and checked against a fake AppServer. They cover the first-run introduction and
 * city choice, the quit dialog, the about page, the server banner and brand page, the update
 * dialog, and navigation inside the hub. Except for the first-run test, each starts through
 * Regular.start, which presets the city so the first-run screens are skipped.
 */
package cn.garmevio.foodcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.business.BrandActivity;
import cn.garmevio.foodcamera.about.AboutActivity;
import cn.garmevio.foodcamera.beauty.PocoCBeautyMain;
import cn.garmevio.foodcamera.find_restaurant.FindMainActivity;
import cn.garmevio.foodcamera.find_restaurant.bean.City;
import cn.garmevio.foodcamera.init.one.SwitchCityActivity1;
import cn.garmevio.foodcamera.set.show.ImageSwitcher;
import host.AppServer;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FirstActivityTest {
    /**
     * Resets the fake server's release, so only the update test sees an update offer.
     */
    @After
    public void noNewRelease() {
        AppServer.latestVersion = null;
    }

    /**
     * The next activity the app asked to start, read from the shadow application.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * First run: the introduction, tapped through to its last picture and its end button, then the city list, whose
     * first row is the city the phone's wifi locates (no GPS fix); choosing it leads home.
     */
    @Test
    public void firstRunShowsTheIntroductionThenTheCityListAndAChoiceLeadsHome() {
        // Plain Hub.start with no saved city, so the app behaves as on first run.
        ActivityGroup hub = Hub.start();
        assertTrue(hub instanceof PocoCBeautyMain);
        assertTrue(Hub.page(hub) instanceof FirstActivity);
        Activity intro = Hub.next();
        assertTrue(intro instanceof ImageSwitcher);
        View picture = intro.findViewById(R.id.showimg);
        // Four down/up pairs advance the introduction four times, reaching the last picture, where
        // the end button is clicked.
        for (int i = 0; i < 4; i++) {
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        Hub.click(intro, R.id.showbtnfor03);

        Activity cities = Hub.next();
        assertTrue(cities instanceof SwitchCityActivity1);
        ListView rows = cities.findViewById(R.id.listview);
        // The city list loads asynchronously; the test waits until row 0 is the located city.
        assertTrue(Hub.until(() -> rows.getAdapter() != null && "广州".equals(((City) rows.getAdapter().getItem(0)).getName())));
        rows.performItemClick(null, 0, 0);
        Hub.idle(0);
        // Choosing a city stores its code under the same preferences key that Regular presets.
        assertEquals("101029001", hub.getSharedPreferences("gpscitycode", 0).getString("citycode", null));
        assertTrue(Hub.onTop(Hub.page(hub)));
        assertTrue(Hub.page(hub) instanceof FirstActivity);
    }

    @Test
    public void backAsksAndOkQuitsWithTheSettingsSavedAndTheStatisticsPosted() {
        ActivityGroup hub = Regular.start();
        Activity home = Hub.page(hub);
        Hub.back();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Back on the home page asks for confirmation instead of leaving.
        assertEquals(home.getString(R.string.msg_quit_confirm), shadowOf(ask).getMessage().toString());

        Hub.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        Hub.idle(0);
        assertTrue(hub.isFinishing());
        // Quitting writes config.xml in the app's config directory and posts a statistics event
        // with id 109001.
        assertTrue(new File(hub.getDir("config", 0), "config.xml").isFile());
        assertTrue(AppServer.events("109_3").stream().anyMatch(e -> e.startsWith("event_id=109001&")));
    }

    @Test
    public void aboutListsItsRows() {
        Activity home = Hub.page(Regular.start());
        Hub.click(home, R.id.more_button);
        Hub.click(home, R.id.about);
        Activity about = Hub.next();
        assertTrue(about instanceof AboutActivity);
        ListView rows = about.findViewById(R.id.about_listview);
        // The about list has two rows; the first shows version 1.0.0.
        assertEquals(2, rows.getAdapter().getCount());
        TextView version = rows.getAdapter().getView(0, null, rows).findViewById(R.id.text1);
        assertTrue(version.getText().toString().contains("1.0.0"));
    }

    @Test
    public void theServersBannerShowsAndOpensTheBrandPageWhosePictureOpensItsLink() {
        Activity home = Hub.page(Regular.start());
        ImageView banner = home.findViewById(R.id.frontpage_banner);
        // The banner image arrives from the server asynchronously.
        assertTrue(Hub.until(() -> banner.getDrawable() != null));

        Hub.click(home, R.id.frontpage_banner);
        Activity brand = Hub.next();
        assertTrue(brand instanceof BrandActivity);
        // Opening the brand page pings the server exactly once for id 1 with action enter.
        assertTrue(Hub.until(() -> AppServer.pings("1", "enter") == 1));
        Hub.click(brand, R.id.brand_img);
        // Tapping the brand picture starts an activity whose data is the link served for that
        // banner.
        assertEquals("http://food.garmevio.cn/act/summer", started().getDataString());
    }

    @Test
    public void aNewerReleaseOnTheServerShowsTheUpdateDialog() {
        // A release newer than the app's 1.0.0 makes the startup check show the update dialog; its
        // positive button starts a view intent.
        AppServer.latestVersion = "1.1.0";
        Regular.start();
        assertTrue(Hub.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统更新", shadowOf(update).getTitle().toString());
        Hub.tap(update.getButton(DialogInterface.BUTTON_POSITIVE));
        Hub.idle(0);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }

    @Test
    public void aHomeButtonOpensItsPageInTheHubAndBackReturnsHome() {
        ActivityGroup hub = Regular.start();
        Hub.click(Hub.page(hub), R.id.find_restaurant);
        // The page opens inside the hub rather than as a separate activity, so back returns to
        // FirstActivity.
        assertTrue(Hub.page(hub) instanceof FindMainActivity);
        Hub.back();
        assertTrue(Hub.page(hub) instanceof FirstActivity);
    }
}
