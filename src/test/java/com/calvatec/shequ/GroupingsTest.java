/*
 * Drives the contacts tab's grouping screens and the address-book invite through Robolectric,
 * against server tables seeded with add and read back with rowOf. homeWithGrouping seeds one
 * friend inside one extra grouping and waits for the community home to load them. groupingsPage
 * then opens the tab's grouping page under that home, so tests call the two in that order. tap and
 * longPress turn a row's text view into a click on its ListView child. Address-book tests register
 * the in-memory Contacts provider before filling it with contact.
 */
package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatec.xkanjkan.R;
import com.selrivo.MyGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs of the contacts tab: the groupings (分组, 105, 155) with their friends and the grouping picker, and inviting
 * from the phone's address book (an SMS to the contact). */
public class GroupingsTest extends ShequBase {

	/** The phone's contacts, as the address book reads them (one row per number). */
	public static class Contacts extends ContentProvider {
		/**
		 * Rows in insertion order; the id in the Uri that insert returns is a row's 1-based place
		 * in this list.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			rows.add(v);
			// The id is the new size, so the first insert yields .../1 and the second .../2.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
			// Selection, its arguments and the sort order are ignored: every stored row comes
			// back, holding only the asked columns.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				Object[] r = new Object[projection.length];
				// A column the row lacks is read as null, so a projection wider than name and
				// number still yields one row per contact.
				for (int i = 0; i < r.length; i++) r[i] = v.get(projection[i]);
				c.addRow(r);
			}
			return c;
		}
	}

	static void contact(String name, String phone) {
		ContentValues v = new ContentValues();
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, phone);
		// Goes through the app's resolver, so the row lands in Contacts only after
		// setupContentProvider has registered it under the contacts authority.
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, v);
	}

	/** A new account with friend 赵六 in its grouping 老同学 (both numbered idx); the community home has loaded them (104, 105). */
	static SQTabMain homeWithGrouping(String phone, String idx) {
		String me = signIn(phone).getUserIdx();
		// With idx 9401 the friend's phone is 1390009401.
		add("users", "userIdx", Long.valueOf(idx), "userPhone", "139000" + idx, "userName", "赵六");
		// The friend row's groupIdx equals the grouping's own groupIdx, which places 赵六 in 老同学 and
		// makes its count 1.
		add("friends", "userIdx", Long.valueOf(me), "friendIdx", Long.valueOf(idx), "groupIdx", idx);
		add("fenzu", "groupIdx", idx, "userIdx", me, "groupName", "老同学");
		SQTabMain home = Robolectric.buildActivity(SQTabMain.class).setup().get();
		// Two groupings are expected: 老同学 and the default 我的好友, which the tests see with groupIdx
		// 0.
		waitUntil(() -> MyGlobal.getInstance().arrayFenzuDB.size() == 2);
		return home;
	}

	/** The contacts tab inside the community home, on its 分组 page. */
	static SQTabLianXiRen groupingsPage(SQTabMain home) {
		SQTabLianXiRen contacts = Robolectric.buildActivity(SQTabLianXiRen.class).setup().get();
		// With the home as parent, the tab shows the groupings that the home has loaded.
		shadowOf(contacts).setParent(home);
		contacts.findViewById(R.id.tvTab3).performClick();
		waitUntil(() -> findText(contacts, "老同学") != null);
		return contacts;
	}

	/**
	 * Reads the count label in the same row as the grouping's name, e.g. "1人".
	 */
	static String count(Activity a, String grouping) {
		return ((TextView) FriendsTest.sibling(findText(a, grouping), R.id.tvItemContent)).getText().toString();
	}

	static ListView listOf(TextView row) {
		android.view.View v = row;
		while (!(v instanceof ListView)) v = (android.view.View) v.getParent();
		return (ListView) v;
	}

	static void tap(TextView row) {
		ListView list = listOf(row);
		// This is the adapter position, which differs from the child index once the list scrolls:
		// position 5 with first visible 2 is child 3.
		int pos = list.getPositionForView(row);
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
	}

	static void longPress(TextView row) {
		ListView list = listOf(row);
		// Uses the same position-to-child arithmetic as tap, then long-clicks the row view itself
		// rather than going through the list.
		list.getChildAt(list.getPositionForView(row) - list.getFirstVisiblePosition()).performLongClick();
	}

