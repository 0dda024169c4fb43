/*
 * Animates a zoom on the outer view. Each run measures how far through a fixed duration the
 * animation is, zooms to the linearly interpolated scale around a fixed center, and reposts itself
 * until the duration has passed. The start time, starting scale, per-millisecond change and center
 * are set at construction and never modified. As a result, every frame is computed from the clock
 * rather than from the previous frame. A non-null static $change routes construction and run to
 * that IncrementalChange object.
 */
package com.selrivo.crop;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class ImageViewTouchBase$2 implements Runnable {
  public static transient volatile IncrementalChange $change;

  public static final long serialVersionUID = 0L;

  public ImageViewTouchBase this$0;

  /**
   * Total animation length in milliseconds. run stops reposting once the elapsed time reaches it.
   */
  public float val$durationMs;

  /**
   * Reference time compared with System.currentTimeMillis in run, so it must come from the same
   * clock.
   */
  public long val$startTime;

  public float val$oldScale;

  /**
   * Scale change per millisecond; a negative value makes the target scale shrink over time.
   */
  public float val$incrementPerMs;

  /**
   * This point and val$centerY are passed to every zoomTo call as the zoom center.
   */
  public float val$centerX;

  public float val$centerY;

// Generated code


  public ImageViewTouchBase$2(final ImageViewTouchBase imageViewTouchBase,float durationMs,long startTime,float oldScale,float incrementPerMs,float centerX,float centerY) {
    IncrementalChange change = $change;
    this.this$0 = imageViewTouchBase;
    val$durationMs = durationMs;
    val$startTime = startTime;
    val$oldScale = oldScale;
    val$incrementPerMs = incrementPerMs;
    val$centerX = centerX;
    val$centerY = centerY;
  if ( change != null) {
    final Object[] initializeArgs = (Object[])change._access$dispatch(
      "init$args.([Lcom/selrivo/crop/ImageViewTouchBase$2;Lcom/selrivo/crop/ImageViewTouchBase;FJFFFF[Ljava/lang/Object;)Ljava/lang/Object;",
      null,imageViewTouchBase,new Float(durationMs),new Long(startTime),new Float(oldScale),new Float(incrementPerMs),new Float(centerX),new Float(centerY),new Object[0]);
    final Object[] bodyArgs = (Object[])initializeArgs[0];
    initialize(initializeArgs);
    bodyArgs[0] = this;
    change._access$dispatch("init$body.(Lcom/selrivo/crop/ImageViewTouchBase$2;Lcom/selrivo/crop/ImageViewTouchBase;FJFFFF[Ljava/lang/Object;)V",bodyArgs);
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
      final long now = System.currentTimeMillis();
      // Elapsed time is clamped to durationMs, so the last frame lands exactly on oldScale plus
      // incrementPerMs times durationMs. For example, with durationMs 200 and 250 ms elapsed,
      // currentMs is 200.
      final float currentMs = Math.min(val$durationMs, now - val$startTime);
      // Example: oldScale 1, incrementPerMs 0.005 and currentMs 100 give a target of 1.5, and at
      // currentMs 200 the target is 2.0.
      final float target = val$oldScale + (val$incrementPerMs * currentMs);
      this$0.zoomTo(target, val$centerX, val$centerY);
      // Once clamped, currentMs equals durationMs and the chain ends. With durationMs 0 and a
      // start time not in the future, currentMs is 0, so there is one zoomTo and no repost.
      if (currentMs < val$durationMs) {
        // Reposts this same instance so its captured values carry into the next frame. When that
        // frame runs depends on when the posted runnable is executed.
        ImageViewTouchBase.access$000(this$0).post(this);
      }
    }
  }

// Generated code


  ImageViewTouchBase$2(final Object[] constructorArgs, final InstantReloadException exception) {
    initialize(constructorArgs);
  }

  // Runs the constructor chosen by the hash of the signature in constructorArgs[1]; the Object constructor needs no work
  private void initialize(final Object[] constructorArgs) {
    try {
      String signature = (String)constructorArgs[1];
      switch (signature.hashCode()) {
        case -1968665286:
          break;
        case 336294536:
          this.this$0 = (ImageViewTouchBase)constructorArgs[2];
          // Each argument arrives boxed, so it is read through Number and unboxed back to the
          // field's own type.
          val$durationMs = ((Number)constructorArgs[3]).floatValue();
          val$startTime = ((Number)constructorArgs[4]).longValue();
          val$oldScale = ((Number)constructorArgs[5]).floatValue();
          val$incrementPerMs = ((Number)constructorArgs[6]).floatValue();
          val$centerX = ((Number)constructorArgs[7]).floatValue();
          val$centerY = ((Number)constructorArgs[8]).floatValue();
          break;
        default:
          throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
              signature, Integer.valueOf(signature.hashCode()), "com/selrivo/crop/ImageViewTouchBase$2"));
      }
    } catch (Throwable undeclared) {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Same dispatch as the other runnable: it calls Object's methods on target by the hash of the
   * signature, returns null for void calls, and throws InstantReloadException for an unknown
   * signature.
   */
  public static Object access$super(ImageViewTouchBase$2 target, String signature, Object... args) {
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
              signature, Integer.valueOf(signature.hashCode()), "com/selrivo/crop/ImageViewTouchBase$2"));
      }
      return result;
    } catch (Throwable undeclared) {
      // The caught throwable leaves unchanged through rethrow$, whether checked or not.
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
