package org.selrivo.zhifubao;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import android.util.Base64;

import com.selrivo.MyHttpConnection;

/**
 * Builds the signed order text handed to the Alipay client (PayTask.pay).
 * The order body carries what is bought: TYPE + "=" + idx + "=" + activeCount; the server reads it
 * back from the payment notice.
 */
public class PayClass {

	// 商户PID
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	// 商户收款账号
	public static final String SELLER = "YOUR_ALIPAY_SELLER_ID";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE_KEY";

	// 订单标题
	public static final String SUBJECT2 = "会员升级";
	public static final String SUBJECT3 = "购买药品";
	public static final String SUBJECT4 = "公益捐献";

	// 订单种类 (body 的第一段)
	public static final int TYPE_GOUMAI_YAO = 1;
	public static final int TYPE_GOUMAI_GRADE = 2;
	public static final int TYPE_GONGYI_JUANXIAN = 3;

	/**
	 * create the order info with its sign, ready for PayTask.pay.
	 */
	public static String getOrderInfo(String subject, String body, String price) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + MyHttpConnection.getApiUrl() + "alipayNotify" + "\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
		orderInfo += "&return_url=\"m.alipay.com\"";

		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
	}

	/**
	 * get the out_trade_no for an order: time plus a random number.
	 */
	public static String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		String key = format.format(new Date());
		return key + String.format(Locale.US, "%05d", new Random().nextInt(100000));
	}

	/**
	 * sign the order info (SHA1withRSA with the merchant key). An unusable key gives "".
	 */
	public static String sign(String content) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			java.security.Signature signature = java.security.Signature.getInstance("SHA1WithRSA");
			signature.initSign(priKey);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
