/*
 * Handles the end of an OSS upload started from MyBaseActivity and reports the outcome to an
 * optional Handler as a Bundle. On failure it first calls MyBaseActivity.access$000 on the
 * activity, then posts type 1112 with state 1. On success it posts type 1111 with state 1, the
 * local path and the object key, except when type is CHAT_MC. It then stores the key in the
 * activity's aliyunUrl. Handler, type, path and key are fixed when the callback is built, and a
 * non-null $change takes over either call.
 */
package com.calvatec.xkanjkan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class MyBaseActivity$2
  implements OSSCompletedCallback<PutObjectRequest, PutObjectResult>
{
  public static final long serialVersionUID = 0L;
  public static transient volatile IncrementalChange $change;
  public final MyBaseActivity this$0;
  /**
   * May be null, which stops every message but neither the access$000 call nor the aliyunUrl
   * update.
   */
  public final Handler val$handler;
  public final String val$type;
  public final String val$uploadFilePath;
  public final String val$objectKey;
  
  public MyBaseActivity$2(MyBaseActivity this$0, Handler handler, String type, String uploadFilePath, String objectKey)
  {
    this.this$0 = this$0;
    this.val$handler = handler;
    this.val$type = type;
    this.val$uploadFilePath = uploadFilePath;
    this.val$objectKey = objectKey;
  }
  
  public void onFailure(PutObjectRequest paramPutObjectRequest, ClientException paramClientException, ServiceException paramServiceException)
  {
    IncrementalChange localIncrementalChange = $change;
    if (localIncrementalChange != null)
    {
      localIncrementalChange._access$dispatch("onFailure.(Lcom/alibaba/sdk/android/oss/model/PutObjectRequest;Lcom/alibaba/sdk/android/oss/ClientException;Lcom/alibaba/sdk/android/oss/ServiceException;)V", new Object[] { this, paramPutObjectRequest, paramClientException, paramServiceException });
      return;
    }
    // Runs before the handler check, so it happens on every failure even when no handler was
    // given.
    MyBaseActivity.access$000(this.this$0);
    if (this.val$handler != null)
    {
      // obtainMessage returns a pooled Message already targeted at this handler, so sendMessage
      // delivers it on the handler's own thread.
      Message localMessage = this.val$handler.obtainMessage();
      Bundle localBundle = new Bundle();
      // State is 1 on failure too, so a receiver must tell failure from success by type, not by
      // state.
      localBundle.putInt("type", 1112);
      localBundle.putInt("state", 1);
      localMessage.setData(localBundle);
      this.val$handler.sendMessage(localMessage);
    }
  }
  
  public void onSuccess(PutObjectRequest paramPutObjectRequest, PutObjectResult paramPutObjectResult)
  {
    IncrementalChange localIncrementalChange = $change;
    if (localIncrementalChange != null)
    {
      localIncrementalChange._access$dispatch("onSuccess.(Lcom/alibaba/sdk/android/oss/model/PutObjectRequest;Lcom/alibaba/sdk/android/oss/model/PutObjectResult;)V", new Object[] { this, paramPutObjectRequest, paramPutObjectResult });
      return;
    }
    // Calling equals on the literal keeps a null type from throwing; null counts as not CHAT_MC
    // and still gets a message. For example, type "CHAT_MC" with a handler sends nothing but still
    // sets aliyunUrl.
    if ((this.val$handler != null) && (!"CHAT_MC".equals(this.val$type)))
    {
      Message localMessage = this.val$handler.obtainMessage();
      Bundle localBundle = new Bundle();
      localBundle.putInt("type", 1111);
      localBundle.putInt("state", 1);
      // The local path and the remote key travel together, so the receiver can match the file it
      // chose to where it was stored.
      localBundle.putString("content", this.val$uploadFilePath);
      localBundle.putString("objectKey", this.val$objectKey);
      localMessage.setData(localBundle);
      this.val$handler.sendMessage(localMessage);
    }
    // This overwrites any earlier key, so aliyunUrl holds the key of the latest successful upload,
    // and failures leave it unchanged.
    this.this$0.aliyunUrl = this.val$objectKey;
  }
  
  // Routes a reloaded method's super call, selected by the hash of its signature.
  public static Object access$super(MyBaseActivity$2 instance, String methodSignature, Object... args)
  {
    try
    {
      Object result;
      // The switch keys on String.hashCode, so each case stands for one Object method signature.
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
        // The message gives the signature, its hash and this class's path, showing which lookup
        // failed.
        throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[] { methodSignature, Integer.valueOf(methodSignature.hashCode()), "com/calvatec/xkanjkan/MyBaseActivity$2" }));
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
    // Because T is erased, the cast checks nothing and any checked exception leaves undeclared.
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
