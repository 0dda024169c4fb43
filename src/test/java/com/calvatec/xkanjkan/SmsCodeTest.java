/*
 * Checks that the phone-binding screen takes a verification code from an incoming SMS broadcast
 * and puts it in its etSerial field. It also checks that texts with no code, and texts that arrive
 * after the screen is destroyed, leave the field alone. pdu builds the raw message bytes, and
 * receiveSms wraps them in the broadcast and drains the main looper.
 */
package com.calvatec.xkanjkan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** SMS code: an incoming SMS (android.provider.Telephony.SMS_RECEIVED) fills the code field of the screen waiting for it. */
public class SmsCodeTest extends AppTest {

	/** A GSM SMS-DELIVER PDU from 10690000 with the text in UCS-2. */
	static byte[] pdu(String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(0x00); // no SMSC
		b.write(0x04); // SMS-DELIVER, no more messages
		b.write(8); // originating address: 8 digits
		b.write(0x81);
		for (int x : new int[] {0x01, 0x96, 0x00, 0x00}) b.write(x);
		b.write(0x00); // protocol id
		b.write(0x08); // UCS-2
		for (int x : new int[] {0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00}) b.write(x); // time stamp
		// UCS-2 uses two bytes per character, so "4821" alone would be 8 bytes; the length byte
		// written next holds this byte count.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		b.write(ud.length);
		b.write(ud, 0, ud.length);
		return b.toByteArray();
	}

	static void receiveSms(String text) {
		Intent it = new Intent("android.provider.Telephony.SMS_RECEIVED");
		it.putExtra("pdus", new Object[] {pdu(text)});
		it.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(it);
		// Idling the main looper delivers the broadcast at once, so receivers have finished before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void smsCodeIsFilledIntoTheBindingScreen() {
		ActivityBindingPhone screen = Robolectric.buildActivity(ActivityBindingPhone.class).setup().get();
		receiveSms("【健康助手】您的验证码是4821，5分钟内有效。");
		assertEquals("4821", ((EditText) screen.findViewById(R.id.etSerial)).getText().toString());
	}

	@Test
	public void smsWithoutCodeOrAfterTheScreenClosedChangesNothing() {
		ActivityController<ActivityBindingPhone> c = Robolectric.buildActivity(ActivityBindingPhone.class).setup();
		EditText code = (EditText) c.get().findViewById(R.id.etSerial);
		// 123456 is six digits in a row, so there is no standalone four-digit code in this text.
		receiveSms("您的快递已到，取件号 123456");
		assertEquals("", code.getText().toString());

		// The field reference is kept across destroy, so the empty check after the next SMS shows
		// that the closed screen no longer takes codes.
		c.pause().stop().destroy();
		receiveSms("您的验证码是9999");
		assertEquals("", code.getText().toString());
	}
}
