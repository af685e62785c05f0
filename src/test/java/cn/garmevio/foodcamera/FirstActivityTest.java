package cn.garmevio.foodcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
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
import cn.garmevio.foodcamera.set.show.ImageSwitcher;
import host.AppServer;
import host.Hub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FirstActivityTest {
    @After
    public void noNewRelease() {
        AppServer.latestVersion = null;
    }

    /** A user who has chosen a city before: the home page opens no city page. */
    private static ActivityGroup startWithCity() {
        RuntimeEnvironment.getApplication().getSharedPreferences("gpscitycode", 0).edit()
                .putString("citycode", "101001001").putString("cityname", "广州").commit();
        ActivityGroup hub = Hub.start();
        Hub.idle(1000);
        return hub;
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstStartReachesTheHomePageAndShowsTheIntroSlides() {
        ActivityGroup hub = Hub.start();
        Hub.idle(1000);
        assertTrue(hub instanceof PocoCBeautyMain);
        assertTrue(Hub.page(hub) instanceof FirstActivity);
        assertTrue(Hub.next() instanceof ImageSwitcher);
    }

    @Test
    public void backAsksAndOkQuitsWithTheSettingsSavedAndTheStatisticsPosted() {
        ActivityGroup hub = startWithCity();
        Activity home = Hub.page(hub);
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.msg_quit_confirm), shadowOf(ask).getMessage().toString());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hub.idle(0);
        assertTrue(hub.isFinishing());
        assertTrue(new File(hub.getDir("config", 0), "config.xml").isFile());
        assertTrue(AppServer.events("109_3").stream().anyMatch(e -> e.startsWith("event_id=109001&")));
    }

    @Test
    public void aboutListsItsRows() {
        Activity home = Hub.page(startWithCity());
        Hub.click(home, R.id.more_button);
        Hub.click(home, R.id.about);
        Activity about = Hub.next();
        assertTrue(about instanceof AboutActivity);
        ListView rows = about.findViewById(R.id.about_listview);
        assertEquals(2, rows.getAdapter().getCount());
        TextView version = rows.getAdapter().getView(0, null, rows).findViewById(R.id.text1);
        assertTrue(version.getText().toString().contains("1.0.0"));
    }

    @Test
    public void theServersBannerShowsAndOpensTheBrandPageWhosePictureOpensItsLink() {
        Activity home = Hub.page(startWithCity());
        ImageView banner = home.findViewById(R.id.frontpage_banner);
        assertTrue(Hub.until(() -> banner.getDrawable() != null));

        banner.performClick();
        Activity brand = Hub.next();
        assertTrue(brand instanceof BrandActivity);
        assertTrue(Hub.until(() -> AppServer.pings("1", "enter") == 1));
        Hub.click(brand, R.id.brand_img);
        assertEquals("http://food.garmevio.cn/act/summer", started().getDataString());
    }

    @Test
    public void aNewerReleaseOnTheServerShowsTheUpdateDialog() {
        AppServer.latestVersion = "1.1.0";
        startWithCity();
        assertTrue(Hub.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统更新", shadowOf(update).getTitle().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hub.idle(0);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }

    @Test
    public void aHomeButtonOpensItsPageInTheHubAndBackReturnsHome() {
        ActivityGroup hub = startWithCity();
        Hub.click(Hub.page(hub), R.id.find_restaurant);
        assertTrue(Hub.page(hub) instanceof FindMainActivity);
        hub.onBackPressed();
        Hub.idle(0);
        assertTrue(Hub.page(hub) instanceof FirstActivity);
    }
}
