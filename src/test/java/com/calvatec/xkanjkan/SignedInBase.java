package com.calvatec.xkanjkan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.calvatec.server.BackendServer;
import com.selrivo.MyGlobal;
import com.selrivo.UserItem;

import org.json.simple.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Tests of the consultation jobs: a user signed in from the start (stored phone login, as the splash reads it). */
public abstract class SignedInBase extends AppTest {

	public static MyGlobal app() {
		return (MyGlobal) RuntimeEnvironment.getApplication();
	}

	public static List<JSONObject> table(String name) {
		return BackendServer.get().table(name);
	}

	/** Starts the app with a stored phone login and returns the main tabs the splash opens. */
	public static ActivityMainTabs startSignedIn(String phone) {
		UserItem.saveHistory("pref_key_login_kind", "4");
		UserItem.saveHistory("pref_key_user_phone", phone);
		// the push client id the push SDK (stand-in) gave this install; the app logs in with it
		app().saveHistory("getuiCID", com.igexin.sdk.PushManager.getInstance().getClientid(app()));
		app().saveHistory("appFirstInstalled", "1");
		Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		Intent tabs = next(splash);
		return Robolectric.buildActivity(ActivityMainTabs.class, tabs).setup().windowFocusChanged(true).get();
	}

	/** The next intent the activity started (waits for it). */
	public static Intent next(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The next screen the activity started, built and shown. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent i = next(from);
		org.junit.Assert.assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().windowFocusChanged(true).get();
	}

	public static <T extends Activity> T open(Intent i, Class<T> cls) {
		return Robolectric.buildActivity(cls, i).setup().windowFocusChanged(true).get();
	}

	@SuppressWarnings("unchecked")
	public static <F extends Fragment> F fragment(FragmentActivity host, Class<F> cls) {
		waitUntil(() -> host.getSupportFragmentManager().getFragments().stream().anyMatch(cls::isInstance));
		for (Fragment f : host.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f)) return (F) f;
		return null;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** list position (headers counted) of the first row whose item matches, or -1 */
	public static int position(android.widget.ListView l, java.util.function.Predicate<Object> p) {
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) != null && p.test(l.getAdapter().getItem(i))) return i;
		return -1;
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
