package com.calvatec.shequ;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvatec.server.BackendServer;
import com.calvatec.xkanjkan.AppTest;
import com.calvatec.xkanjkan.SignInAgainTest;
import com.selrivo.UserItem;

import org.json.simple.JSONObject;

/** Shared steps of the community tests: signing in as a later start does, store rows, finding shown texts. */
public abstract class ShequBase extends AppTest {

	static UserItem signIn(String phone) {
		return SignInAgainTest.signIn(phone);
	}

	static JSONObject add(String table, Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
		BackendServer.get().table(table).add(o);
		return o;
	}

	static JSONObject rowOf(String table, String key, Object value) {
		for (JSONObject o : BackendServer.get().table(table))
			if (String.valueOf(value).equals(String.valueOf(o.get(key)))) return o;
		return null;
	}

	/** The first shown text view under v whose text contains text; not a field the user types in, which holds it before any reply. */
	static TextView findText(View v, String text) {
		if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().toString().contains(text) && v.isShown()) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	static TextView findText(Activity a, String text) {
		return findText(a.getWindow().getDecorView(), text);
	}

	/** Makes users a and b friends in the store. */
	static void friends(long a, long b) {
		add("friends", "userIdx", a, "friendIdx", b, "groupIdx", "0");
		add("friends", "userIdx", b, "friendIdx", a, "groupIdx", "0");
	}
}
