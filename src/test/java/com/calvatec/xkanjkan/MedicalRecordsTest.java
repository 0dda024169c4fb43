package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calvatec.xkanjkan.SignedInBase.open;
import static com.calvatec.xkanjkan.SignedInBase.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.calvatec.server.BackendServer;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** Medical records: the list (28), a new record (32), a record opened (30), its sections saved (31, pictures through OSS), records by kind (29). */
public class MedicalRecordsTest extends AppTest {

	/** Types into a field as a user does: it gets the focus first. */
	static void type(Activity a, int id, String s) {
		a.findViewById(id).requestFocus();
		shadowOf(a).setCurrentFocus(a.findViewById(id));
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Me tab of the main tabs. */
	static ActivityMainTabs meTab() {
		ActivityMainTabs tabs = Robolectric.buildActivity(ActivityMainTabs.class).setup().get();
		tabs.findViewById(R.id.main_item3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	static List<JSONObject> records(long uid) {
		List<JSONObject> out = new java.util.ArrayList<>();
		for (JSONObject r : BackendServer.get().table("records")) if (((Number) r.get("userIdx")).longValue() == uid) out.add(r);
		return out;
	}

	/** The list shows rows (after its header) once the reply of 28 arrived. */
	static ListView rows(ActivityMyElectronicMRs list, int n) {
		ListView lv = (ListView) list.findViewById(R.id.lvList);
		waitUntil(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() == n);
		return lv;
	}

	/** A record of the user added through the add screen (32); returns the screen. */
	static ActivityAddErroc addRecord(ActivityMyElectronicMRs list, String hospital, String doctor, String sertId) {
		list.findViewById(R.id.eltricTouch).performClick();
		ActivityAddErroc add = open(list, ActivityAddErroc.class);
		type(add, R.id.add_hos, hospital);
		type(add, R.id.add_keshi, "皮肤科");
		type(add, R.id.doc_name, doctor);
		type(add, R.id.sertId, sertId);
		add.findViewById(R.id.btnSend).performClick();
		return add;
	}

	/** The record at row i of a fresh list, opened as a tap does. */
	static ActivityIllIntro openRecord(int i, int n) {
		ActivityMyElectronicMRs list = Robolectric.buildActivity(ActivityMyElectronicMRs.class).setup().get();
		ListView lv = rows(list, n);
		lv.performItemClick(null, lv.getHeaderViewsCount() + i, 0);
		ActivityIllIntro intro = open(list, ActivityIllIntro.class);
		waitUntil(() -> intro.findViewById(R.id.ill_intro_layout).getVisibility() == View.VISIBLE);
		return intro;
	}

	public static Uri picture() throws Exception {
		File f = File.createTempFile("pic", ".png");
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f);
	}

	/** Picks a picture from the album in the photo chooser the screen has open. */
	static void pickFromAlbum(ActivityIllImporC impor) throws Exception {
		impor.morePopWindow.getContentView().findViewById(R.id.pictLayout).performClick();
		Intent pick = shadowOf(impor).getNextStartedActivityForResult().intent;
		shadowOf(impor).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(impor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
	}

	@Test
	public void recordIsAddedOpenedAndItsComplaintWithPicturesSaved() throws Exception {
		long uid = Long.parseLong(SignInAgainTest.signIn("13800000001").getUserIdx());
		int before = records(uid).size();
		ActivityMainTabs tabs = meTab();
		tabs.findViewById(R.id.lytEltric).performClick();
		ActivityMyElectronicMRs list = open(tabs, ActivityMyElectronicMRs.class);
		rows(list, before);

		ActivityAddErroc add = addRecord(list, "第一医院", "王医生", "330102199001011234");
		waitUntil(add::isFinishing);
		assertEquals("病历新增成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, records(uid).size());

		// the newest record comes first
		ActivityIllIntro intro = openRecord(0, before + 1);
		assertEquals("王医生", text(intro, R.id.doctorName));
		assertEquals("第一医院", text(intro, R.id.hospitalName));
		assertEquals("皮肤科", text(intro, R.id.departmentName));

		// 病情主述: text and two pictures from the album (the second from the grid's add cell), uploaded to OSS before the record is saved
		intro.findViewById(R.id.ill_impor).performClick();
		ActivityIllImporC impor = open(intro, ActivityIllImporC.class);
		impor.findViewById(R.id.ill_add).performClick();
		pickFromAlbum(impor);
		((GridView) impor.findViewById(R.id.gvGrid)).performItemClick(null, 1, 0);
		pickFromAlbum(impor);
		type(impor, R.id.illContent, "面部红疹三天");
		impor.findViewById(R.id.tvOption).performClick();
		waitUntil(impor::isFinishing);
		assertEquals(0xA, shadowOf(impor).getResultCode());
		JSONObject rec = records(uid).get(before);
		assertEquals("面部红疹三天", rec.get("treatDesc"));
		String key = (String) rec.get("treatImg");
		assertTrue(key, key.matches("\\d+/[-0-9a-f]+\\.png,\\d+/[-0-9a-f]+\\.png"));

		// opened again, the complaint and its pictures go to the complaint screen
		ActivityIllIntro again = openRecord(0, before + 1);
		again.findViewById(R.id.ill_impor).performClick();
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals("面部红疹三天", next.getStringExtra("treatDesc"));
		assertEquals(Arrays.asList(key.split(",")), next.getStringArrayListExtra("imgArray"));
		ActivityIllImporC shown = Robolectric.buildActivity(ActivityIllImporC.class, next).setup().get();
		assertEquals("面部红疹三天", ((EditText) shown.findViewById(R.id.illContent)).getText().toString());
		// saved again without new pictures, it keeps the stored ones
		shown.findViewById(R.id.tvOption).performClick();
		waitUntil(shown::isFinishing);
		assertEquals(key, records(uid).get(before).get("treatImg"));
	}

	/** Saves a section screen's text (its field, then 保存 in the title bar) and waits until it closed. */
	static void save(Activity section, int field, String s) {
		type(section, field, s);
		View button = section.findViewById(R.id.tvOption);
		(button.hasOnClickListeners() ? button : section.findViewById(R.id.btnOption)).performClick();
		waitUntil(section::isFinishing);
	}

	@Test
	public void otherSectionsAreSavedAndShownAgainAndRecordsByKindListed() {
		long uid = Long.parseLong(SignInAgainTest.signIn("13900001101").getUserIdx());
		ActivityMyElectronicMRs list = Robolectric.buildActivity(ActivityMyElectronicMRs.class).setup().get();
		rows(list, 0);
		waitUntil(addRecord(list, "第二医院", "李医生", "330102198502021234")::isFinishing);

		ActivityIllIntro intro = openRecord(0, 1);
		intro.findViewById(R.id.ill_judge).performClick();
		save(open(intro, ActivityIilljudge.class), R.id.etJudge, "湿疹");
		intro.findViewById(R.id.ill_entrust).performClick();
		save(open(intro, ActivityIllentrust.class), R.id.et_money_out, "忌辛辣");
		intro.findViewById(R.id.ill_check).performClick();
		save(open(intro, ActivityIllcheck.class), R.id.illContent, "血常规正常");
		intro.findViewById(R.id.ill_prescri).performClick();
		Intent medication = shadowOf(intro).getNextStartedActivity();
		save(Robolectric.buildActivity(ActivityMedications.class, medication).setup().get(), R.id.illContent, "炉甘石洗剂外用");
		// the older prescription screen, which nothing starts, saves the same field
		save(Robolectric.buildActivity(ActivityIllprescri.class, medication).setup().get(), R.id.illContent, "氯雷他定口服");

		JSONObject rec = records(uid).get(0);
		assertEquals("忌辛辣", rec.get("advice"));
		ActivityIllIntro again = openRecord(0, 1);
		assertEquals("湿疹", text(again, R.id.doctorJu));
		again.findViewById(R.id.ill_entrust).performClick();
		assertEquals("忌辛辣", shadowOf(again).getNextStartedActivity().getStringExtra("advice"));
		again.findViewById(R.id.ill_check).performClick();
		assertEquals("血常规正常", shadowOf(again).getNextStartedActivity().getStringExtra("examDesc"));
		again.findViewById(R.id.ill_prescri).performClick();
		assertEquals("氯雷他定口服", shadowOf(again).getNextStartedActivity().getStringExtra("prescDesc"));

		// pictures saved before stay with the prescription when only its text is saved again
		rec.put("prescriptionImg", "1/a.png,1/b.png");
		ActivityIllIntro withPictures = openRecord(0, 1);
		withPictures.findViewById(R.id.ill_prescri).performClick();
		save(Robolectric.buildActivity(ActivityMedications.class, shadowOf(withPictures).getNextStartedActivity()).setup().get(), R.id.illContent, "炉甘石洗剂外用");
		assertEquals("1/a.png,1/b.png", rec.get("prescriptionImg"));

		// records by kind (the server's result code of a record)
		rec.put("resultCode", "sz");
		ActivityIllIntroItem byKind = Robolectric.buildActivity(ActivityIllIntroItem.class, new Intent().putExtra("resultCode", "sz")).setup().get();
		ListView lv = (ListView) byKind.findViewById(R.id.lvList);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getHeaderViewsCount() == 1);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		assertEquals(ActivityIllIntro.class.getName(), shadowOf(byKind).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void incompleteRecordShortTextAndEmptyDiagnosisAreNotSent() {
		long uid = Long.parseLong(SignInAgainTest.signIn("13900001102").getUserIdx());
		ActivityMyElectronicMRs list = Robolectric.buildActivity(ActivityMyElectronicMRs.class).setup().get();
		rows(list, 0);
		// the ID number must have 18 characters
		ActivityAddErroc add = addRecord(list, "第三医院", "赵医生", "33010219850202");
		assertEquals("请您检查填写信息是否正常", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, records(uid).size());

		waitUntil(addRecord(list, "第三医院", "赵医生", "330102198502021235")::isFinishing);
		ActivityIllIntro intro = openRecord(0, 1);
		intro.findViewById(R.id.ill_impor).performClick();
		ActivityIllImporC impor = open(intro, ActivityIllImporC.class);
		type(impor, R.id.illContent, "痒");
		impor.findViewById(R.id.tvOption).performClick();
		assertEquals("内容描述过短", ShadowToast.getTextOfLatestToast());
		assertFalse(impor.isFinishing());

		intro.findViewById(R.id.ill_judge).performClick();
		ActivityIilljudge judge = open(intro, ActivityIilljudge.class);
		judge.findViewById(R.id.tvOption).performClick();
		assertEquals("请填写诊断结果", ShadowToast.getTextOfLatestToast());
		assertEquals(null, records(uid).get(0).get("treatDesc"));
		assertEquals(null, records(uid).get(0).get("resultDesc"));
	}
}
