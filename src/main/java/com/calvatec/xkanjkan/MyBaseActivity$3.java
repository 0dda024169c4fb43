/*
 * Ends the pull-to-refresh animation of one PullToRefreshListView by calling onRefreshComplete on
 * it when run. The list view is captured when the Runnable is built. When and on which thread run
 * happens depends on whoever posts it. A non-null $change replaces run entirely.
 */
package com.calvatec.xkanjkan;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyBaseActivity$3
  implements Runnable
{
  public static final long serialVersionUID = 0L;
  public static transient volatile IncrementalChange $change;
  public final MyBaseActivity this$0;
  /**
   * Not null-checked, so a null list makes run throw NullPointerException.
   */
  public final PullToRefreshListView val$lvList;
  
  public MyBaseActivity$3(MyBaseActivity this$0, PullToRefreshListView view)
  {
    this.this$0 = this$0;
    this.val$lvList = view;
  }
  
  public void run()
  {
    IncrementalChange localIncrementalChange = $change;
    if (localIncrementalChange != null)
    {
      // Only this is passed, since run takes no arguments, and the body below is skipped.
      localIncrementalChange._access$dispatch("run.()V", new Object[] { this });
      return;
    }
    this.val$lvList.onRefreshComplete();
  }
  
  // Routes a reloaded method's super call, selected by the hash of its signature.
  public static Object access$super(MyBaseActivity$3 instance, String methodSignature, Object... args)
  {
    try
    {
      Object result;
      // Each case is the hash of one Object method signature, and any other signature reaches
      // default.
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
        // The wait timeout comes boxed and is read through Number.longValue.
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
        throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", new Object[] { methodSignature, Integer.valueOf(methodSignature.hashCode()), "com/calvatec/xkanjkan/MyBaseActivity$3" }));
      }
      return result;
    }
    catch (Throwable undeclared$)
    {
      // rethrow$ always throws, so this throw only gives the method a valid end.
      throw rethrow$(undeclared$);
    }
  }
  
  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown)
    throws T
  {
    // T is erased, so the cast checks nothing and lets checked exceptions pass undeclared.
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
