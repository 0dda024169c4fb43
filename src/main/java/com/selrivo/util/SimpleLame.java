/*
 * Exposes a native encoder through static methods taking PCM sample arrays and caller-supplied
 * byte buffers. Per its Javadoc, init sets input and output sample rate, output channel count, and
 * bitrate. encode takes separate left and right sample arrays plus a sample count and returns the
 * encoded size. The four-argument init supplies a fixed quality value of 7 to the native
 * five-argument version. The constructors and access$super only serve the $change hook.
 */
package com.selrivo.util;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class SimpleLame
{
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;

public SimpleLame()
{
    init$0();
}

SimpleLame(Object[] os, InstantReloadException e)
{
    init$1(os, e);
}

/**
 * 初始化Lame
 *
 * @param inSamplerate  音频采样率
 * @param outChannel    输出通道数
 * @param outSamplerate 输出采样率
 * @param outBitrate    输出编码器比特率
 */
public static void init(int inSamplerate, int outChannel, int outSamplerate, int outBitrate)
{
    IncrementalChange incrementalChange = $change;

    if (incrementalChange != null) {
        incrementalChange._access$dispatch("init.(IIII)V", new Integer(inSamplerate), new Integer(outChannel), new Integer(outSamplerate), new Integer(outBitrate));
        return;
    }
    // Fills in quality 7 so callers need not choose one; the other four values reach the native
    // overload unchanged.
    init(inSamplerate, outChannel, outSamplerate, outBitrate, 7);
}

/**
 * The native library providing this method must be loaded before the first call, or the JVM throws
 * UnsatisfiedLinkError; the same holds for encode, flush and close.
 */
public static native void init(int pInSamplerate, int pOutChannel, int pOutSamplerate, int pOutBitrate, int pQuality);

/***
 * 双声道编码
 *
 * @param buffer_l   左声道数据
 * @param buffer_r   右声道数据
 * @param samples    采样个数
 * @param mp3buf     编码数据
 * @return 编码大小
 */
public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

/**
 * Like encode, takes a caller-owned output byte array and returns an int count.
 */
public static native int flush(byte[] mp3buf);

public static native void close();

/**
 * Same selector dispatch as in the other classes, limited to the Object methods this class
 * inherits.
 */
public static Object access$super(SimpleLame lame, String s, Object... os)
{
    try {
        Object o;
        switch (s.hashCode()) {
            case -2128160755:
                o = lame.super$toString();
                break;
            case -1554832987:
                lame.super$finalize();
                o = null;
                break;
            case -1021472056:
                lame.super$wait(((Number) os[0]).longValue());
                o = null;
                break;
            case 244142972:
                lame.super$wait();
                o = null;
                break;
            case 1814730534:
                {
                    boolean equals = lame.super$equals(os[0]);
                    o = new Boolean(equals);
                    break;
                }
            case 2025021518:
                o = lame.super$clone();
                break;
            default:
                throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                        s, Integer.valueOf(s.hashCode()), "com/selrivo/util/SimpleLame"));
        }
        return o;
    } catch (Throwable undeclared$) {
        throw rethrow$(undeclared$);
    }
}

/**
 * Without a hook this initializer does nothing, since the class declares no instance fields.
 */
private void init$0()
{
    IncrementalChange incrementalChange = $change;

    if (incrementalChange != null) {
        Object[] os = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/selrivo/util/SimpleLame;[Ljava/lang/Object;)Ljava/lang/Object;",
                null, new Object[0]);
        Object[] os1 = (Object[]) os[0];
        init$1(os, null);
        os1[0] = this;
        incrementalChange._access$dispatch("init$body.(Lcom/selrivo/util/SimpleLame;[Ljava/lang/Object;)V", os1);
    }
}

// Dispatches a reloaded constructor call by its descriptor
private void init$1(Object[] os, InstantReloadException e)
{
    // One known selector does nothing and the other reruns init$0; any other selector raises
    // InstantReloadException.
    try {
        String s = (String) os[1];
        switch (s.hashCode()) {
            case -1968665286:
                break;
            case -1312682392:
                init$0();
                break;
            default:
                throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                        s, Integer.valueOf(s.hashCode()), "com/selrivo/util/SimpleLame"));
        }
    } catch (Throwable undeclared$) {
        throw rethrow$(undeclared$);
    }
}

private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
{
    throw (T) thrown;
}

private String super$toString()
{
    return super.toString();
}

private void super$finalize() throws Throwable
{
    super.finalize();
}

private void super$wait(long p0) throws InterruptedException
{
    super.wait(p0);
}

private void super$wait() throws InterruptedException
{
    super.wait();
}

private boolean super$equals(Object p0)
{
    return super.equals(p0);
}

private Object super$clone() throws CloneNotSupportedException
{
    return super.clone();
}

}
