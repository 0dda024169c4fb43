/*
 * Pays an order through the WeChat app in two steps. onCreate reads the three extras into fields,
 * registers the app id and closes at once if no usable WeChat app is found. Otherwise a background
 * thread posts the unified-order XML built from those fields and decodes the XML reply. It hands
 * the outcome to mHandler on the main thread: a prepay id goes to sendPayReq, which signs and
 * sends the payment request, and a failure shows a message. The screen closes in both cases.
 * genSign, genNonceStr and toXml serve both requests.
 */
package org.selrivo.weixinzhifu;

import java.io.StringReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.selrivo.MyHttpConnection;
import com.selrivo.weixinzhifu.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat payment of an order. Extras: "money" (amount in fen), "subject" (what is bought) and
 * "out_trade_no" (TYPE + "xxx" + idx + "xxx" + activeCount, read back by the server from the
 * payment notice).
 * The order is placed with the WeChat pay server (unified order; its address is the setting
 * "weixin.pay.url") for a prepay id, and the signed payment request is handed to the WeChat app.
 * The WeChat app answers through the app's pay result screen (wxapi.WXPayEntryActivity), which
 * sends the "com.yisheng.weixin.zhifu.completed" broadcast for a paid result only. This screen
 * closes once the request is handed over.
 */
public class WXPayActivity extends Activity {

	private static final String TAG = "WXPayActivity";

	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String MCH_ID = "YOUR_WEIXIN_PARTNER_ID";
	public static final String API_KEY = "YOUR_WEIXIN_API_KEY";
	public static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

	/**
	 * What codes the order thread puts in its message for mHandler; MSG_PREPAY_OK carries the
	 * prepay id as obj.
	 */
	private static final int MSG_PREPAY_OK = 1;
	private static final int MSG_PREPAY_FAIL = 2;

	private IWXAPI msgApi;
	private String money = "";
	private String subject = "";
	private String outTradeNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing extra becomes an empty string, so no request field below is null.
		money = intent.getStringExtra("money") == null ? "" : intent.getStringExtra("money");
		subject = intent.getStringExtra("subject") == null ? "" : intent.getStringExtra("subject");
		outTradeNo = intent.getStringExtra("out_trade_no") == null ? "" : intent.getStringExtra("out_trade_no");

		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(APP_ID);
		// Both checks must pass (the app is installed and supports this API), or the screen closes
		// before any network call.
		if (!(msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI())) {
			Toast.makeText(this, "未找到微信客户端", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// 获取预支付订单
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A "weixin.pay.url" system property overrides the address; without it the unified
				// order address is used.
				String url = System.getProperty("weixin.pay.url", UNIFIED_ORDER_URL);
				byte[] buf = Util.httpPost(url, genProductArgs());
				// A null reply, one decodeXml cannot parse (it gives null) and one without
				// prepay_id all end as MSG_PREPAY_FAIL.
				Map<String, String> xml = buf == null ? null : decodeXml(new String(buf));
				Message msg = Message.obtain();
				if (xml != null && xml.get("prepay_id") != null) {
					msg.what = MSG_PREPAY_OK;
					msg.obj = xml.get("prepay_id");
				} else {
					msg.what = MSG_PREPAY_FAIL;
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Built on the main thread together with the activity, so the background thread's message is
	 * handled there, where toasts, finish and sendReq run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PREPAY_OK:
				sendPayReq((String) msg.obj);
				break;
			case MSG_PREPAY_FAIL:
				Toast.makeText(WXPayActivity.this, "获取订单失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	/**
	 * Hands the signed payment request to the WeChat app; its answer, to WXPayEntryActivity,
	 * decides whether the order is paid.
	 */
	private void sendPayReq(String prepayId) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

		// The six signed fields are listed in ascending name order, and genSign joins them in list
		// order; the prepay id ties this request to the unified order.
		List<String[]> signParams = new ArrayList<String[]>();
		signParams.add(new String[] { "appid", req.appId });
		signParams.add(new String[] { "noncestr", req.nonceStr });
		signParams.add(new String[] { "package", req.packageValue });
		signParams.add(new String[] { "partnerid", req.partnerId });
		signParams.add(new String[] { "prepayid", req.prepayId });
		signParams.add(new String[] { "timestamp", req.timeStamp });
		req.sign = genSign(signParams);

		if (!msgApi.sendReq(req)) {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		}
		// Closes whether or not the request went out; the payment result goes to another screen.
		finish();
	}

	// 统一下单的请求内容
	private String genProductArgs() {
		List<String[]> packageParams = new ArrayList<String[]>();
		packageParams.add(new String[] { "appid", APP_ID });
		packageParams.add(new String[] { "body", subject });
		packageParams.add(new String[] { "mch_id", MCH_ID });
		packageParams.add(new String[] { "nonce_str", genNonceStr() });
		packageParams.add(new String[] { "notify_url", MyHttpConnection.getApiUrl() + "weixinNotify" });
		packageParams.add(new String[] { "out_trade_no", outTradeNo });
		packageParams.add(new String[] { "spbill_create_ip", "127.0.0.1" });
		packageParams.add(new String[] { "total_fee", money });
		packageParams.add(new String[] { "trade_type", "APP" });
		// genSign runs before the sign entry is added, so the signature covers the nine fields
		// above but not itself.
		packageParams.add(new String[] { "sign", genSign(packageParams) });
		return toXml(packageParams);
	}

	// 参数按名称排好，末尾加商户密钥，MD5 后转大写
	private String genSign(List<String[]> params) {
		// Entries are joined in list order as name=value&, then "key=" and API_KEY; e.g. [appid=A,
		// body=B] gives "appid=A&body=B&key=" plus the key, whose MD5 hex is upper-cased.
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			sb.append(p[0]).append('=').append(p[1]).append('&');
		}
		sb.append("key=").append(API_KEY);
		return md5(sb.toString()).toUpperCase();
	}

	/**
	 * The nonce is the 32-character hex MD5 of a decimal number from 0 to 9999.
	 */
	private String genNonceStr() {
		Random random = new Random();
		return md5(String.valueOf(random.nextInt(10000)));
	}

	/**
	 * Each pair becomes an element inside one root <xml> element, values written as they are; e.g.
	 * {"appid","A"} gives "<xml><appid>A</appid></xml>".
	 */
	private String toXml(List<String[]> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (String[] p : params) {
			sb.append("<" + p[0] + ">").append(p[1]).append("</" + p[0] + ">");
		}
		sb.append("</xml>");
		return sb.toString();
	}

	/**
	 * Reads a flat reply: each start tag except the root becomes a key whose value is its text.
	 * nextText leaves the parser on the end tag before next() moves on. A parse error is logged
	 * and gives null.
	 */
	private Map<String, String> decodeXml(String content) {
		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				if (event == XmlPullParser.START_TAG && !"xml".equals(nodeName)) {
					xml.put(nodeName, parser.nextText());
				}
				event = parser.next();
			}
			return xml;
		} catch (Exception e) {
			Log.e(TAG, "decodeXml: " + e.toString());
		}
		return null;
	}

	private static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 gives two lowercase hex digits per byte, so the result has 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
