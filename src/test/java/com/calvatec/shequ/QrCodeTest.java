/*
 * Drives the community screens under Robolectric against the local backend: scanning a doctor's QR
 * code from the plus menu, the doctor's QR card and saving it, and the doctor-side home. plusMenu
 * opens the menu and drains its start-up launches. scan then feeds a ZXing-drawn code into the
 * scan screen as one NV21 camera frame and passes any result back to the menu. decode reads a
 * saved picture back to text for comparison with cardText. doctorSignedIn fills the shared
 * MyGlobal doctor state, so it has to run before DoctorMain is built.
 */
package com.calvatec.shequ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calvatec.xkanjkan.SignedInBase.text;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvatec.xkanjkan.ActivityMainTabs;
import com.calvatec.xkanjkan.EditProfileTest;
import com.calvatec.xkanjkan.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrivo.MyGlobal;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.selrivo.qrscan.QRScanActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;

/** A doctor's QR code scanned from the "+" menu (QRScanActivity through the ZBar stand-in) opens the
 * doctor's home (follow, 109); the QR name card (SQActivityQRCode) and its saving; the doctor-side home (DoctorMain). */
public class QrCodeTest extends ShequBase {

	/** The text of doctor idx's QR card, as the stand-in's card holds it. */
	static String cardText(String idx, String name) throws Exception {
		// The name is URL-encoded as UTF-8, so any comparison with decoded QR text must build the
		// expected value through this method.
		return server + "app/clientAPI/getDoctorIntro?doctorIdx=" + idx + "&doctorName=" + URLEncoder.encode(name, "UTF-8");
	}

	/** The "+" menu's QR scan opened, its camera preview showing a frame (NV21) with the QR code of text made by ZXing. */
	static QRScanActivity scan(SQActionSlideDownActivity menu, String text) throws Exception {
		menu.findViewById(R.id.lytQRScan).performClick();
		// The for-result record keeps the intent needed to hand the result back later; the same
		// start also sits in the plain queue and is drained next, so the menu's next started
		// activity is only what the scan result causes.
		ShadowActivity.IntentForResult open = shadowOf(menu).getNextStartedActivityForResult();
		shadowOf(menu).getNextStartedActivity();	// the same start
		QRScanActivity scan = Robolectric.buildActivity(QRScanActivity.class, open.intent).setup().get();
		// The preview's first child is the SurfaceView; its fake holder never creates a surface by
		// itself, so its callbacks are called by hand, creation first and size change second, in
		// the order a device reports them.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) ((ViewGroup) scan.findViewById(R.id.cameraPreview)).getChildAt(0)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.OPAQUE, 480, 640);

		// The camera is a private field of the scan screen, read by reflection to reach the shadow
		// that owns the preview callback.
		Camera camera = ReflectionHelpers.getField(scan, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is square with a side of three quarters of the preview height, so it fits as
		// long as the width is at least that: a 640 by 480 preview gives a 360-pixel code.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height * 3 / 4, size.height * 3 / 4);
		// NV21 is a full-size luminance plane followed by a half-size chroma plane,
		// width*height*3/2 bytes; only the luminance plane is drawn on, over an all-0xFF white
		// background.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		// Centring offsets; with the 640 by 480 example, left = (640-360)/2 = 140 and top =
		// (480-360)/2 = 60.
		int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
		// Each set module becomes a black byte at row top+y, column left+x of the row-major
		// luminance plane.
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
		shadowOf(camera).invokePreviewCallback(frame);
		// Idling the main looper runs whatever the preview callback posted, so a recognised code
		// can finish the screen before the check below.
		shadowOf(Looper.getMainLooper()).idle();
		// Only a finishing scan has a result; it is delivered with the menu's original request
		// intent so the menu's result handler sees its request code, while a scan that stays open
		// delivers nothing.
		if (scan.isFinishing()) shadowOf(menu).receiveResult(open.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		return scan;
	}

	/** The text of the QR code in a picture file, or null. */
	static String decode(File picture) {
		// Uses the JVM's ImageIO rather than Android bitmaps, so the file is read exactly as
		// written to disc; an unreadable file or no code found falls into the catch and gives
		// null.
		try {
			java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(picture);
			int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
			// Only the first code found is used.
			return new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels))))[0].getText();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Drains every activity the menu's set-up started, so a later getNextStartedActivity returns
	 * what the test's own clicks caused.
	 */
	static SQActionSlideDownActivity plusMenu() {
		SQActionSlideDownActivity menu = Robolectric.buildActivity(SQActionSlideDownActivity.class).setup().get();
		while (shadowOf(menu).getNextStartedActivity() != null) ;	// the sign-in's screens
		return menu;
	}

	/** Doctor idx signed in on the doctor side, as the doctor login's reply fills myglobal.doctor. */
	static void doctorSignedIn(String idx) {
		// An idx missing from the doctors table gives a null row, and the gets below then throw
		// NullPointerException.
		JSONObject d = rowOf("doctors", "doctorIdx", idx);
		JSONObject reply = new JSONObject();
		reply.put("doctorIdx", idx);
		// The reply copies the login's field names: the row's doctorName goes in as userName and
		// doctorDepartment as doctorKind.
		reply.put("userName", d.get("doctorName"));
		reply.put("doctorKind", d.get("doctorDepartment"));
		MyGlobal.getInstance().doctor.setPropertys(reply);
	}

