/*
 * Answers the two gestures of the hot list's pull-to-refresh view by changing the activity's index
 * counter and then reloading. A pull-down resets index to 1 and a pull-up raises it by one. In
 * both cases the listener then calls ActivityHotList.access$100 and passes the value of access$200
 * to postRefreshComplete, in that order, so access$100 runs only after index has its new value. As
 * in the sibling listeners, each method defers to the static $change hook when it is set.
 */
package com.calvatec.xkanjkan;

import android.widget.ListView;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class ActivityHotList$2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
   public static transient volatile IncrementalChange $change;
   public static final long serialVersionUID = 0L;
   public final ActivityHotList this$0;

   @Override
   public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      IncrementalChange change = $change;
      if(change != null) {
         change._access$dispatch("onPullUpToRefresh.(Lcom/handmark/pulltorefresh/library/PullToRefreshBase;)V", this, refreshView);
      } else {
         // Each pull-up adds one: after a pull-down sets 1, two pull-ups leave index at 3.
         ++this.this$0.index;
         ActivityHotList.access$100(this.this$0);
         // access$200 is read only after access$100 returns, and postRefreshComplete receives that
         // value.
         this.this$0.postRefreshComplete(ActivityHotList.access$200(this.this$0));
      }
   }

   @Override
   public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      IncrementalChange change = $change;
      if(change != null) {
         change._access$dispatch("onPullDownToRefresh.(Lcom/handmark/pulltorefresh/library/PullToRefreshBase;)V", this, refreshView);
      } else {
         // A pull-down starts over at 1, the same value that pull-up counts up from.
         this.this$0.index = 1;
         ActivityHotList.access$100(this.this$0);
         this.this$0.postRefreshComplete(ActivityHotList.access$200(this.this$0));
      }
   }

   public ActivityHotList$2(ActivityHotList this$0) {
      IncrementalChange change = $change;
      // this$0 is assigned before the hook is read, so a patched init$body finds it already set.
      this.this$0 = this$0;
      if(change != null) {
         Object[] os = (Object[])change._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityHotList$2;Lcom/calvatec/xkanjkan/ActivityHotList;[Ljava/lang/Object;)Ljava/lang/Object;", null, this$0, new Object[0]);
         Object[] os1 = (Object[])os[0];
         // If the requested constructor is not one of the two accepted, this throws
         // InstantReloadException and init$body never runs.
         checkInitArgs(os);
         os1[0] = this;
         change._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityHotList$2;Lcom/calvatec/xkanjkan/ActivityHotList;[Ljava/lang/Object;)V", os1);
      }
   }

   // Only the Object constructor and this class's own constructor are accepted from a patched init$args
   private static void checkInitArgs(Object[] os) {
      String s = (String)os[1];
      switch(s.hashCode()) {
      case -1968665286:
      case -1628873938:
         break;
      default:
         throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", s, Integer.valueOf(s.hashCode()), "com/calvatec/xkanjkan/ActivityHotList$2"));
      }
   }

   // Lets a patched class reach the superclass methods of this instance
   public static Object access$super(ActivityHotList$2 o, String s, Object... os) {
      try {
         Object o1;
         // The hash of s selects one super$ helper; void results become null and an unmatched hash
         // throws.
         switch(s.hashCode()) {
         case -2128160755:
            o1 = o.super$toString();
            break;
         case -1554832987:
            o.super$finalize();
            o1 = null;
            break;
         case -1021472056:
            o.super$wait(((Number)os[0]).longValue());
            o1 = null;
            break;
         case 244142972:
            o.super$wait();
            o1 = null;
            break;
         case 1814730534:
            o1 = Boolean.valueOf(o.super$equals(os[0]));
            break;
         case 2025021518:
            o1 = o.super$clone();
            break;
         default:
            throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", s, Integer.valueOf(s.hashCode()), "com/calvatec/xkanjkan/ActivityHotList$2"));
         }
         return o1;
      } catch(Throwable undeclared$) {
         // Checked exceptions from the helpers pass through unchanged.
         throw rethrow$(undeclared$);
      }
   }

   /**
    * The erased cast to T lets any Throwable be thrown without a throws clause; the declared
    * return value is never produced.
    */
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private String super$toString() {
      return super.toString();
   }

   private void super$finalize() throws Throwable {
      super.finalize();
   }

   private void super$wait(long p0) throws InterruptedException {
      super.wait(p0);
   }

   private void super$wait() throws InterruptedException {
      super.wait();
   }

   private boolean super$equals(Object p0) {
      return super.equals(p0);
   }

   private Object super$clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
