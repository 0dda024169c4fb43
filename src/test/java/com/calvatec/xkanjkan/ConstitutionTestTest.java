package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.calvatec.server.BackendServer;
import com.selrivo.MyGlobal;
import com.selrivo.crop.CropImage;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Constitution self-test: the step pages, the tongue photo (crop, old OSS SDK), the result named by the local tables
 * (res/raw/dbase_schema.sql) from the answers, its advice from the stand-in (13), the food entries and the ask-a-doctor link.
 */
public class ConstitutionTestTest extends AppTest {

	/** From the notice page (data 2) through the steps to the photo page: rows[0] on the first page, then rows[i] on the
	 *  i-th step page (0: its first option, which starts chosen). */
	static ActivityCeshiTizhiLast answer(int... rows) {
		ActivityCeShiIntro intro = Robolectric.buildActivity(ActivityCeShiIntro.class, new Intent().putExtra("data", 2)).setup().get();
		intro.findViewById(R.id.btnNext).performClick();
		ActivityCeshiTizhiMain main = SignedInBase.open(intro, ActivityCeshiTizhiMain.class);
		main.findViewById(rows[0]).performClick();
		main.findViewById(R.id.btnNext).performClick();
		Activity step = SignedInBase.open(main, ActivityCeshiTizhiStep.class);
		for (int i = 1; ; i++) {
			if (i < rows.length && rows[i] != 0) step.findViewById(rows[i]).performClick();
			step.findViewById(R.id.btnNext).performClick();
			if (shadowOf(step).peekNextStartedActivity().getComponent().getClassName().equals(ActivityCeshiTizhiLast.class.getName()))
				return SignedInBase.open(step, ActivityCeshiTizhiLast.class);
			step = SignedInBase.open(step, ActivityCeshiTizhiStep.class);
		}
	}

	@Test
	public void answersAndTonguePhotoGiveTheResultAndAdvice() throws Exception {
		SignInAgainTest.signIn("13800000001");
		MyGlobal.getInstance().saveHistory("tizhi_id", "");
		ActivityCeshiTizhiLast last = answer(R.id.lyt_type2, R.id.lyt_type2, R.id.lyt_type2, R.id.lyt_type2);
		assertEquals("心慌，心悸，睡眠不好:干咳无痰，口干咽燥", MyGlobal.getInstance().symptom3);

		last.findViewById(R.id.tvCamera).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lobtn_Image).performClick();
		Intent pick = shadowOf(last).getNextStartedActivityForResult().intent;
		shadowOf(last).getNextStartedActivity();
		shadowOf(last).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MedicalRecordsTest.picture()));
		Intent cropIntent = shadowOf(last).getNextStartedActivityForResult().intent;
		shadowOf(last).getNextStartedActivity();
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
		// the crop rectangle is put on from a thread of its own: save takes effect once it is there
		waitUntil(() -> crop.findViewById(R.id.crop_save).performClick() && crop.isFinishing());
		shadowOf(last).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// the screen made again (turned) keeps the chosen photo
		Bundle state = new Bundle();
		last.onSaveInstanceState(state);
		ActivityCeshiTizhiLast turned = Robolectric.buildActivity(ActivityCeshiTizhiLast.class, last.getIntent()).setup(state).get();
		assertEquals(2, ((GridView) turned.findViewById(R.id.gvFiles)).getAdapter().getCount());

		last.findViewById(R.id.btnOKKSW).performClick();
		waitUntil(() -> shadowOf(last).peekNextStartedActivity() != null);
		ActivityCeTiZhiResult result = SignedInBase.open(last, ActivityCeTiZhiResult.class);
		assertEquals("气郁质", SignedInBase.text(result, R.id.tvTiZhi));
		waitUntil(() -> "橙子,柚子".equals(SignedInBase.text(result, R.id.tvOkFruit)));
		assertEquals("", SignedInBase.text(result, R.id.tvNoFruit));
		assertEquals("玫瑰花,佛手", SignedInBase.text(result, R.id.tvDrug));
		List<JSONObject> saved = BackendServer.get().table("constituteResults");
		JSONObject row = saved.get(saved.size() - 1);
		assertEquals("胸闷腹胀，心烦易怒:嗜睡，没精神", row.get("fd5"));
		assertTrue((String) row.get("image"), ((String) row.get("image")).matches("\\d{14}/1\\.png"));

		// the name opens its intro; a food entry opens its detail; the doctor link the online doctors
		result.findViewById(R.id.tizhiRes).performClick();
		AlertDialog introDlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("气机郁滞，神情抑郁，胸胁胀满，心烦易怒。", shadowOf(introDlg).getMessage().toString());
		introDlg.dismiss();
		result.findViewById(R.id.lytFood).performClick();
		View food = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("food_0");
		food.performClick();
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(ActivityGeneralDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("kind", 0));
		assertEquals("3", detail.getStringExtra("Idx"));
		result.findViewById(R.id.btnQuestion).performClick();
		assertEquals(ActivityOnlineDoctor.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		// back from the result, OK again: the result gets the new upload's path alone
		last.findViewById(R.id.btnOKKSW).performClick();
		waitUntil(() -> shadowOf(last).peekNextStartedActivity() != null);
		String images = shadowOf(last).getNextStartedActivity().getStringExtra("tizhiImages");
		assertTrue(images, images.matches("\\d{14}/1\\.png"));
	}

	@Test
	public void noComplaintOrNoStepChoiceOrTakenSession() {
		SignInAgainTest.signIn("13800000002");
		MyGlobal.getInstance().saveHistory("tizhi_id", "x");
		// no complaint on any page, and no photo
		ActivityCeshiTizhiLast last = answer(R.id.lyt_type5, R.id.lyt_type2, R.id.lyt_type3);
		last.findViewById(R.id.btnOKKSW).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lobtn_No).performClick();
		ActivityCeTiZhiResult result = SignedInBase.open(last, ActivityCeTiZhiResult.class);
		assertEquals("平和质", SignedInBase.text(result, R.id.tvTiZhi));

		// a step page with nothing chosen does not go on
		ActivityCeshiTizhiStep step = Robolectric.buildActivity(ActivityCeshiTizhiStep.class, new Intent().putExtra("TYPE", 1)).setup().get();
		step.findViewById(R.id.lyt_type1).performClick();
		step.findViewById(R.id.btnNext).performClick();
		assertEquals("请选择症状.", ShadowToast.getTextOfLatestToast());

		// the account signed in on another phone (13 goes with userIdx and installId): the result screen logs out and closes
		JSONObject u = null;
		for (JSONObject o : BackendServer.get().table("users")) if ("13800000002".equals(o.get("userPhone"))) u = o;
		u.put("installId", "other-phone");
		ActivityCeTiZhiResult taken = Robolectric.buildActivity(ActivityCeTiZhiResult.class,
				new Intent().putExtra("tizhiID", "2").putExtra("tizhiName", "气虚质")).setup().get();
		waitUntil(taken::isFinishing);
		assertEquals("", MyGlobal.getInstance().user.getUserName());
	}
}
