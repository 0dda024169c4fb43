/*
 * Checks the rules the consultation screens keep when input is blank, when the server cannot be
 * reached, and when another login takes the session. Blank comment, symptom and rating input is
 * refused with a toast, and no rows are added. Sending while the "app.server" property points at
 * an unreachable address shows the network error, the text stays in the list, and no row is
 * stored. A login from another installId makes the next payment request log the user out.
 * serverBack puts the server address back after every test, so a test that fails midway does not
 * leave the unreachable address behind.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selrivo.UserItem;
import com.star.item.ItemBannerInfo;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The rules the consultation jobs rest on: empty fields, failed requests, and a session taken by another login. */
public class ConsultationRulesTest extends SignedInBase {

	@After
	public void serverBack() {
		System.setProperty("app.server", server);
	}

	/** The same account logs in on another phone; this device's session is taken over. */
	static void loginElsewhere(String phone) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server + (server.endsWith("/") ? "" : "/") + "app/clientAPI/loginPhone").openConnection();
		// With output enabled, writing the body makes HttpURLConnection send a POST carrying the
		// form-encoded fields.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The same phone with a different installId, so the server now holds this account's
			// session for another device.
			out.write(("phone=" + phone + "&installId=another-phone").getBytes(StandardCharsets.UTF_8));
		}
		// The login must succeed for the session to move. The stream is then closed to end the
		// exchange.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	@Test
	public void emptyFieldsAreRefusedBeforeAnyRequest() {
		startSignedIn("13800000001");
		int comments = table("articleComments").size();
		ItemBannerInfo article = new ItemBannerInfo();
		ActivityGeneralDetail detail = open(new Intent(RuntimeEnvironment.getApplication(), ActivityGeneralDetail.class)
				.putExtra("data", article), ActivityGeneralDetail.class);
		((EditText) detail.findViewById(R.id.inputEdit)).setText("   ");
		click(detail, R.id.btnSend);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		// Clears the stored id card number, so the form has to ask for one.
		app().user.setSertId("");
		ActivityInputError form = open(new Intent(RuntimeEnvironment.getApplication(), ActivityInputError.class)
				.putExtra("doctorIdx", 1L).putExtra("serviceIdx", 1L), ActivityInputError.class);
		((EditText) form.findViewById(R.id.etSymptom)).setText("起皮疹");
		// The symptom is filled but there is no id card, so the id card toast appears.
		click(form, R.id.btnOK);
		assertEquals("请填写身份证信息。", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.etSymptom)).setText("");
		((EditText) form.findViewById(R.id.idCar)).setText("330102199001011234");
		// With the id card filled and the symptom cleared, the symptom toast appears instead.
		click(form, R.id.btnOK);
		assertEquals("请描述症状。", ShadowToast.getTextOfLatestToast());

		int rated = table("doctorComments").size();
		ActivityDoctorEvaluation rate = open(new Intent(RuntimeEnvironment.getApplication(), ActivityDoctorEvaluation.class)
				.putExtra("doctorIdx", 1L).putExtra("serviceIdx", 1L), ActivityDoctorEvaluation.class);
		// Submits the rating with nothing filled in.
		click(rate, R.id.tvOption);
		waitUntil(() -> true);
		assertEquals(comments, table("articleComments").size());
		assertEquals(rated, table("doctorComments").size());
		// The symptom form must not have started another screen after either refusal.
		assertTrue(shadowOf(form).getNextStartedActivity() == null);
	}

	@Test
	public void failedRequestsShowTheNetworkErrorAndKeepWhatTheUserDid() {
		startSignedIn("13800000001");
		// A doctor number with no row makes the page load fail, so it shows the network error and
		// finishes.
		ActivityServiceIntro unknown = open(new Intent(RuntimeEnvironment.getApplication(), ActivityServiceIntro.class)
				.putExtra("doctorIdx", "999"), ActivityServiceIntro.class);
		waitUntil(unknown::isFinishing);
		assertEquals("网络出错了需要被抢救", ShadowToast.getTextOfLatestToast());

		// User 1 with doctor 2 and status 2. The wait for the title keeps the address swap below
		// from cutting off the first load.
		long service = ChatTest.consultation(1, 2, 2);
		ActivityChatting chat = ChatTest.chat(2, service);
		waitUntil(() -> text(chat, R.id.tvTitle).equals("陈医生"));
		// Nothing listens on port 9 of the loopback address, so every request from here on fails.
		System.setProperty("app.server", "http://127.0.0.1:9/");
		((EditText) chat.findViewById(R.id.etContent)).setText("还在吗");
		click(chat, R.id.btnSend);
		// Waits both for the error toast and for the send thread flag to clear, so the checks
		// below run after the failed send is over.
		waitUntil(() -> "网络出错了需要被抢救".equals(ShadowToast.getTextOfLatestToast()) && !chat.getThread_flag());
		// The typed text stays in the chat list even though no row for it was stored on the
		// server.
		assertTrue(ChatTest.shows(ChatTest.listOf(chat), "还在吗"));
		assertFalse(ChatTest.sent(service, m -> "还在吗".equals(m.get("content"))));

		// Restored here so the payment screen reaches the server, and the order number is what
		// makes it fail.
		System.setProperty("app.server", server);
		ActivitySellDoctor pay = open(new Intent(RuntimeEnvironment.getApplication(), ActivitySellDoctor.class)
				.putExtra("doctorIdx", 2L).putExtra("orderSn", "NO-SUCH-ORDER").putExtra("doctorName", "陈医生"), ActivitySellDoctor.class);
		click(pay, R.id.lyt_type2);
		// Picks a payment option and pays. An unknown order number gives the order error toast and
		// closes the screen.
		click(pay, R.id.payLayout);
		waitUntil(pay::isFinishing);
		assertEquals("订单获取失败，请返回重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sessionTakenByAnotherLoginLogsOut() throws Exception {
		startSignedIn("13800000001");
		// Status 0. The screen below gets the row's own order number "S" plus the id, so only the
		// session check can fail.
		long service = ChatTest.consultation(1, 3, 0);
		ActivitySellDoctor pay = open(new Intent(RuntimeEnvironment.getApplication(), ActivitySellDoctor.class)
				.putExtra("doctorIdx", 3L).putExtra("orderSn", "S" + service).putExtra("serviceIdx", service)
				.putExtra("doctorName", "刘医生"), ActivitySellDoctor.class);
		// Runs after the screen is open and before paying, so the payment request is the first one
		// made with the taken session.
		loginElsewhere("13800000001");
		click(pay, R.id.lyt_type2);
		click(pay, R.id.payLayout);
		waitUntil(pay::isFinishing);
		assertEquals("您的账号被别的用户用", ShadowToast.getTextOfLatestToast());
		// Logging out clears the user name and the stored login kind.
		assertEquals("", app().user.getUserName());
		assertEquals("", UserItem.readHistory("pref_key_login_kind"));
	}
}
