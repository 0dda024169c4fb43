package com.calvatec.xkanjkan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads urlPath into the file locaPath on whatever thread runs it, then sends type 500, state
 * 1 (0 when it fails) to the optional handler. It is static, so it holds no activity reference.
 */
public final class MyBaseActivity$4
  implements Runnable
{
  public static final long serialVersionUID = 0L;
  public static transient volatile IncrementalChange $change;
  public final String val$urlPath;
  public final String val$locaPath;
  public final Handler val$handler;
  
  public MyBaseActivity$4(String urlPath, String locaPath, Handler handler)
  {
    this.val$urlPath = urlPath;
    this.val$locaPath = locaPath;
    this.val$handler = handler;
  }
  
  public void run()
  {
    IncrementalChange localIncrementalChange = $change;
    if (localIncrementalChange != null)
    {
      localIncrementalChange._access$dispatch("run.()V", new Object[] { this });
      return;
    }
    long downAmount = 0L;
    BufferedInputStream localBufferedInputStream = null;
    FileOutputStream localFileOutputStream;
    byte[] arrayOfByte;
    try
    {
      URL localURL = new URL(this.val$urlPath);
      URLConnection localURLConnection = localURL.openConnection();
      // Covers an unreachable host, a malformed URL or an unwritable path. Each of these ends in
      // the catch below, with a stack trace and state 0.
      localURLConnection.connect();
      if (localURLConnection.getContentLength() == -1L) {}
      // Both the stream buffer and the copy array hold 10240 bytes.
      localBufferedInputStream = new BufferedInputStream(localURLConnection.getInputStream(), 10240);
      // Creates the file at locaPath, or truncates it if it exists, before any byte arrives.
      localFileOutputStream = new FileOutputStream(this.val$locaPath);
      arrayOfByte = new byte[10240];
    }
    catch (IOException localIOException1)
    {
      localIOException1.printStackTrace();
      closeQuietly(localBufferedInputStream);
      sendState(0);
      return;
    }
    try
    {
      while (true)
      {
        int bufferLength = localBufferedInputStream.read(arrayOfByte);
        // read returns -1 at end of stream. The <= 0 test ends the loop there.
        if (bufferLength <= 0)
          break;
        localFileOutputStream.write(arrayOfByte, 0, bufferLength);
        // Three full reads followed by 512 bytes give 3 * 10240 + 512 = 31232.
        downAmount += bufferLength;
      }
      // The message goes out only after close, so a receiver opening locaPath sees the whole file.
      localFileOutputStream.flush();
      localFileOutputStream.close();
      sendState(1);
    }
    catch (IOException localIOException2)
    {
      sendState(0);
    }
    finally
    {
      closeQuietly(localBufferedInputStream);
      closeQuietly(localFileOutputStream);
    }
  }

  // Type 500 with state 1 tells the handler that the file is whole, state 0 that the download
  // failed. A null handler still downloads the file but tells no one.
  private void sendState(int state)
  {
    if (this.val$handler == null)
      return;
    Message localMessage = this.val$handler.obtainMessage();
    Bundle localBundle = new Bundle();
    localBundle.putInt("type", 500);
    localBundle.putInt("state", state);
    localMessage.setData(localBundle);
    this.val$handler.sendMessage(localMessage);
  }

  private static void closeQuietly(Closeable closeable)
  {
    if (closeable == null)
      return;
    try
    {
      closeable.close();
    }
    catch (IOException ignored)
    {
    }
  }
  
  // Routes a reloaded method's super call, selected by the hash of its signature.
  public static Object access$super(MyBaseActivity$4 instance, String methodSignature, Object... args)
  {
    try
    {
      Object result;
      switch (methodSignature.hashCode())
      {
      case -2128160755:
        result = instance.super$toString();
        break;
      case -1554832987:
        instance.super$finalize();
        result = null;
        break;
      case -1021472056:
        instance.super$wait(((Number)args[0]).longValue());
        result = null;
        break;
      case 244142972:
        instance.super$wait();
        result = null;
        break;
      case 1814730534:
        result = new Boolean(instance.super$equals(args[0]));
        break;
      case 2025021518:
        result = instance.super$clone();
        break;
      default:
        throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[] { methodSignature, Integer.valueOf(methodSignature.hashCode()), "com/calvatec/xkanjkan/MyBaseActivity$4" }));
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      throw rethrow$(undeclared$);
    }
  }
  
  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
  
  private String super$toString()
  {
    return super.toString();
  }
  
  private void super$finalize()
    throws Throwable
  {
    super.finalize();
  }
  
  private void super$wait(long timeout)
    throws InterruptedException
  {
    super.wait(timeout);
  }
  
  private void super$wait()
    throws InterruptedException
  {
    super.wait();
  }
  
  private boolean super$equals(Object other)
  {
    return super.equals(other);
  }
  
  private Object super$clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
