package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calvatec.xkanjkan.R;
import com.calvatec.xkanjkan.SQActivityMyShuoBianji;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the friends circle: writing a post (156) that shows at the top of 朋友圈 and is kept there. */
public class FriendsCircleTest extends ShequBase {

	@Test
	public void writeAPostAndSeeItInTheCircle() {
		signIn("13800000001");
		SQTabPengyouQuan circle = Robolectric.buildActivity(SQTabPengyouQuan.class).setup().get();
		circle.findViewById(R.id.btnOption).performClick();
		Intent write = shadowOf(circle).getNextStartedActivity();
		assertEquals(SQActivityMyShuoBianji.class.getName(), write.getComponent().getClassName());

		SQActivityMyShuoBianji editor = Robolectric.buildActivity(SQActivityMyShuoBianji.class, write).setup().get();
		((EditText) editor.findViewById(R.id.etShuoContent)).setText("今天去公园散步了");
		editor.findViewById(R.id.tvOption).performClick();
		waitUntil(editor::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		JSONObject talk = rowOf("friendTalks", "talkContent", "今天去公园散步了");
		assertEquals("1", talk.get("writerIdx"));
		assertEquals("0", talk.get("talkType"));
		waitUntil(() -> findText(circle, "今天去公园散步了") != null);
	}

	@Test
	public void emptyPostAndSessionTakenOver() {
		signIn("13800000001");
		SQActivityMyShuoBianji editor = Robolectric.buildActivity(SQActivityMyShuoBianji.class).setup().get();
		editor.findViewById(R.id.tvOption).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		rowOf("users", "userPhone", "13800000001").put("installId", "another-phone");
		((EditText) editor.findViewById(R.id.etShuoContent)).setText("发不出去");
		editor.findViewById(R.id.tvOption).performClick();
		waitUntil(() -> ShadowToast.showedToast("您的帐号被别的用户用"));
		assertTrue(rowOf("friendTalks", "talkContent", "发不出去") == null);
	}
}
