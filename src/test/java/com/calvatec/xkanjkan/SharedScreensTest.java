/*
 * Builds the shared screens and dialogs directly on host activities and checks what each returns
 * or shows. The action sheet is fed items through its intent and answers with the picked id as its
 * result. The big-image screen takes a string index and shows a symptom title.
 * TransQuestionDialog's mode string chooses its layout and which buttons call the listener.
 * MyBaseDialog keeps typed text in editData.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.star.dlg.MyBaseDialog;
import com.star.dlg.TransQuestionDialog;
import com.star.item.ActionItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared screens and dialogs: the action sheet, the big-image screen, the gallery, MyBaseDialog and TransQuestionDialog. */
public class SharedScreensTest extends AppTest {

	private static ActionSheetActivity sheet(ActionItem... items) {
		// The items go in as the parcelable list "actionList", and the sheet lays out one row per
		// item in contentLayout.
		Intent it = new Intent().putParcelableArrayListExtra("actionList", new ArrayList<ActionItem>(java.util.Arrays.asList(items)));
		return Robolectric.buildActivity(ActionSheetActivity.class, it).setup().get();
	}

	@Test
	public void actionSheetReturnsTheItemPicked() {
		ActionSheetActivity s = sheet(new ActionItem(11, "复制", 0), new ActionItem(12, "删除", 1));
		ViewGroup items = (ViewGroup) s.findViewById(R.id.contentLayout);
		assertEquals(2, items.getChildCount());
		Button second = (Button) items.getChildAt(1).findViewById(R.id.btnSelect);
		assertEquals("删除", second.getText().toString());
		second.performClick();
		// The sheet may close after a delay, so a second of looper time passes before the finish
		// and result checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ShadowActivity sa = shadowOf(s);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		// The result carries the picked item's own id (12), not its row position (1).
		assertEquals(12, sa.getResultIntent().getIntExtra("selected", 0));
	}

	@Test
	public void actionSheetCancelClosesWithoutAPick() {
		ActionSheetActivity s = sheet(new ActionItem(11, "复制", 0));
		s.findViewById(R.id.btnCancel).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(s.isFinishing());
		// Cancel finishes with RESULT_CANCELED, without any "selected" extra.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
	}

	@Test
	public void bigImageScreenNamesTheSymptomAndGoesBack() {
		// The index is passed as a String, and "1" maps to the title "红斑".
		Intent it = new Intent().putExtra("index", "1");
		ActivitySingleTouchImageView v = Robolectric.buildActivity(ActivitySingleTouchImageView.class, it).setup().get();
		assertEquals("红斑", ((TextView) v.findViewById(R.id.tvTitle)).getText().toString());
		v.findViewById(R.id.btnBack).performClick();
		assertTrue(v.isFinishing());

		Activity gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
		// The gallery is only checked for opening without closing itself.
		assertFalse(gallery.isFinishing());
	}

	@Test
	public void waitingBoxAndUpdateDialogs() {
		Activity host = Robolectric.buildActivity(ActivitySingleTouchImageView.class).setup().get();
		// The waiting box takes no listener and is closed by back.
		TransQuestionDialog wait = new TransQuestionDialog(host, "waiting_box", "上传中", null);
		wait.show();
		wait.onBackPressed();
		assertFalse(wait.isShowing());

		AtomicInteger ok = new AtomicInteger();
		// In "update" mode, OK calls the listener and cancel dismisses the dialog.
		TransQuestionDialog upd = new TransQuestionDialog(host, "update", "修复了一些问题", v -> ok.incrementAndGet());
		upd.show();
		upd.findViewById(R.id.btn_ok_alert).performClick();
		assertEquals(1, ok.get());
		upd.findViewById(R.id.btn_cancel_alert).performClick();
		assertFalse(upd.isShowing());

		// In "update_already" mode, OK only closes the dialog; the listener is not called, so the
		// count stays at 1.
		TransQuestionDialog latest = new TransQuestionDialog(host, "update_already", "已是最新版本", v -> ok.incrementAndGet());
		latest.show();
		latest.findViewById(R.id.btn_ok_alert).performClick();
		assertFalse(latest.isShowing());
		assertEquals(1, ok.get());
	}

	@Test
	public void datePickerDaysFollowTheMonth() {
		Activity host = Robolectric.buildActivity(ActivitySingleTouchImageView.class).setup().get();
		AtomicInteger ok = new AtomicInteger();
		// Year 2024, month 2: February of a leap year, so the day picker np3 tops out at 29, which
		// shows the month is counted from 1.
		TransQuestionDialog dlg = new TransQuestionDialog(host, "date_picker", v -> ok.incrementAndGet(), 2024, 2, 10);
		dlg.show();
		assertEquals(29, dlg.np3.getMaxValue());
		dlg.findViewById(R.id.btn_ok_alert).performClick();
		assertEquals(1, ok.get());

		TransQuestionDialog dt = new TransQuestionDialog(host, "date_time_picker", null, 2023, 2, 1, 7, 5);
		dt.show();
		// February 2023 is not a leap year, so this day picker stops at 28.
		assertEquals(28, dt.np3.getMaxValue());
	}

	@Test
	public void baseDialogsAnswerOkAndKeepTheTypedText() {
		Activity host = Robolectric.buildActivity(ActivitySingleTouchImageView.class).setup().get();
		AtomicInteger ok = new AtomicInteger();
		// The first listener answers OK and the second the other button; only OK is clicked here.
		MyBaseDialog confirm = new MyBaseDialog(host, R.style.Theme_Transparent, "dlgConfirm", "提示", "确定删除吗？",
				v -> ok.incrementAndGet(), v -> { });
		confirm.show();
		confirm.findViewById(R.id.btn_confirm_ok).performClick();
		assertEquals(1, ok.get());

		MyBaseDialog edit = new MyBaseDialog(host, R.style.Theme_Transparent, "dlgEditBox", "备注", "", v -> { }, v -> { });
		edit.show();
		((EditText) edit.findViewById(R.id.etContent)).setText("每天两次");
		// editData follows the field as it is typed, with no OK press needed.
		assertEquals("每天两次", edit.editData);
	}
}
