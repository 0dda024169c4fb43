/*
 * Checks the membership upgrade screen against the backend's tables. A paid answer from Alipay is
 * not enough by itself: the upgrade only succeeds once a payments row exists, and then it raises
 * the grade and takes the points. With no grade chosen, with more points than the user has, or
 * with an unpaid answer, the grade stays as it was. screen() signs in and waits for the first
 * price to load. The @After hook clears the paid answer.
 */
package com.alipay.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.calvatec.xkanjkan.ActivityUpgradeMember;
import com.calvatec.xkanjkan.AppTest;
import com.calvatec.xkanjkan.PointsExchangeTest;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.SignedInBase;
import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Membership upgrade (ActivityUpgradeMember: 160, 161): part of the price in points, the rest through Alipay.
 * In the stand-in's package because only a test may make the billing stand-in answer paid.
 */
public class UpgradeMemberTest extends AppTest {

	@After
	public void unpaidAgain() {
		PayTask.paidResult = null;
	}

	static ActivityUpgradeMember screen(String phone) {
		PointsExchangeTest.signIn(phone);
		ActivityUpgradeMember m = Robolectric.buildActivity(ActivityUpgradeMember.class).setup().get();
		// Waits for tvGrade1 to show its price, so the grades have loaded before any grade is
		// clicked.
		waitUntil(() -> "100元".equals(((android.widget.TextView) m.findViewById(R.id.tvGrade1)).getText().toString()));
		return m;
	}

	@Test
	public void paidUpgradeUsesPointsAndRaisesTheGrade() {
		ActivityUpgradeMember m = screen("13800000001");
		JSONObject row = PointsExchangeTest.user("13800000001");
		long before = ((Number) row.get("integration")).longValue();
		m.findViewById(R.id.lytGrade2).performClick();
		((EditText) m.findViewById(R.id.tvMyJipen)).setText("20");
		PayTask.paidResult = "resultStatus={9000};memo={};result={}";
		m.findViewById(R.id.btnSell).performClick();
		// Alipay's answer alone grants nothing: the backend has no notice of the trade
		waitUntil(() -> "升级会员失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse("2".equals(row.get("userGradeIdx")));
		// the payment service's notice of the 298.00 paid beside 20 points (300 less 20 / 10)
		SignedInBase.table("payments").add(new JSONObject(java.util.Map.of("userIdx", row.get("userIdx"), "tradeAmount", "298.00")));
		m.findViewById(R.id.btnSell).performClick();
		waitUntil(m::isFinishing);
		assertEquals("升级会员成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("2", row.get("userGradeIdx"));
		// The button was pressed twice, yet only 20 points were taken in total, so the failed
		// first try kept none of them.
		assertEquals(before - 20, ((Number) row.get("integration")).longValue());
		// The in-memory user in MyGlobal must change too, not only the backend row.
		assertEquals("2", MyGlobal.getInstance().user.getUserGradeIdx());
	}

	@Test
	public void unpaidOrUnchosenOrTooManyPointsChangesNothing() {
		ActivityUpgradeMember m = screen("13800000001");
		// With no grade chosen, the first press only asks for one.
		m.findViewById(R.id.btnSell).performClick();
		assertEquals("请选择会员类型", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.lytGrade1).performClick();
		((EditText) m.findViewById(R.id.tvMyJipen)).setText("999999");
		m.findViewById(R.id.btnSell).performClick();
		assertEquals("您的可用积分是" + MyGlobal.getInstance().user.getUserIntegral(), ShadowToast.getTextOfLatestToast());
		// PayTask.paidResult is left null in this test, so this press fails at payment and the
		// screen stays open.
		m.findViewById(R.id.btnSell).performClick();
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(m.isFinishing());
		assertFalse("1".equals(PointsExchangeTest.user("13800000001").get("userGradeIdx")));
	}
}
