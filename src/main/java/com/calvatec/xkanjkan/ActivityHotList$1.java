/*
 * Handles taps on rows of the hot list: a tap on any row except position 0 opens
 * ActivityGeneralDetail and passes it one element of the enclosing activity's list as the
 * Serializable extra "data". Each method first reads the static $change hook. When the hook is
 * set, the call goes to the hook and the built-in body is skipped. The constructor stores the
 * enclosing activity before it consults the hook. checkInitArgs vets the constructor a patch asks
 * for, and access$super with the private super$ helpers lets patched code call Object's own
 * methods on this instance.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.io.Serializable;

public class ActivityHotList$1 implements AdapterView.OnItemClickListener {
   /**
    * Each method reads this once into a local, so the null test and the dispatch use the same
    * value even if another thread replaces it; volatile makes such a replacement visible to the
    * next read.
    */
   public static transient volatile IncrementalChange $change;
   public static final long serialVersionUID = 0L;
   /**
    * The enclosing activity; each tap reads its list and calls its startActivity.
    */
   public final ActivityHotList this$0;

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      IncrementalChange change = $change;
      if(change != null) {
         change._access$dispatch("onItemClick.(Landroid/widget/AdapterView;Landroid/view/View;IJ)V", this, parent, view, Integer.valueOf(position), Long.valueOf(id));
      } else if(position != 0) {
         Intent intent = new Intent(this.this$0, ActivityGeneralDetail.class);
         intent.putExtra("data", (Serializable)ActivityHotList.access$000(this.this$0).get(position - 1));
         this.this$0.startActivity(intent);
      }
   }

   public ActivityHotList$1(ActivityHotList this$0) {
      IncrementalChange change = $change;
      this.this$0 = this$0;
      if(change != null) {
         // The returned array holds the argument array at index 0 and, at index 1, the constructor
         // the patch wants; that choice is checked before init$body runs with this placed in slot
         // 0 of the argument array.
         Object[] os = (Object[])change._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityHotList$1;Lcom/calvatec/xkanjkan/ActivityHotList;[Ljava/lang/Object;)Ljava/lang/Object;", null, this$0, new Object[0]);
         Object[] os1 = (Object[])os[0];
         checkInitArgs(os);
         os1[0] = this;
         change._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityHotList$1;Lcom/calvatec/xkanjkan/ActivityHotList;[Ljava/lang/Object;)V", os1);
      }
   }

   // Only the Object constructor and this class's own constructor are accepted from a patched init$args
   private static void checkInitArgs(Object[] os) {
      String s = (String)os[1];
      switch(s.hashCode()) {
      case -1968665286:
      case -604180017:
         break;
      default:
         throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", s, Integer.valueOf(s.hashCode()), "com/calvatec/xkanjkan/ActivityHotList$1"));
      }
   }

   // Lets a patched class reach the superclass methods of this instance
   public static Object access$super(ActivityHotList$1 o, String s, Object... os) {
      try {
         Object o1;
         // Switches on the hash of the requested method in s; each case calls one super$ helper
         // and boxes its result, with void helpers giving null, and an unmatched hash throws
         // InstantReloadException.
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
            throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", s, Integer.valueOf(s.hashCode()), "com/calvatec/xkanjkan/ActivityHotList$1"));
         }
         return o1;
      } catch(Throwable undeclared$) {
         throw rethrow$(undeclared$);
      }
   }

   /**
    * The cast to the erased type T lets a checked Throwable escape without being declared; the
    * RuntimeException return type is never produced and only lets callers write throw
    * rethrow$(...).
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
