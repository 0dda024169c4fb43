/*
 * Creates a group from the friends list and sends a message in it, then checks that creating a
 * group refuses an empty selection and that creating a grouping refuses an empty name. loadFriends
 * has to run before the create screen is built, because that screen lists the friends that the
 * community home has put into the shared arrayFriendDB.
 */
package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calvatec.server.BackendServer;
import com.calvatec.xkanjkan.R;
import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating a group with a friend (139) and chatting in it (135). */
public class GroupsTest extends ShequBase {

	/** The community home loads the friends (104) that the group screens choose from. */
	static void loadFriends() {
		// Cleared first, so the wait below needs a fresh load rather than entries left by an
		// earlier test.
		MyGlobal.getInstance().arrayFriendDB.clear();
		Robolectric.buildActivity(SQTabMain.class).setup();
		waitUntil(() -> !MyGlobal.getInstance().arrayFriendDB.isEmpty());
	}

	@Test
	public void createGroupAndChatInIt() {
		signIn("13800000001");
		friends(1, 2);
		loadFriends();
		SQActivityQunCreate create = Robolectric.buildActivity(SQActivityQunCreate.class).setup().get();
		ListView list = (ListView) create.findViewById(R.id.lvList);
		shadowOf(list).populateItems();
		int pos = list.getPositionForView(findText(create, "李四"));
		// getChildAt(pos) relies on the list being unscrolled, where the child index equals the
		// position.
		list.performItemClick(list.getChildAt(pos), pos, 0);
		create.findViewById(R.id.btnOption).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.etContent)).setText("复诊群");
		name.findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(() -> "创建群成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new group is found by its name; its id is then compared as a string on both sides,
		// so a numeric id and a text id still match.
		JSONObject qun = rowOf("quns", "groupName", "复诊群");
		String id = String.valueOf(qun.get("groupIdx"));
		// The selected friend 李四 is user 2, who must be among the new group's members.
		assertTrue(BackendServer.get().table("qunMembers").stream()
				.anyMatch(m -> String.valueOf(m.get("groupIdx")).equals(id) && String.valueOf(m.get("userIdx")).equals("2")));

		SQActivityQunChatting chat = Robolectric.buildActivity(SQActivityQunChatting.class,
				new Intent().putExtra("groupIdx", id).putExtra("groupName", "复诊群")).setup().get();
		EditText field = (EditText) chat.findViewById(R.id.etContent);
		field.requestFocus();
		// Makes the field the activity's current focus as well as the view's.
		shadowOf(chat).setCurrentFocus(field);
		field.setText("大家好");
		chat.findViewById(R.id.btnSend).performClick();
		waitUntil(() -> rowOf("qunMsgs", "msgContent", "大家好") != null);
		// The message is stored under the group that the intent opened.
		assertEquals(id, rowOf("qunMsgs", "msgContent", "大家好").get("groupIdx"));
	}

	@Test
	public void groupNeedsMembersAndAName() {
		signIn("13800000001");
		SQActivityQunCreate create = Robolectric.buildActivity(SQActivityQunCreate.class).setup().get();
		create.findViewById(R.id.btnOption).performClick();
		// With no friend selected, the option button only shows this toast.
		assertEquals("请选择联系人！", ShadowToast.getTextOfLatestToast());

		// In grouping mode the option button opens the name dialog even with no friend chosen, and
		// confirming it empty is refused.
		SQActivityQunCreate fenzu = Robolectric.buildActivity(SQActivityQunCreate.class,
				new Intent().putExtra("whyOpen", "forCreateFenzu")).setup().get();
		fenzu.findViewById(R.id.btnOption).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
	}
}