	@Test
	public void groupingsShowTheirFriendsPickAndDelete() {
		SQTabMain home = homeWithGrouping("13900001401", "9401");
		SQTabLianXiRen contacts = groupingsPage(home);
		// The friend is counted only under 老同学, leaving the default grouping empty.
		assertEquals("1人", count(contacts, "老同学"));
		assertEquals("0人", count(contacts, "我的好友"));

		tap(findText(contacts, "老同学"));
		SQActivityQunCreate members = Robolectric.buildActivity(SQActivityQunCreate.class,
				shadowOf(contacts).getNextStartedActivity()).setup().get();
		// Lays out the member rows so that findText can reach them.
		shadowOf((ListView) members.findViewById(R.id.lvList)).populateItems();
		assertEquals("老同学", ((TextView) members.findViewById(R.id.tvTitle)).getText().toString());
		tap(findText(members, "赵六"));
		SQActivityFriendInfo info = Robolectric.buildActivity(SQActivityFriendInfo.class,
				shadowOf(members).getNextStartedActivity()).setup().get();
		waitUntil(() -> ((TextView) info.findViewById(R.id.tvFenzu)).getText().toString().equals("老同学"));
		info.findViewById(R.id.lytFenzu).performClick();
		SQActivityFenzuList picker = Robolectric.buildActivity(SQActivityFenzuList.class,
				shadowOf(info).getNextStartedActivity()).setup().get();
		tap(findText(picker, "我的好友"));
		assertTrue(picker.isFinishing());
		// Choosing the default grouping closes the picker and returns its id "0" as the result.
		assertEquals("0", shadowOf(picker).getResultIntent().getStringExtra("classIdx"));

		// Deleting 老同学 moves its friend into the default grouping, both in the server tables and
		// in the local tb_fenzu table.
		longPress(findText(contacts, "老同学"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(() -> findText(contacts, "老同学") == null);
		assertEquals("1人", count(contacts, "我的好友"));
		assertNull(rowOf("fenzu", "groupIdx", "9401"));
		assertEquals("0", rowOf("friends", "friendIdx", 9401).get("groupIdx"));
		// The local query is filtered by the active account, so rows left by other tests' accounts
		// don't count; only grouping 0 may remain, with count 1.
		Cursor local = MyGlobal.getInstance().dbAdp.execQuery("SELECT fd_Idx, fd_count FROM tb_fenzu WHERE fd_myIdx=?",
				new String[] { MyGlobal.getInstance().user.getActiveCount() });
		assertTrue(local.moveToFirst() && local.getCount() == 1);
		assertEquals("0", local.getString(0));
		assertEquals(1, local.getInt(1));
		local.close();
	}

	@Test
	public void enteringAgainListsEachGroupingOnceDefaultStaysTakenSessionClosesThePicker() {
		SQTabMain home = homeWithGrouping("13900001402", "9402");
		// timeQunString changes when that step is answered, so a new value after the second home
		// proves the reload has run to its end.
		waitUntil(() -> !MyGlobal.getInstance().timeQunString.isEmpty());
		String loaded = MyGlobal.getInstance().timeQunString;
		Robolectric.buildActivity(SQTabMain.class).setup();
		waitUntil(() -> !loaded.equals(MyGlobal.getInstance().timeQunString));	// 104, 105, then 106 answered again
		// The reload replaced the groupings instead of appending to them; a duplicate would make
		// this 3 or 4.
		assertEquals(2, MyGlobal.getInstance().arrayFenzuDB.size());
		SQTabLianXiRen contacts = groupingsPage(home);
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		longPress(findText(contacts, "我的好友"));
		// Long-pressing the default grouping opens no dialog, so it can't be deleted.
		assertSame(before, ShadowDialog.getLatestDialog());

		// A picker left open, to show that a taken session closes it.
		SQActivityFenzuList picker = Robolectric.buildActivity(SQActivityFenzuList.class).setup().get();
		// A different install id on the server makes the next request find the session taken.
		rowOf("users", "userPhone", "13900001402").put("installId", "another-phone");
		longPress(findText(contacts, "老同学"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(picker::isFinishing);
		assertTrue(ShadowToast.showedToast("您的帐号被别的用户用"));
		// The refused delete leaves the grouping on the page.
		assertTrue(findText(contacts, "老同学") != null);
	}

	@Test
	public void inviteAContactBySms() {
		signIn("13800000001");
		// Registered before any contact is added, because contact inserts through the resolver.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		contact("陈七", "13900009403");
		contact("周八", "13900009404");
		SQActivityFriendTianjia add = Robolectric.buildActivity(SQActivityFriendTianjia.class).setup().get();
		add.findViewById(R.id.lobtn_Shouji).performClick();
		SQActivityAddressBook book = Robolectric.buildActivity(SQActivityAddressBook.class,
				shadowOf(add).getNextStartedActivity()).setup().get();
		// Waits for a contact row before tapping, since the list is filled after the screen is set
		// up.
		waitUntil(() -> findText(book, "周八") != null);
		// The invite button sits in the same row as the number, so this tap invites 陈七.
		FriendsTest.sibling(findText(book, "13900009403"), R.id.tvOK).performClick();
		// The SMS screen is started for a result, so it is read as an IntentForResult rather than
		// a plain started intent.
		ShadowActivity.IntentForResult sms = shadowOf(book).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, sms.intent.getAction());
		assertEquals("smsto:13900009403", sms.intent.getDataString());
		// The message body carries a link.
		assertTrue(sms.intent.getStringExtra("sms_body").startsWith("http"));
	}

	@Test
	public void addressBookSearchesNameOrPhoneAndClearShowsAll() {
		signIn("13800000001");
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		contact("陈七", "13900009403");
		contact("周八", "13900009404");
		SQActivityAddressBook book = Robolectric.buildActivity(SQActivityAddressBook.class).setup().get();
		EditText search = (EditText) book.findViewById(R.id.etSearch);
		waitUntil(() -> findText(book, "周八") != null);
		// Matches on the name, so only 陈七 stays listed.
		search.setText("陈");
		waitUntil(() -> findText(book, "周八") == null);
		// Matches on part of the phone number, so 周八 comes back and 陈七 drops out.
		search.setText("9404");
		waitUntil(() -> findText(book, "周八") != null && findText(book, "陈七") == null);
		search.requestFocus();
		// Focus is set on the view and on the activity's shadow, so the field is the activity's
		// current focus when clear is tapped.
		shadowOf(book).setCurrentFocus(search);
		book.findViewById(R.id.ivClear).performClick();
		// Clearing empties the filter, and both contacts show again.
		waitUntil(() -> findText(book, "陈七") != null && findText(book, "周八") != null);
	}
}
