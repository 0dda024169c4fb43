/*
 * Defers a call to the outer view's setImageRotateBitmapResetBase as a Runnable that can be posted
 * and run later, using a bitmap and flag captured at construction. The constructor and run first
 * read the static $change field. When it is set, they route their work to that IncrementalChange
 * object instead of running their own body. The access$super and super$ helpers let that object
 * reach Object's own methods on an instance of this class.
 */
package com.selrivo.crop;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ImageViewTouchBase$1 implements Runnable {
  /**
   * Shared by all instances, and null means the constructor and run execute their own bodies. Each
   * of them copies it into a local once, so a single call sees one consistent value even if the
   * field changes midway.
   */
  public static transient volatile IncrementalChange $change;

  public static final long serialVersionUID = 0L;

  /**
   * Outer view whose method run calls.
   */
  public ImageViewTouchBase this$0;

  /**
   * This bitmap and val$resetSupp are passed unchanged to setImageRotateBitmapResetBase.
   */
  public RotateBitmap val$bitmap;

  public boolean val$resetSupp;

// Generated code


  public ImageViewTouchBase$1(final ImageViewTouchBase imageViewTouchBase,RotateBitmap bitmap,boolean resetSupp) {
    IncrementalChange change = $change;
    this.this$0 = imageViewTouchBase;
    val$bitmap = bitmap;
    val$resetSupp = resetSupp;
  if ( change != null) {
    // The returned array is handed whole to initialize, which reads the signature at index 1. Its
    // element 0 is the argument array for the body dispatch below.
    final Object[] initializeArgs = (Object[])change._access$dispatch(
      "init$args.([Lcom/selrivo/crop/ImageViewTouchBase$1;Lcom/selrivo/crop/ImageViewTouchBase;Lcom/selrivo/crop/RotateBitmap;Z[Ljava/lang/Object;)Ljava/lang/Object;",
      null,imageViewTouchBase,bitmap,new Boolean(resetSupp),new Object[0]);
    final Object[] bodyArgs = (Object[])initializeArgs[0];
    initialize(initializeArgs);
    // Slot 0 must hold the instance being built so that the body dispatch acts on this object.
    bodyArgs[0] = this;
    change._access$dispatch("init$body.(Lcom/selrivo/crop/ImageViewTouchBase$1;Lcom/selrivo/crop/ImageViewTouchBase;Lcom/selrivo/crop/RotateBitmap;Z[Ljava/lang/Object;)V",bodyArgs);
        }
        else {
        }
  }



  @Override
  public void run() {
    IncrementalChange change = $change;
    if (change != null) {
      change._access$dispatch("run.()V", this);
    } else {
      // Runs on whichever thread executes this Runnable, and the flag is passed as given.
      this$0.setImageRotateBitmapResetBase(val$bitmap, val$resetSupp);
    }
  }

// Generated code


  ImageViewTouchBase$1(final Object[] constructorArgs, final InstantReloadException exception) {
    // Sets the fields only through initialize, from the prepared argument array, without the
    // assignments the public constructor makes.
    initialize(constructorArgs);
  }

  // Runs the constructor chosen by the hash of the signature in constructorArgs[1]; the Object constructor needs no work
  private void initialize(final Object[] constructorArgs) {
    try {
      String signature = (String)constructorArgs[1];
      switch (signature.hashCode()) {
        case -1968665286:
          break;
        case 554089270:
          this.this$0 = (ImageViewTouchBase)constructorArgs[2];
          val$bitmap = (RotateBitmap)constructorArgs[3];
          val$resetSupp = ((Boolean)constructorArgs[4]).booleanValue();
          break;
        default:
          throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
              signature, Integer.valueOf(signature.hashCode()), "com/selrivo/crop/ImageViewTouchBase$1"));
      }
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Lets code outside the class call Object's toString, finalize, wait, equals and clone on
   * target, picked by the hash of the signature string. args holds the call's arguments, equals
   * returns a boxed Boolean, and void calls yield null. An unknown signature throws
   * InstantReloadException.
   */
  public static Object access$super(ImageViewTouchBase$1 target, String signature, Object... args) {
    try {
      Object result;
      switch (signature.hashCode()) {
        case -2128160755:
          result = target.super$toString();
          break;
        case -1554832987:
          target.super$finalize();
          result = null;
          break;
        case -1021472056:
          target.super$wait(((Number)args[0]).longValue());
          result = null;
          break;
        case 244142972:
          target.super$wait();
          result = null;
          break;
        case 1814730534:
          {
            boolean equals = target.super$equals(args[0]);
            result = new Boolean(equals);
            break;
          }
        case 2025021518:
          result = target.super$clone();
          break;
        default:
          throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
              signature, Integer.valueOf(signature.hashCode()), "com/selrivo/crop/ImageViewTouchBase$1"));
      }
      return result;
    } catch (Throwable undeclared) {
      // Checked exceptions such as InterruptedException pass out unchanged instead of being
      // wrapped.
      throw rethrow$(undeclared);
    }
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T)thrown;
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
