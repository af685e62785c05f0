package cn.garmevio.foodcamera.blog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TabHost;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What the phone and its user do around the blog screens: find a view, sign in on a provider's
 * page, come back to a screen, hand a finished screen's result to the one that asked for it.
 */
final class Screens {
	/** The screens started so far, with their request codes. */
	private static final List<ShadowActivity.IntentForResult> STARTED = new ArrayList<>();

	private Screens() {
	}

	@SuppressWarnings("unchecked")
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * The content of a tab activity's current tab, started in its group and shown in its tab
	 * content as the framework's TabHost does (Robolectric's TabHost keeps the intent unstarted).
	 */
	static Activity tab(TabActivity group) {
		TabHost.TabSpec spec = shadowOf(group.getTabHost()).getCurrentTabSpec();
		Window window = group.getLocalActivityManager().startActivity(spec.getTag(), shadowOf(spec).getContentAsIntent());
		ViewGroup content = (ViewGroup) group.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		content.addView(window.getDecorView());
		host.Hub.idle(0);
		return group.getLocalActivityManager().getActivity(spec.getTag());
	}

	/** The browser: opens the page the sign-in WebView asked for and follows its 授权 link. */
	static void signIn(Activity signInPage) throws Exception {
		WebView web = find(signInPage.getWindow().getDecorView(), WebView.class);
		String page;
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			page = new String(in.readAllBytes(), "UTF-8");
		}
		Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		assertTrue(page, link.find());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
	}

	/** The screen is shown again after another one on top of it has closed. */
	static void back(Activity screen) {
		Instrumentation in = ReflectionHelpers.getField(screen, "mInstrumentation");
		in.callActivityOnPause(screen);
		in.callActivityOnStop(screen);
		in.callActivityOnRestart(screen);
		in.callActivityOnStart(screen);
		in.callActivityOnResume(screen);
		host.Hub.idle(0);
	}

	/**
	 * A screen started for a result has finished: its result goes to the screen that asked (through
	 * the hub, for a page the hub hosts), which is then shown again.
	 */
	static void result(Activity asked, Activity finished) {
		assertTrue(finished + " still open", finished.isFinishing());
		for (ShadowActivity.IntentForResult started; (started = shadowOf(asked).getNextStartedActivityForResult()) != null;) {
			STARTED.add(started);
		}
		int requestCode = -1;
		for (ShadowActivity.IntentForResult started : STARTED) {
			if (started.intent.filterEquals(finished.getIntent())) {
				requestCode = started.requestCode;
			}
		}
		Activity parent = asked.getParent();
		String who = parent == null ? null : ReflectionHelpers.<String>getField(asked, "mEmbeddedID");
		ReflectionHelpers.callInstanceMethod(parent == null ? asked : parent, "dispatchActivityResult",
				ClassParameter.from(String.class, who), ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		back(parent == null ? asked : parent);
	}
}
