package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Job 3: buying a consultation; the payment stand-ins answer unpaid, so the app shows its unpaid path. The free advice chat needs no payment. */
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
