/*
 * Drives the profile editor reached from the Me tab header: name, sex, ID number, birthday and
 * photo are changed and saved, then the stored user row and the screens are checked. The photo is
 * simulated step by step. A small JPEG is written where the capture intent asked and that result
 * is delivered, then the CropImage activity the editor starts is run for real and its result fed
 * back. fetch() reads the uploaded photo from its URL so its size can be compared with the cropped
 * file. A second test checks that a future birthday and a malformed ID number are refused with
 * toasts.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.selrivo.crop.CropImage;
import com.selrivo.view.InternalStorageContentProvider;
import com.star.dlg.TransQuestionDialog;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.URL;

/** Edit the profile (ActivityEditMyData from the Me tab header): get 9, photo through CropImage and OSS, save (post 40). */
public class EditProfileTest extends AppTest {

	/**
	 * Builds a new ActivityMainTabs each call and switches to the Me tab so the header can be
	 * clicked; the editor is built from the very intent the tabs started, so its extras arrive as
	 * the app set them.
	 */
	static ActivityEditMyData openFromMeTab() {
		ActivityMainTabs tabs = Robolectric.buildActivity(ActivityMainTabs.class).setup().get();
		tabs.findViewById(R.id.main_item3).performClick();
		tabs.findViewById(R.id.lytLogin).performClick();
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ActivityEditMyData.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityEditMyData.class, next).setup().get();
	}

	/**
	 * Throws ClassCastException when the id is not an EditText.
	 */
	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/** Takes a photo with the camera (an app answering IMAGE_CAPTURE) and crops it; returns the cropped file. */
	static File takeAndCropPhoto(ActivityEditMyData edit) throws Exception {
		edit.findViewById(R.id.ivPhoto).performClick();
		edit.morePopWindow.getContentView().findViewById(R.id.camrLayout).performClick();
		return cameraAndCrop(edit);
	}

	/** The camera app answers the capture a started and the crop screen crops it; returns the cropped file. */
	public static File cameraAndCrop(Activity edit) throws Exception {
		// Started-for-result intents are taken oldest first, so the capture must be the first
		// pending one and the crop the next; with none pending, this returns null and the next
		// line throws.
		ShadowActivity.IntentForResult capture = shadowOf(edit).getNextStartedActivityForResult();
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes to the file, or (no external storage) to the provider's file
		File target = "file".equals(out.getScheme()) ? new File(out.getPath())
				: new File(edit.getFilesDir(), InternalStorageContentProvider.TEMP_PHOTO_FILE_NAME);
		try (OutputStream os = new FileOutputStream(target)) {
			// A real 120×90 JPEG at quality 90, so the crop screen has an image to decode.
			Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// The camera result carries no data; the editor reads the image from the place it named.
		shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		// save does nothing until the crop frame is shown
		waitUntil(() -> cropper.findViewById(R.id.crop_save).performClick() && cropper.isFinishing());
		Intent result = shadowOf(cropper).getResultIntent();
		shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
		// The crop result names the saved file in its "image-path" extra.
		return new File(result.getStringExtra("image-path"));
	}

	/**
	 * Any failure gives an empty array, so a caller polling for an upload keeps waiting instead of
	 * throwing.
	 */
	public static byte[] fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (Exception e) {
			return new byte[0];
		}
	}

	@Test
	public void profileChangesAreSavedAndShown() throws Exception {
		SignInAgainTest.signIn("13900000040");
		ActivityEditMyData edit = openFromMeTab();
		// The name field first shows the phone number; waiting for it means the profile has
		// loaded.
		waitUntil(() -> "13900000040".equals(text(edit, R.id.etName)));

		LoginTest.type(edit, R.id.etName, "王五");
		edit.findViewById(R.id.lytWoman).performClick();
		LoginTest.type(edit, R.id.etIdCard, "110101199001011234");
		edit.findViewById(R.id.lytBirthday).performClick();
		TransQuestionDialog picker = (TransQuestionDialog) ShadowDialog.getLatestDialog();
		// Year, month and day wheels; the stored birthday comes out zero-padded as "1990-05-12".
		picker.np1.setValue(1990);
		picker.np2.setValue(5);
		picker.np3.setValue(12);
		picker.findViewById(R.id.btn_ok_alert).performClick();
		File photo = takeAndCropPhoto(edit);

		edit.findViewById(R.id.saveUser).performClick();
		waitUntil(edit::isFinishing);
		JSONObject row = SignInAgainTest.row("userPhone", "13900000040");
		assertEquals("王五", row.get("userName"));
		// Choosing lytWoman is stored as sex 1.
		assertEquals(1L, row.get("userSex"));
		assertEquals("110101199001011234", row.get("sertId"));
		assertEquals("1990-05-12", row.get("userBirthday"));
		String url = (String) row.get("userPhoto");
		// The photo URL must start with the app.oss base plus "/userbucket/".
		assertTrue(url.startsWith(System.getProperty("app.oss") + "/userbucket/"));
		// The upload finishes asynchronously, so the test polls until the fetched bytes match the
		// cropped file's length.
		waitUntil(() -> fetch(url).length == photo.length());

		assertEquals("王五", LoginTest.meTabName());
		ActivityEditMyData again = openFromMeTab();
		waitUntil(() -> "110101199001011234".equals(text(again, R.id.etIdCard)));

		// another change saved keeps her a woman
		LoginTest.type(again, R.id.etEmail, "wangwu@example.com");
		again.findViewById(R.id.saveUser).performClick();
		waitUntil(again::isFinishing);
		assertEquals("wangwu@example.com", SignInAgainTest.row("userPhone", "13900000040").get("userEmail"));
		// Sex is still 1 though this save never touched it.
		assertEquals(1L, SignInAgainTest.row("userPhone", "13900000040").get("userSex"));
	}

	@Test
	public void wrongIdNumberOrFutureBirthdayIsRefused() {
		SignInAgainTest.signIn("13900000041");
		ActivityEditMyData edit = openFromMeTab();
		waitUntil(() -> "13900000041".equals(text(edit, R.id.etName)));
		edit.findViewById(R.id.lytBirthday).performClick();
		TransQuestionDialog picker = (TransQuestionDialog) ShadowDialog.getLatestDialog();
		// The last year the wheel offers, with 12 and 31, gives a future date that the picker
		// refuses with a toast.
		picker.np1.setValue(picker.np1.getMaxValue());
		picker.np2.setValue(12);
		picker.np3.setValue(31);
		picker.findViewById(R.id.btn_ok_alert).performClick();
		assertEquals("请正确输入日期!", ShadowToast.getTextOfLatestToast());

		// A 5-digit ID number is refused at save and the editor stays open.
		LoginTest.type(edit, R.id.etIdCard, "12345");
		edit.findViewById(R.id.saveUser).performClick();
		assertEquals("身份证信息有误", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}
}
