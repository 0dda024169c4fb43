/*
 * Receives incoming SMS broadcasts, turns the raw PDUs in the intent extras into SmsMessage
 * objects, and hands each one to SMSSDK.readVerificationCode along with the listener given at
 * construction. Every constructor and onReceive first read the static $change hook. When the hook
 * is non-null, the call is forwarded to it through _access$dispatch and the local body is skipped.
 * access$super and the private super$ wrappers let that hook reach BroadcastReceiver and Object
 * methods by a string selector. rethrow$ lets checked exceptions from those calls escape without
 * being declared.
 */
package com.selrivo.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsMessage;

import cn.smssdk.SMSSDK;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;
import com.selrivo.MyGlobal;

public class SMSReceiver extends BroadcastReceiver {
    /**
     * Passed unchanged to SMSSDK for every parsed message. Only the one-argument constructor sets
     * it, so it stays null after the no-argument constructor.
     */
    private SMSSDK.VerifyCodeReadListener listener;
    private MyGlobal myglobal;
    /**
     * When non-null, every method and constructor body that reads it delegates to this object
     * instead of running its own code. Each body copies it into a local first, so one call works
     * with a single value.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;

    /**
     * Only intents whose action equals this string are parsed; any other action ends onReceive
     * without work.
     */
    private final static String ACTION_SMS_RECEIVER = "android.provider.Telephony.SMS_RECEIVED";

    public SMSReceiver() {
        init$0();
    }

