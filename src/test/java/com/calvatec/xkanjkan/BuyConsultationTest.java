package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.calvatec.xkanjkan.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Buying a consultation; the payment stand-ins answer unpaid, so the app shows its unpaid path. The free advice chat needs no payment. */
public class BuyConsultationTest extends SignedInBase {

	/** The doctor's page after the user asked to buy: the order is made and the pay screen opens. */
	public static ActivitySellDoctor orderAt(String doctorIdx) {
		ActivityServiceIntro page = open(new Intent(RuntimeEnvironment.getApplication(), ActivityServiceIntro.class)
				.putExtra("doctorIdx", doctorIdx), ActivityServiceIntro.class);
		waitUntil(() -> text(page, R.id.payBtn).endsWith(" 元") && page.findViewById(R.id.talkLayout).isShown());
		click(page, R.id.payBtn);
		return open(page, ActivitySellDoctor.class);
	}

	@Test
	public void orderThenWeChatAndAlipayAnswerUnpaid() {
		startSignedIn("13800000001");
		ActivitySellDoctor pay = orderAt("69");
		assertEquals(1, table("services").stream().filter(s -> "69".equals(String.valueOf(s.get("doctorIdx")))
				&& "1".equals(String.valueOf(s.get("userIdx")))).count());
		assertEquals("孙医生", text(pay, R.id.doctorName));

		click(pay, R.id.payLayout); // WeChat is preselected
		assertEquals("未找到微信客户端", ShadowToast.getTextOfLatestToast());
		click(pay, R.id.lyt_type2);
		click(pay, R.id.payLayout);
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(pay).getNextStartedActivity());

		// the backend takes no symptoms for the unpaid order: the chat doesn't open
		ActivityInputError form = open(new Intent(RuntimeEnvironment.getApplication(), ActivityInputError.class)
				.putExtra("doctorIdx", 69L).putExtra("serviceIdx", pay.getIntent().getLongExtra("serviceIdx", 0)), ActivityInputError.class);
		((EditText) form.findViewById(R.id.etSymptom)).setText("起皮疹");
		((EditText) form.findViewById(R.id.idCar)).setText("330102199001011234");
		click(form, R.id.btnOK);
		waitUntil(() -> "症状输入错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void weChatsAnswerPaysOnlyWhenItSaysPaid() {
		startSignedIn("13800000001");
		ActivitySellDoctor pay = orderAt("69");
		app().whyZhifu = 4; // the consultation's request handed to WeChat
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).create().get();
		result.onResp(new BaseResp() {{ errCode = -2; }});
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		result.onResp(new BaseResp() {{ errCode = 0; }}); // paid, as only a test may answer
		open(pay, ActivityPaySuccess.class);
	}

	@Test
	public void freeAdviceChatOpensWithoutPayment() {
		startSignedIn("13800000001");
		ActivityServiceIntro page = open(new Intent(RuntimeEnvironment.getApplication(), ActivityServiceIntro.class)
				.putExtra("doctorIdx", "2"), ActivityServiceIntro.class);
		waitUntil(() -> text(page, R.id.doctorName).equals("陈医生"));
		click(page, R.id.freeBtn);
		Intent chat = next(page);
		assertEquals(ActivityChatting.class.getName(), chat.getComponent().getClassName());
		assertEquals(0, chat.getLongExtra("serviceIdx", 0));
		ActivityChatting chatting = open(chat, ActivityChatting.class);
		waitUntil(() -> text(chatting, R.id.tvTitle).equals("陈医生"));
	}
}
