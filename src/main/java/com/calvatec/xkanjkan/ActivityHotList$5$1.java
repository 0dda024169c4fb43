/*
 * Dismisses the hot list's wait dialog from a Runnable, reaching the dialog through the enclosing
 * ActivityHotList$5 object and its activity field. run tests waitDlg for null first, so it does
 * nothing when no dialog is set. Like the listener classes, run and the constructor defer to the
 * static $change hook when it is set. checkInitArgs and access$super with the super$ helpers serve
 * patched code.
 */
package com.calvatec.xkanjkan;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityHotList$5$1 implements Runnable {
   public static transient volatile IncrementalChange $change;
   public static final long serialVersionUID = 0L;
   /**
    * The enclosing ActivityHotList$5 object; run reads its activity field on each call, not a copy
    * taken at construction.
    */
   public final ActivityHotList$5 this$1;

   @Override
   public void run() {
      // With no hook set, run reaches the null test on waitDlg, so a missing dialog is skipped
      // instead of causing a NullPointerException.
      IncrementalChange change = $change;
      if(change != null) {
         change._access$dispatch("run.()V", this);
      } else if(this.this$1.activity.waitDlg != null) {
         // Two hops, this$1 then its activity, reach the activity that owns waitDlg.
         this.this$1.activity.waitDlg.dismiss();
      }
   }

   public ActivityHotList$5$1(ActivityHotList$5 this$1) {
      IncrementalChange change = $change;
      // this$1 is stored before the hook is read, so a patched init$body can rely on it.
      this.this$1 = this$1;
      if(change != null) {
         Object[] os = (Object[])change._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityHotList$5$1;Lcom/calvatec/xkanjkan/ActivityHotList$5;[Ljava/lang/Object;)Ljava/lang/Object;", null, this$1, new Object[0]);
         Object[] os1 = (Object[])os[0];
         checkInitArgs(os);
         os1[0] = this;
         change._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityHotList$5$1;Lcom/calvatec/xkanjkan/ActivityHotList$5;[Ljava/lang/Object;)V", os1);
      }
   }

   // Only the Object constructor and this class's own constructor are accepted from a patched init$args
   private static void checkInitArgs(Object[] os) {
      // The constructor the patch requested; only the two hashes listed here are accepted.
      String s = (String)os[1];
      switch(s.hashCode()) {
      case -1968665286:
      case 219192557:
         break;
      default:
         throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", s, Integer.valueOf(s.hashCode()), "com/calvatec/xkanjkan/ActivityHotList$5$1"));
      }
   }

   // Lets a patched class reach the superclass methods of this instance
   public static Object access$super(ActivityHotList$5$1 o, String s, Object... os) {
      try {
         Object o1;
         // The hash of s selects the super$ helper; an unknown request throws
         // InstantReloadException with the name and hash in its message.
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
            throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s", s, Integer.valueOf(s.hashCode()), "com/calvatec/xkanjkan/ActivityHotList$5$1"));
         }
         return o1;
      } catch(Throwable undeclared$) {
         // Anything thrown by a helper is rethrown as it is, not wrapped.
         throw rethrow$(undeclared$);
      }
   }

   /**
    * The erased cast to T rethrows any Throwable without declaring it; the RuntimeException return
    * type only lets callers write throw.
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