    /**
     * Builds a receiver that reports to the given listener; init$2 does the storing.
     */
    public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
        init$2(listener);
    }

    /**
     * Builds an instance from a packed argument array, letting init$1 choose the initializer named
     * in os[1]. The exception argument is passed along but never read.
     */
    SMSReceiver(Object[] os, InstantReloadException e) {
        init$1(os, e);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        IncrementalChange incrementalChange = $change;

        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onReceive.(Landroid/content/Context;Landroid/content/Intent;)V", this, context, intent);
            return;
        }
        // The cast runs before the action check, so the application context must be a MyGlobal for
        // every intent, or ClassCastException is thrown.
        myglobal = (MyGlobal) context.getApplicationContext();
        if (ACTION_SMS_RECEIVER.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // SMS_RECEIVED intents carry the message as an array of byte[] PDUs under the key
                // "pdus", one element per PDU.
                Object[] pdus = (Object[]) bundle.get("pdus");
                // One SmsMessage slot per PDU, in the same order. For example, a long text
                // delivered as 3 PDUs yields 3 entries, each read separately below.
                SmsMessage[] smsMessages = new SmsMessage[pdus.length];
                for (int i = 0; i < pdus.length; i++) {
                    smsMessages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                }
                // Each entry is checked for null before use, so a PDU that createFromPdu could not
                // turn into a message is skipped while the rest are still passed on.
                for (SmsMessage message : smsMessages) {
                    if (null != message) {
                        SMSSDK.readVerificationCode(message, listener);
                    }
                }
            }
        }
    }

    /**
     * Selects a superclass method by the hash code of s and calls it on receiver with arguments
     * unpacked from os. Primitive results are boxed and void calls return null. An unknown
     * selector throws InstantReloadException naming the selector and this class. Any throwable
     * from the called method, checked or not, leaves unchanged through rethrow$.
     */
    public static Object access$super(SMSReceiver receiver, String s, Object... os) {
        try {
            Object o;
            switch (s.hashCode()) {
                case -2128160755:
                    o = receiver.super$toString();
                    break;
                case -1866448526:
                    {
                        boolean abortBroadcast = receiver.super$getAbortBroadcast();
                        o = new Boolean(abortBroadcast);
                        break;
                    }
                case -1750265552:
                    // Numeric arguments arrive boxed; reading them through Number accepts any
                    // boxed numeric type, not only Integer.
                    receiver.super$setResultCode(((Number) os[0]).intValue());
                    o = null;
                    break;
                case -1708376663:
                    {
                        boolean orderedBroadcast = receiver.super$isOrderedBroadcast();
                        o = new Boolean(orderedBroadcast);
                        break;
                    }
                case -1554832987:
                    receiver.super$finalize();
                    o = null;
                    break;
                case -1370181318:
                    receiver.super$setResultData((String) os[0]);
                    o = null;
                    break;
                case -1354024795:
                    receiver.super$clearAbortBroadcast();
                    o = null;
                    break;
                case -1021472056:
                    receiver.super$wait(((Number) os[0]).longValue());
                    o = null;
                    break;
                case -676630455:
                    {
                        boolean initialStickyBroadcast = receiver.super$isInitialStickyBroadcast();
                        o = new Boolean(initialStickyBroadcast);
                        break;
                    }
                case -600167525:
                    receiver.super$setOrderedHint((Boolean) os[0]);
                    o = null;
                    break;
                case -44124851:
                    receiver.super$setResult(((Number) os[0]).intValue(), (String) os[1], (Bundle) os[2]);
                    o = null;
                    break;
                case -16892261:
                    o = receiver.super$getResultExtras((Boolean) os[0]);
                    break;
                case 86865995:
                    receiver.super$setResultExtras((Bundle) os[0]);
                    o = null;
                    break;
                case 244142972:
                    receiver.super$wait();
                    o = null;
                    break;
                case 745144346:
                    {
                        int resultCode = receiver.super$getResultCode();
                        o = new Integer(resultCode);
                        break;
                    }
                case 875801888:
                    receiver.super$setDebugUnregister((Boolean) os[0]);
                    o = null;
                    break;
                case 1450842402:
                    o = receiver.super$goAsync();
                    break;
                case 1779869689:
                    o = receiver.super$peekService((Context) os[0], (Intent) os[1]);
                    break;
                case 1814730534:
                    {
                        boolean equals = receiver.super$equals(os[0]);
                        o = new Boolean(equals);
                        break;
                    }
                case 1901710532:
                    {
                        boolean debugUnregister = receiver.super$getDebugUnregister();
                        o = new Boolean(debugUnregister);
                        break;
                    }
                case 1969655228:
                    o = receiver.super$getResultData();
                    break;
                case 2025021518:
                    o = receiver.super$clone();
                    break;
                case 2103697272:
                    receiver.super$abortBroadcast();
                    o = null;
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            s, Integer.valueOf(s.hashCode()), "com/selrivo/sms/SMSReceiver"));
            }
            return o;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Body of the no-argument constructor. With a hook set, it asks the hook for a packed argument
     * array and runs init$1 on it so the initializer named in os[1] runs. It then puts this into
     * slot 0 of the inner array os[0] and passes that array to the hook's constructor body.
     * Without a hook it only clears myglobal.
     */
    private void init$0() {
        IncrementalChange incrementalChange = $change;

        if (incrementalChange != null) {
            Object[] os = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/selrivo/sms/SMSReceiver;[Ljava/lang/Object;)Ljava/lang/Object;",
                    null, new Object[0]);
            Object[] os1 = (Object[]) os[0];
            init$1(os, null);
            // Stored after init$1 and before the body dispatch, because the body call receives the
            // instance only through slot 0 of this array.
            os1[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/selrivo/sms/SMSReceiver;[Ljava/lang/Object;)V", os1);
            return;
        }
        myglobal = null;
    }

    // Dispatches a reloaded constructor call by its descriptor
    private void init$1(Object[] os, InstantReloadException e) {
        try {
            String s = (String) os[1];
            // Each known selector either reruns one of the constructor initializers or, in one
            // case, does nothing. For the one-argument initializer, os[2] must hold the listener.
            switch (s.hashCode()) {
                case 939972366:
                    init$0();
                    break;
                case 1434385290:
                    init$2((SMSSDK.VerifyCodeReadListener) os[2]);
                    break;
                case 1550206337:
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            s, Integer.valueOf(s.hashCode()), "com/selrivo/sms/SMSReceiver"));
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Body of the one-argument constructor. It follows the same hook steps as init$0 but also
     * hands the listener to the hook; without a hook it clears myglobal and stores the listener.
     */
    private void init$2(SMSSDK.VerifyCodeReadListener listener) {
        IncrementalChange incrementalChange = $change;

        if (incrementalChange != null) {
            Object[] os = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/selrivo/sms/SMSReceiver;Lcn/smssdk/SMSSDK$VerifyCodeReadListener;[Ljava/lang/Object;)Ljava/lang/Object;",
                    null, listener, new Object[0]);
            Object[] os1 = (Object[]) os[0];
            init$1(os, null);
            os1[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/selrivo/sms/SMSReceiver;Lcn/smssdk/SMSSDK$VerifyCodeReadListener;[Ljava/lang/Object;)V",
                    os1);
            return;
        }
        myglobal = null;
        this.listener = listener;
    }

    /**
     * Throws the given throwable under the type parameter T, so checked exceptions pass through
     * methods that don't declare them. It never returns normally; the throw at each call site only
     * satisfies Java's need for a value or throw there.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each super$ wrapper calls the inherited implementation directly, skipping any override in
     * this class, so access$super can reach it by selector.
     */
    private String super$toString() {
        return super.toString();
    }

    private boolean super$getAbortBroadcast() {
        return super.getAbortBroadcast();
    }

    private void super$setResultCode(int p0) {
        super.setResultCode(p0);
    }

    private boolean super$isOrderedBroadcast() {
        return super.isOrderedBroadcast();
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$setResultData(String p0) {
        super.setResultData(p0);
    }

    private void super$clearAbortBroadcast() {
        super.clearAbortBroadcast();
    }

    private void super$wait(long p0) throws InterruptedException {
        super.wait(p0);
    }

    private boolean super$isInitialStickyBroadcast() {
        return super.isInitialStickyBroadcast();
    }

    private void super$setOrderedHint(boolean p0) {
        super.setOrderedHint(p0);
    }

    private void super$setResult(int p0, String p1, Bundle p2) {
        super.setResult(p0, p1, p2);
    }

    private Bundle super$getResultExtras(boolean p0) {
        return super.getResultExtras(p0);
    }

    private void super$setResultExtras(Bundle p0) {
        super.setResultExtras(p0);
    }

    private void super$wait() throws InterruptedException {
        super.wait();
    }

    private int super$getResultCode() {
        return super.getResultCode();
    }

    private void super$setDebugUnregister(boolean p0) {
        super.setDebugUnregister(p0);
    }

    private BroadcastReceiver.PendingResult super$goAsync() {
        return super.goAsync();
    }

    private IBinder super$peekService(Context p0, Intent p1) {
        return super.peekService(p0, p1);
    }

    private boolean super$equals(Object p0) {
        return super.equals(p0);
    }

    private boolean super$getDebugUnregister() {
        return super.getDebugUnregister();
    }

    private String super$getResultData() {
        return super.getResultData();
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private void super$abortBroadcast() {
        super.abortBroadcast();
    }
}
