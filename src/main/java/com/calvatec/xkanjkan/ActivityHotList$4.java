/*
 * Publishes the hot list's scroll state through the static HotListViewAdapter.isMove flag. The
 * flag is true while the list is at rest and false while the list is dragged or flung. Because the
 * flag is static, it is one value shared by all code that reads it, not a value held per adapter,
 * and the last state change from any list wins. onScroll does no work of its own unless the hook
 * is set. The constructor, checkInitArgs and access$super follow the same pattern as the other
 * listener classes.
 */
package com.calvatec.xkanjkan;

import android.widget.AbsListView;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;
import com.star.adapter.HotListViewAdapter;

public class ActivityHotList$4 implements AbsListView.OnScrollListener {
   public static transient volatile IncrementalChange $change;
   public static final long serialVersionUID = 0L;
   /**
    * The enclosing activity; none of the shown methods of this class read it.
    */
   public final ActivityHotList this$0;

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      IncrementalChange change = $change;
      if(change != null) {
         change._access$dispatch("onScrollStateChanged.(Landroid/widget/AbsListView;I)V", this, view, Integer.valueOf(scrollState));
      } else if(scrollState == 0) {
         // isMove is true only in the idle state, so it reads as "the list has stopped".
         HotListViewAdapter.isMove = true;
      } else {
         // Set on every state change away from idle, so the flag stays false for the whole of a
         // drag followed by a fling.
         HotListViewAdapter.isMove = false;
      }
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      IncrementalChange change = $change;
      // Without a hook this callback does nothing, even though it fires on every scroll step.
      if(change != null) {
         change._access$dispatch("onScroll.(Landroid/widget/AbsListView;III)V", this, view, Integer.valueOf(firstVisibleItem), Integer.valueOf(visibleItemCount), Integer.valueOf(totalItemCount));
      }
   }

   public ActivityHotList$4(ActivityHotList this$0) {
      IncrementalChange change = $change;
      // The activity is stored before the hook is consulted, matching the other listener
      // constructors.
      this.this$0 = this$0;
      if(change != null) {
         Object[] os = (Object[])change._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityHotList$4;Lcom/calvatec/xkanjkan/ActivityHotList;[Ljava/lang/Object;)Ljava/lang/Object;", null, this$0, new Object[0]);
         Object[] os1 = (Object[])os[0];
         checkInitArgs(os);
         os1[0] = this;
         change._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityHotList$4;Lcom/calvatec/xkanjkan/ActivityHotList;[Ljava/lang/Object;)V", os1);
      }
   }

   // Only the Object constructor and this class's own constructor are accepted from a patched init$args
   private static void checkInitArgs(Object[] os) {
      String s = (String)os[1];
      // Only the two hashes listed here pass; any other requested constructor throws before
      // init$body.
      switch(s.hashCode()) {
      case -1968665286:
      case 616705516:
         break;
      default:
         throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", s, Integer.valueOf(s.hashCode()), "com/calvatec/xkanjkan/ActivityHotList$4"));
      }
   }

   // Lets a patched class reach the superclass methods of this instance
   public static Object access$super(ActivityHotList$4 o, String s, Object... os) {
      try {
         Object o1;
         // The hash of s picks one super$ helper; helpers that return nothing give null.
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
            throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", s, Integer.valueOf(s.hashCode()), "com/calvatec/xkanjkan/ActivityHotList$4"));
         }
         return o1;
      } catch(Throwable undeclared$) {
         throw rethrow$(undeclared$);
      }
   }

   /**
    * The erased cast rethrows any Throwable, checked or not, without a throws clause.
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
