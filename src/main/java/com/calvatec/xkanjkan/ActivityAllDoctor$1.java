/*
 * Handles taps on the doctor list. The tapped row's position, minus one, is used as an index into
 * the enclosing activity's itemDoctorLists. A valid index starts ActivityServiceIntro with that
 * doctor's index as an Intent extra. Each method, constructors included, first reads the static
 * $change field; when it is set, the call goes to its _access$dispatch instead of the local body.
 * access$super and the private super$ helpers let that dispatched code reach Object's own methods
 * by a hash of the method name.
 */
package com.calvatec.xkanjkan;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ActivityAllDoctor$1 implements AdapterView.OnItemClickListener {
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;

    public final ActivityAllDoctor activity;

    public ActivityAllDoctor$1(ActivityAllDoctor activity) {
        IncrementalChange incrementalChange = $change;
        this.activity = activity;
        if (incrementalChange != null) {
            // With a replacement installed, init$args receives the activity and returns an array
            // whose first element is another array; this object is put at index 0 of that array
            // before the array is handed to init$body.
            Object[] args = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/calvatec/xkanjkan/ActivityAllDoctor$1;Lcom/calvatec/xkanjkan/ActivityAllDoctor;[Ljava/lang/Object;)Ljava/lang/Object;", null, activity, new Object[0]);
            Object[] res = (Object[]) args[0];
            res[0] = this;
            incrementalChange._access$dispatch("init$body.(Lcom/calvatec/xkanjkan/ActivityAllDoctor$1;Lcom/calvatec/xkanjkan/ActivityAllDoctor;[Ljava/lang/Object;)V", res);
        } else {
        }
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        IncrementalChange incrementalChange = $change;
        if (incrementalChange != null) {
            incrementalChange._access$dispatch("onItemClick.(Landroid/widget/AdapterView;Landroid/view/View;IJ)V", new Object[]{this, adapterView, view, new Integer(position), new Long(id)});
        } else if (position - 1 < activity.itemDoctorLists.size() && position - 1 >= 0) {
            Intent intent = new Intent(activity, ActivityServiceIntro.class);
            com.star.item.ItemDoctorList bean = activity.itemDoctorLists.get(position - 1);

            // The index is converted to a String before it is stored, so the receiving screen has
            // to read doctorIdx as a string extra.
            intent.putExtra("doctorIdx", String.valueOf(bean.getDoctorIdx()));
            activity.startActivity(intent);
        }

    }

    // Instant Run constructor redirect: resolves the enclosing activity from the dispatch arguments
    ActivityAllDoctor$1(Object[] args, InstantReloadException e) {
        ActivityAllDoctor target = null;
        try {
            String signature = (String) args[1];
            // The signature's hash picks the branch: one known hash leaves target null, so
            // activity stays null; another takes the activity from args[2]; any other hash throws
            // InstantReloadException naming the signature, its hash and this class.
            switch (signature.hashCode()) {
                case -1968665286:
                    break;
                case -1224236443:
                    target = (ActivityAllDoctor) args[2];
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            signature, Integer.valueOf(signature.hashCode()), "com/calvatec/xkanjkan/ActivityAllDoctor$1"));
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
        this.activity = target;
    }

    /**
     * Maps a method name's hash to one of the six super$ helpers; args[0] supplies the wait
     * timeout, as any Number, or the equals argument; void calls yield null, equals is boxed as a
     * Boolean, and an unknown hash throws InstantReloadException.
     */
    public static Object access$super(ActivityAllDoctor$1 instance, String methodName, Object... args) {
        try {
            Object result;
            switch (methodName.hashCode()) {
                case -2128160755:
                    result = instance.super$toString();
                    break;
                case -1554832987:
                    instance.super$finalize();
                    result = null;
                    break;
                case -1021472056:
                    instance.super$wait(((Number) args[0]).longValue());
                    result = null;
                    break;
                case 244142972:
                    instance.super$wait();
                    result = null;
                    break;
                case 1814730534: {
                    boolean equals = instance.super$equals(args[0]);
                    result = new Boolean(equals);
                    break;
                }
                case 2025021518:
                    result = instance.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                            methodName, Integer.valueOf(methodName.hashCode()), "com/calvatec/xkanjkan/ActivityAllDoctor$1"));
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and does nothing at run time, so the throwable leaves
        // unchanged, checked or not, and a value is never returned.
        throw (T) thrown;
    }

    private String super$toString() {
        return super.toString();
    }

    private void super$finalize() throws Throwable {
        super.finalize();
    }

    private void super$wait(long timeout) throws InterruptedException {
        super.wait(timeout);
    }

    private void super$wait() throws InterruptedException {
        super.wait();
    }

    private boolean super$equals(Object other) {
        return super.equals(other);
    }

    private Object super$clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
