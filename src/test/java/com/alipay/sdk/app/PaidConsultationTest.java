/*
 * Drives a consultation purchase through the screens a user would see: the doctor's order screen,
 * the pay success screen, the symptom form and then the chat. It then checks the services row the
 * backend keeps for that order. PayTask is set to answer paid before anything is ordered. The
 * @After hook clears that answer so later tests are unpaid again.
 */
package com.alipay.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calvatec.xkanjkan.ActivityChatting;
import com.calvatec.xkanjkan.ActivityInputError;
import com.calvatec.xkanjkan.ActivityPaySuccess;
import com.calvatec.xkanjkan.ActivitySellDoctor;
import com.calvatec.xkanjkan.BuyConsultationTest;
import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.SignedInBase;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Buying a consultation with the Alipay stand-in set to paid (only a test may): pay success, the symptom form, then the chat. */
public class PaidConsultationTest extends SignedInBase {

	@After
	public void unpaidAgain() {
		PayTask.paidResult = null;
	}

	@Test
	public void paidOrderLeadsToSymptomFormAndChat() {
		PayTask.paidResult = "resultStatus={9000};memo={};result={success=\"true\"}";
		startSignedIn("13800000002");
		// Opens the pay screen for doctor "1"; the orderSn in its intent is what ties it to the
		// services row patched on the next line.
		ActivitySellDoctor pay = BuyConsultationTest.orderAt("1");
		// the payment service's notice: the backend marks the order paid
		table("services").stream().filter(s -> s.get("orderSn").equals(pay.getIntent().getStringExtra("orderSn"))).forEach(s -> s.put("status", 1L));
		click(pay, R.id.lyt_type2);
		click(pay, R.id.payLayout);
		ActivityPaySuccess success = open(pay, ActivityPaySuccess.class);
		click(success, R.id.btnClick);
		// The button on the success screen must start the symptom form and not the chat; the chat
		// only follows the form's submit.
		Intent toForm = next(success);
		assertEquals(ActivityInputError.class.getName(), toForm.getComponent().getClassName());
		ActivityController<ActivityInputError> opened = Robolectric.buildActivity(ActivityInputError.class, toForm).setup();
		ActivityInputError form = opened.get();
		((EditText) form.findViewById(R.id.etSymptom)).setText("脸上长痘三个月");
		((EditText) form.findViewById(R.id.idCar)).setText("330102199001011234");
		click(form, R.id.btnOK);
		ActivityChatting chat = open(form, ActivityChatting.class);
		// the form, closed by the submit, hears the go-home broadcast no more
		opened.destroy();
		assertFalse(shadowOf(form.getApplication()).getReceiversForIntent(new Intent("com.yisheng.goto.home.page.finish"))
				.contains(ReflectionHelpers.getField(form, "cloaseReceiver")));
		// Finds the row by the chat's serviceIdx, comparing both sides as strings because the row
		// may hold either a number or text.
		JSONObject service = table("services").stream().filter(s -> String.valueOf(chat.serviceIdx).equals(String.valueOf(s.get("serviceIdx")))).findFirst().get();
		assertEquals("脸上长痘三个月", service.get("desc"));
		// User 2 is the account signed in above and doctor 1 the one passed to orderAt, so the row
		// is tied to both sides of the order.
		assertEquals("2", String.valueOf(service.get("userIdx")));
		assertEquals("1", String.valueOf(service.get("doctorIdx")));
	}
}
