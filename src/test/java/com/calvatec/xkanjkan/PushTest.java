/*
 * Drives the push receiver with broadcasts shaped like the push SDK's and checks three outcomes: a
 * notification posted under tag "想看就看" and id 21, an in-app broadcast to an open chat screen, or
 * nothing at all. The flags saved in the global history ("yisheng_app_alive", "isChattingAlived",
 * "wenidxChatting") choose between these outcomes and decide what tapping the notification opens.
 * Each test pushes a payload through push(), lets the main looper run, and then reads the result
 * through posted(), broadcasts() or tap().
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selrivo.MyGlobal;
import com.selrivo.UserItem;
import com.star.item.ItemBannerInfo;
import com.star.item.ItemMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;

/** Getui push: PushReceiver (registered for com.igexin.sdk.action.calvatec) and the notification's NotifyActionActivity. */
public class PushTest extends AppTest {
	private Application app;
	private MyGlobal global;

	@Before
	public void loggedIn() {
		// Runs before every test, so each one starts with user index "1" and the app marked alive;
		// tap() relies on that mark to get the target screen rather than the splash.
		app = RuntimeEnvironment.getApplication();
		global = MyGlobal.getInstance();
		global.user = new UserItem();
		global.user.setUserIdx("1");
		global.saveHistory("yisheng_app_alive", "1");
	}

	/** Sends a Getui message (action 10001) the way the SDK does, to the receiver the manifest registers. */
	private void push(String payload) {
		// The action has to match the one the manifest registers the receiver for, and setPackage
		// keeps the broadcast inside this app.
		Intent it = new Intent("com.igexin.sdk.action.calvatec");
		it.setPackage(app.getPackageName());
		it.putExtra("action", 10001);
		// The payload travels as bytes; the tests write it as key#value pairs joined by "##", for
		// example "pushType#service##serviceIdx#42".
		it.putExtra("payload", payload.getBytes());
		it.putExtra("taskid", "t1");
		it.putExtra("messageid", "m1");
		app.sendBroadcast(it);
		// Broadcasts are delivered on the main looper, so the receiver has only run once the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification posted() {
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Returns null when nothing was posted under this tag and id, which the assertNull checks
		// depend on.
		return nm.getNotification("想看就看", 21);
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		// Every broadcast the app sent is recorded, the test's own push intents included, so the
		// list is narrowed to the one action being checked.
		all.removeIf(i -> !action.equals(i.getAction()));
		return all;
	}

	/** Tapping the notification opens NotifyActionActivity; with the app alive it opens the named screen 100 ms later. */
	private Intent tap(Notification n) {
		Intent it = shadowOf(n.contentIntent).getSavedIntent();
		NotifyActionActivity a = Robolectric.buildActivity(NotifyActionActivity.class, it).create().get();
		// 150 ms of looper time covers the 100 ms delay before NotifyActionActivity starts the
		// target screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertTrue(a.isFinishing());
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void serviceMessageWithNoChatOpenPostsNotificationThatOpensTheChat() {
		push("pushType#service##title#张医生##content#请按时用药##serviceIdx#42##doctorIdx#7");

		Notification n = posted();
		assertEquals("张医生", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("请按时用药", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent chat = tap(n);
		assertEquals(ActivityChatting.class.getName(), chat.getComponent().getClassName());
		// The receiver turns the payload's string fields into long extras, so "7" and "42" arrive
		// as 7L and 42L.
		assertEquals(7L, chat.getLongExtra("doctorIdx", 0));
		assertEquals(42L, chat.getLongExtra("serviceIdx", 0));
	}

	@Test
	public void messageForTheOpenChatIsBroadcastToItInsteadOfNotified() {
		// An open chat whose index (42) equals the payload's serviceIdx makes the receiver
		// broadcast to that chat and post no notification.
		global.saveHistory("isChattingAlived", "1");
		global.saveHistory("wenidxChatting", "42");
		push("pushType#service##title#张医生##content#好的##serviceIdx#42##doctorIdx#7##sendBy#2");

		assertNull(posted());
		Intent it = broadcasts("com.yisheng.tizhi.chatting.receive").get(0);
		assertEquals(42L, it.getLongExtra("serviceIdx", 0));
		assertTrue(it.getSerializableExtra("data") instanceof ItemMessage);

		// a message of another chat is notified; a link as text is not shown
		push("pushType#service##title#李医生##content#http://x.example/a.png##serviceIdx#43##doctorIdx#8");
		// serviceIdx 43 is not the open chat's 42, so this message is notified, and because its
		// content is a link the text shows the generic "新消息到了!" instead.
		assertEquals("新消息到了!", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void serviceEndClosesTheOpenChatOrTheIntroScreen() {
		global.saveHistory("isChattingAlived", "1");
		// With the chat open, serviceEnd sends the finish broadcast and carries serviceIdx along
		// with it.
		push("pushType#serviceEnd##serviceIdx#42");
		assertEquals(1, broadcasts("com.yisheng.tizhi.chatting.finish").size());
		assertEquals(42L, broadcasts("com.yisheng.tizhi.chatting.finish").get(0).getLongExtra("serviceIdx", 0));

		global.saveHistory("isChattingAlived", "0");
		push("pushType#serviceEnd");
		// A count of exactly 1 also shows that the first push, made while the chat was open, sent
		// no intro.over broadcast.
		assertEquals(1, broadcasts("com.yisheng.tizhi.chatting.intro.over").size());
	}

	@Test
	public void articleNotificationOpensTheArticle() {
		// For an article, body becomes the notification text, while title and content (the link)
		// are carried into the ItemBannerInfo that the detail screen receives.
		push("pushType#article##title#春季养生##body#多喝水##content#http://news.example/1");

		Notification n = posted();
		assertEquals("多喝水", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent detail = tap(n);
		assertEquals(ActivityGeneralDetail.class.getName(), detail.getComponent().getClassName());
		ItemBannerInfo banner = (ItemBannerInfo) detail.getSerializableExtra("data");
		assertEquals("http://news.example/1", banner.getLinkUrl());
		assertEquals("春季养生", banner.getTitle());
	}

	@Test
	public void payloadWithoutTypeOrBrokenIsDroppedAndClientIdIsSaved() {
		// A payload without pushType and an empty payload are both dropped without an error.
		push("title#无类型");
		push("");
		assertNull(posted());

		Intent cid = new Intent("com.igexin.sdk.action.calvatec");
		cid.setPackage(app.getPackageName());
		// Action 10002 carries the client id rather than a message, and the receiver stores it as
		// "getuiCID".
		cid.putExtra("action", 10002);
		cid.putExtra("clientid", "cid-123");
		app.sendBroadcast(cid);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cid-123", global.readHistory("getuiCID"));
	}

	@Test
	public void notificationTappedWhenAppIsNotRunningOpensTheSplash() {
		push("pushType#advice##title#王医生##content#您好##adviceIdx#5##doctorIdx#9");
		// Calling onCreate again stands for a fresh process, so the alive mark from @Before no
		// longer applies and the tap lands on the splash.
		global.onCreate(); // the app's process ended and a new one starts (the splash had marked the app alive)

		Intent it = tap(posted());
		assertEquals(ActivitySplash.class.getName(), it.getComponent().getClassName());
	}
}
