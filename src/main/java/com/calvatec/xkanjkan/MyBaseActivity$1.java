/*
 * Receives upload progress reports from the OSS client for a PutObjectRequest, and onProgress does
 * nothing with them. When $change is set, onProgress hands the call over to it. Otherwise it
 * returns without reading the request, the byte counts or the activity. The rest of the class lets
 * an installed $change reach Object's own methods on this instance through access$super.
 */
package com.calvatec.xkanjkan;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class MyBaseActivity$1
  implements OSSProgressCallback<PutObjectRequest>
{
  public static final long serialVersionUID = 0L;
  /**
   * When non-null, each public method passes its call and arguments to this object's
   * _access$dispatch and returns at once. Being volatile, a value set on one thread is seen by the
   * callback thread.
   */
  public static transient volatile IncrementalChange $change;
  public final MyBaseActivity this$0;
  
  public MyBaseActivity$1(MyBaseActivity this$0)
  {
    this.this$0 = this$0;
  }
  
  public void onProgress(PutObjectRequest paramPutObjectRequest, long paramLong1, long paramLong2)
  {
    IncrementalChange localIncrementalChange = $change;
    if (localIncrementalChange != null)
    {
      // The two long counts are boxed into Long so they fit the Object array, and the string names
      // the exact method being replaced.
      localIncrementalChange._access$dispatch("onProgress.(Lcom/alibaba/sdk/android/oss/model/PutObjectRequest;JJ)V", new Object[] { this, paramPutObjectRequest, new Long(paramLong1), new Long(paramLong2) });
      return;
    }
  }
  
  // Routes a reloaded method's super call, selected by the hash of its signature.
  public static Object access$super(MyBaseActivity$1 instance, String methodSignature, Object... args)
  {
    try
    {
      Object result;
      // Each case is the hash of one Object method signature, so an unknown signature falls
      // through to default.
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
        // The timeout arrives boxed, so it is read through Number.longValue rather than cast to
        // Long.
        instance.super$wait(((Number)args[0]).longValue());
        result = null;
        break;
      case 244142972:
        instance.super$wait();
        result = null;
        break;
      case 1814730534:
        // equals yields a primitive, which is boxed because result is an Object.
        result = new Boolean(instance.super$equals(args[0]));
        break;
      case 2025021518:
        result = instance.super$clone();
        break;
      default:
        throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[] { methodSignature, Integer.valueOf(methodSignature.hashCode()), "com/calvatec/xkanjkan/MyBaseActivity$1" }));
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      // rethrow$ itself always throws, so this throw only satisfies Java's rule that the method
      // must end.
      throw rethrow$(undeclared$);
    }
  }
  
  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown)
    throws T
  {
    // T is erased at run time, so the cast checks nothing and checked exceptions such as
    // InterruptedException escape a method that declares none.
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
