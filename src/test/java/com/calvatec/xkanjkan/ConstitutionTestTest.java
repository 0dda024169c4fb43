package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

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
 * from the answers, its advice from the stand-in (13), the food entries and the ask-a-doctor link.
 */
public class ConstitutionTestTest extends AppTest {

	/** The local tables that name a constitution from the five answers (they ship empty; here one row, as the app's data would hold). */
	static void localTables() {
		MyGlobal g = MyGlobal.getInstance();
		g.dbAdp.execRawQuery("delete from tb_constitute_result");
		g.dbAdp.execRawQuery("delete from tb_constitute");
		g.dbAdp.execRawQuery("insert into tb_constitute_result (fd1, fd2, fd3, fd4, fd5, fd6) values (?, ?, ?, ?, ?, ?)",
				new Object[] {"冬天怕冷", "食少，面色黄，比较瘦", "", "胸痛，头痛，关节等疼痛", "", "气虚质"});
		g.dbAdp.execRawQuery("insert into tb_constitute (constIdx, constTitle, constIntro) values (?, ?, ?)",
				new Object[] {2, "气虚质", "元气不足，易疲乏"});
	}

	/** From the notice page (data 2) through the steps, the first option on each (it starts chosen), to the photo page. */
	static ActivityCeshiTizhiLast answer() {
		ActivityCeShiIntro intro = Robolectric.buildActivity(ActivityCeShiIntro.class, new Intent().putExtra("data", 2)).setup().get();
		intro.findViewById(R.id.btnNext).performClick();
		ActivityCeshiTizhiMain main = MedicalRecordsTest.open(intro, ActivityCeshiTizhiMain.class);
		main.findViewById(R.id.lyt_type1).performClick();
		main.findViewById(R.id.btnNext).performClick();
		Activity step = MedicalRecordsTest.open(main, ActivityCeshiTizhiStep.class);
		for (int i = 0; i < 2; i++) {
			step.findViewById(R.id.btnNext).performClick();
			step = i == 0 ? MedicalRecordsTest.open(step, ActivityCeshiTizhiStep.class) : MedicalRecordsTest.open(step, ActivityCeshiTizhiLast.class);
		}
		return (ActivityCeshiTizhiLast) step;
	}

	@Test
	public void answersAndTonguePhotoGiveTheResultAndAdvice() throws Exception {
		MedicalRecordsTest.signIn("13800000001");
		MyGlobal.getInstance().saveHistory("tizhi_id", "");
		localTables();
		ActivityCeshiTizhiLast last = answer();
		assertEquals("冬天怕冷", MyGlobal.getInstance().symptom1);

		last.findViewById(R.id.tvCamera).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lobtn_Image).performClick();
		Intent pick = shadowOf(last).getNextStartedActivityForResult().intent;
		shadowOf(last).getNextStartedActivity();
		shadowOf(last).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MedicalRecordsTest.picture()));
		Intent cropIntent = shadowOf(last).getNextStartedActivityForResult().intent;
		shadowOf(last).getNextStartedActivity();
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
		crop.findViewById(R.id.crop_save).performClick();
		waitUntil(crop::isFinishing);
		shadowOf(last).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		last.findViewById(R.id.btnOKKSW).performClick();
		waitUntil(() -> shadowOf(last).peekNextStartedActivity() != null);
		ActivityCeTiZhiResult result = MedicalRecordsTest.open(last, ActivityCeTiZhiResult.class);
		assertEquals("气虚质", MedicalRecordsTest.text(result, R.id.tvTiZhi));
		waitUntil(() -> "大枣,葡萄".equals(MedicalRecordsTest.text(result, R.id.tvOkFruit)));
		assertEquals("西瓜", MedicalRecordsTest.text(result, R.id.tvNoFruit));
		assertEquals("黄芪,党参", MedicalRecordsTest.text(result, R.id.tvDrug));
		List<JSONObject> saved = BackendServer.get().table("constituteResults");
		JSONObject row = saved.get(saved.size() - 1);
		assertEquals("冬天怕冷", row.get("fd1"));
		assertTrue((String) row.get("image"), ((String) row.get("image")).matches("\\d{14}/1\\.png"));

		// the name opens its intro; a food entry opens its detail; the doctor link the online doctors
		result.findViewById(R.id.tizhiRes).performClick();
		AlertDialog introDlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("元气不足，易疲乏", shadowOf(introDlg).getMessage().toString());
		introDlg.dismiss();
		result.findViewById(R.id.lytFood).performClick();
		View food = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("food_0");
		food.performClick();
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(ActivityGeneralDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("kind", 0));
		assertEquals("2", detail.getStringExtra("Idx"));
		result.findViewById(R.id.btnQuestion).performClick();
		assertEquals(ActivityOnlineDoctor.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownAnswersOrNoStepChoiceOrTakenSession() {
		MedicalRecordsTest.signIn("13800000002");
		MyGlobal.getInstance().saveHistory("tizhi_id", "x");
		localTables();
		// answers the tables don't name: no photo, and the result says so
		MyGlobal.getInstance().dbAdp.execRawQuery("delete from tb_constitute_result");
		ActivityCeshiTizhiLast last = answer();
		last.findViewById(R.id.btnOKKSW).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lobtn_No).performClick();
		ActivityCeTiZhiResult result = MedicalRecordsTest.open(last, ActivityCeTiZhiResult.class);
		assertEquals("未确定", MedicalRecordsTest.text(result, R.id.tvTiZhi));
		assertEquals("亲，我们暂时无法自动根据您提交的调查结果判断出您的体质，为了您的健康，请直接咨询医生！", ShadowToast.getTextOfLatestToast());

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