	@Test
	public void scanningADoctorsQrCodeOpensHisHomeToFollow() throws Exception {
		String me = signIn("13900001371").getUserIdx();
		SQActionSlideDownActivity menu = plusMenu();
		// By the time scan returns, the menu has already received the result, so its next started
		// activity is its reaction to the code.
		scan(menu, cardText("2", "陈医生"));
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(SQActivityDoctorMain.class.getName(), next.getComponent().getClassName());
		SQActivityDoctorMain home = Robolectric.buildActivity(SQActivityDoctorMain.class, next).setup().get();
		assertEquals("陈医生", text(home, R.id.tvMyName));
		home.findViewById(R.id.tvGuanZhu).performClick();
		// The follow request answers asynchronously; waitUntil idles the main looper until the
		// store shows the follow or 30 seconds pass.
		waitUntil(() -> DoctorsTest.follows(Long.parseLong(me), 2));
	}

	@Test
	public void qrCardShowsTheDoctorsCodeAndSavesIt() throws Exception {
		signIn("13900001372");
		SQActivityDoctorMain home = Robolectric.buildActivity(SQActivityDoctorMain.class,
				new Intent().putExtra("doctorIdx", "1").putExtra("doctorName", "王医生")).setup().get();
		while (shadowOf(home).getNextStartedActivity() != null) ;
		home.findViewById(R.id.lytQR).performClick();
		SQActivityQRCode card = Robolectric.buildActivity(SQActivityQRCode.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("王医生", text(card, R.id.tvName));
		// the card shows the picture the stand-in made for the doctor (kept in the loader's disc cache)
		ImageView code = (ImageView) card.findViewById(R.id.ivNameCard);
		// The file handle is looked up under the URL the card's loader caches by, before the
		// download ends; the wait below checks that it exists.
		File shown = card.imageLoader.getDiscCache().get(server + "service/clientAPI/getDoctorQRCode?doctorIdx=1");
		// The 300-pixel width check waits for the downloaded picture itself rather than any other
		// drawable the view may hold.
		waitUntil(() -> shown.exists() && code.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 300);
		assertEquals(cardText("1", "王医生"), decode(shown));

		card.findViewById(R.id.btnOption).performClick();
		// The option button asks in a dialog; only its OK button starts the save.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("二维码名片已保存到"));
		// The saved path is cut out of the toast by removing the fixed prefix and the trailing
		// full-width exclamation mark.
		String saved = ShadowToast.getTextOfLatestToast().toString().replace("二维码名片已保存到", "").replace("！", "");
		assertTrue(saved.endsWith("DoctorCard1.jpg"));
		assertEquals(cardText("1", "王医生"), decode(new File(saved)));
	}

	@Test
	public void doctorsHomeShowsHimAndUploadsANewBackground() throws Exception {
		doctorSignedIn("3");
		DoctorMain main = Robolectric.buildActivity(DoctorMain.class).setup().get();
		while (shadowOf(main).getNextStartedActivity() != null) ;
		assertEquals("刘医生", text(main, R.id.tvMyName));
		assertEquals("皮肤科", text(main, R.id.tvMySignature));
		main.findViewById(R.id.lytQR).performClick();
		assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("doctorIdx"));

		main.findViewById(R.id.loMyTupian).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lobtn_Camera).performClick();
		File cropped = EditProfileTest.cameraAndCrop(main);
		// The upload is asynchronous; it counts as done when the stored object under the doctor's
		// folder in app.oss has the cropped file's length.
		waitUntil(() -> EditProfileTest.fetch(System.getProperty("app.oss") + "/userbucket/group0/doctor3/background.png").length == cropped.length());
	}

	@Test
	public void otherCodesOrCancelOpenNoDoctorAndUnknownCardIsNotSaved() throws Exception {
		signIn("13900001373");
		SQActionSlideDownActivity menu = plusMenu();
		QRScanActivity scan = scan(menu, "https://example.org/hello");
		// A code that is not a doctor's card leaves the screen open with no result.
		assertFalse(scan.isFinishing());	// no doctor's code: no result, the scan screen stays
		scan.findViewById(R.id.btnBack).performClick();
		assertTrue(scan.isFinishing());
		// Back finishes the screen without result data, so the result is delivered by hand with
		// null data; the menu must then start nothing.
		shadowOf(menu).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), null);
		assertNull(shadowOf(menu).getNextStartedActivity());

		// A doctor idx absent from the store makes the save fail, which the card reports with the
		// network-error toast.
		SQActivityQRCode card = Robolectric.buildActivity(SQActivityQRCode.class,
				new Intent().putExtra("doctorIdx", "999").putExtra("doctorName", "无此医生")).setup().get();
		card.findViewById(R.id.btnOption).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm_ok).performClick();
		waitUntil(() -> "网络错误请检查网络设置！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void doctorsHomeLogsOutOrClosesWhenLoggedInElsewhere() {
		doctorSignedIn("3");
		DoctorMain main = Robolectric.buildActivity(DoctorMain.class).setup().get();
		// The broadcast reaches the receiver only once the main looper idles, hence the idle
		// before the checks.
		main.sendBroadcast(new Intent("com.yisheng.otheruser_logined"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertEquals("", MyGlobal.getInstance().doctor.getDoctorIdx());
		assertEquals("4", MyGlobal.getInstance().readHistory("main_tab_index"));

		// The broadcast cleared the global doctor, so the doctor is signed in again before the
		// logout path.
		doctorSignedIn("3");
		DoctorMain again = Robolectric.buildActivity(DoctorMain.class).setup().get();
		while (shadowOf(again).getNextStartedActivity() != null) ;
		again.findViewById(R.id.lytLogout).performClick();
		assertTrue(again.isFinishing());
		assertEquals("", MyGlobal.getInstance().doctor.getDoctorIdx());
		assertEquals(ActivityMainTabs.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2000", MyGlobal.getInstance().readHistory("main_tab_index"));
	}
}
