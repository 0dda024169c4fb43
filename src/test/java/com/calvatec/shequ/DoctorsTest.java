package com.calvatec.shequ;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvatec.server.BackendServer;
import com.calvatec.xkanjkan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 7: following a doctor from 关注医生 (111, 109) and unfollowing (108). */
public class DoctorsTest extends ShequBase {

	/** The view under v whose tag starts with prefix. */
	static View tagged(View v, String prefix) {
		if (v.getTag() != null && v.getTag().toString().startsWith(prefix) && v.isShown()) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = tagged(((ViewGroup) v).getChildAt(i), prefix);
				if (f != null) return f;
			}
		return null;
	}

	static boolean follows(long user, long doctor) {
		return BackendServer.get().table("follows").stream()
				.anyMatch(f -> String.valueOf(f.get("userIdx")).equals("" + user) && String.valueOf(f.get("doctorIdx")).equals("" + doctor));
	}

	@Test
	public void followAndUnfollowADoctor() {
		signIn("13800000002");
		SQActivityDoctorTianjia doctors = Robolectric.buildActivity(SQActivityDoctorTianjia.class).setup().get();
		android.widget.ListView list = (android.widget.ListView) doctors.findViewById(R.id.lvList);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		((EditText) doctors.findViewById(R.id.etSearch)).setText("王医生");
		waitUntil(() -> findText(doctors, "王医生") != null);
		tagged(doctors.getWindow().getDecorView(), "guanzhu_").performClick();
		waitUntil(() -> follows(2, 1));
		waitUntil(() -> tagged(doctors.getWindow().getDecorView(), "yiguanzu") != null);

		tagged(doctors.getWindow().getDecorView(), "yiguanzu").performClick();
		waitUntil(() -> !follows(2, 1));
	}

	@Test
	public void sessionTakenOverClosesTheList() {
		signIn("13800000002");
		rowOf("users", "userPhone", "13800000002").put("installId", "another-phone");
		SQActivityDoctorTianjia doctors = Robolectric.buildActivity(SQActivityDoctorTianjia.class).setup().get();
		waitUntil(() -> ShadowToast.showedToast("您的帐号被别的用户用"));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(doctors.isFinishing());
	}
}
