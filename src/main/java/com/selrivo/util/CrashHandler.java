/*
 * Installs a process-wide handler for uncaught exceptions. The handler logs the throwable, opens
 * CrashActivity in a fresh task, and then kills the process. getInstance hands out the single
 * static instance. init must run with a context before any crash, because it stores the context
 * used to start the activity and saves the previous default handler before replacing it. Each
 * method first forwards to the $change hook when one is set.
 */
package com.selrivo.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

public class CrashHandler implements
        Thread.UncaughtExceptionHandler {

    /**
     * CrashHandler实例
     */
    private static CrashHandler INSTANCE = new CrashHandler();

    /**
     * 程序的Context对象
     */
    Context mContext;
    /**
     * The default handler that was installed before init ran. It is used only when handleException
     * reports that it did not deal with the throwable.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;

/**
 * Static accessor returning the mContext stored in the given handler, also routed through the hook
 * when set.
 */
public static Context access$000(CrashHandler handler) {
    IncrementalChange incrementalChange = $change;

    if (incrementalChange != null) {
        return (Context) incrementalChange._access$dispatch("access$000.(Lcom/selrivo/util/CrashHandler;)Landroid/content/Context;", handler);
    }
    return handler.mContext;
}

/**
 * 保证只有一个CrashHandler实例
 */
private CrashHandler() {
    init$0();
}

CrashHandler(Object[] os, InstantReloadException e) {
    init$1(os, e);
}

/**
 * 获取CrashHandler实例 ,单例模式
 */
public static CrashHandler getInstance() {
    IncrementalChange incrementalChange = $change;

    if (incrementalChange != null) {
        return (CrashHandler) incrementalChange._access$dispatch("getInstance.()Lcom/selrivo/util/CrashHandler;");
    }
    return INSTANCE;
}

/**
 * Order matters here: the current default is read before this instance replaces it, so the saved
 * handler is the earlier one and not this instance.
 */
public void init(Context ctx) {
    IncrementalChange incrementalChange = $change;

    if (incrementalChange != null) {
        incrementalChange._access$dispatch("init.(Landroid/content/Context;)V", this, ctx);
        return;
    }
    mContext = ctx;
    mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
}

@Override
public void uncaughtException(Thread thread, Throwable ex) {
    IncrementalChange incrementalChange = $change;

    if (incrementalChange != null) {
        incrementalChange._access$dispatch("uncaughtException.(Ljava/lang/Thread;Ljava/lang/Throwable;)V", this, thread, ex);
        return;
    }
    //判断是否"已处理"异常
    if (handleException(ex)) {
        return;
    }
    // With no saved handler, the same crash-screen-then-kill sequence as in handleException runs
    // on a new thread.
    if (mDefaultHandler == null) {
        //提示并退出
        new Thread() {
            @Override
            public void run() {
                // mContext is read inside run, so init must already have stored a context.
                Intent i = new Intent(mContext, CrashActivity.class);
                // NEW_TASK allows starting an activity from a non-activity context, and CLEAR_TASK
                // removes any activities already in that task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(i);
                // 退出程序
                android.os.Process.killProcess(android.os.Process.myPid());
                // Runs only if killProcess has not already ended the process; the exit status is
                // 1.
                System.exit(1);
            }
        }.start();
    } else {
        //交给系统处理
        mDefaultHandler.uncaughtException(thread, ex);
    }
}

/**
 * 自定义异常处理，记录异常信息
 */
private boolean handleException(Throwable ex) {
    IncrementalChange incrementalChange = $change;

    if (incrementalChange != null) {
        return (Boolean) incrementalChange._access$dispatch("handleException.(Ljava/lang/Throwable;)Z", this, ex);
    }
    // A null throwable counts as not handled, leaving it to the saved handler or the fallback in
    // uncaughtException.
    if (ex == null) {
        return false;
    }
    Log.e("Error", ex.toString());
    //打开崩溃页面，并退出应用程序
    new Thread() {
        @Override
        public void run() {
            Intent i = new Intent(mContext, CrashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(i);
            // 退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }.start();
    return true;
}

public static Object access$super(CrashHandler handler, String s, Object... os) {
    try {
        Object o;
        switch (s.hashCode()) {
            case -2128160755:
                o = handler.super$toString();
                break;
            case -1554832987:
                handler.super$finalize();
                o = null;
                break;
            case -1021472056:
                handler.super$wait(((Number) os[0]).longValue());
                o = null;
                break;
            case 244142972:
                handler.super$wait();
                o = null;
                break;
            case 1814730534:
                {
                    boolean equals = handler.super$equals(os[0]);
                    o = new Boolean(equals);
                    break;
                }
            case 2025021518:
                o = handler.super$clone();
                break;
            default:
                throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                        s, Integer.valueOf(s.hashCode()), "com/selrivo/util/CrashHandler"));
        }
        return o;
    } catch (Throwable undeclared$) {
        throw rethrow$(undeclared$);
    }
}

private void init$0() {
    IncrementalChange incrementalChange = $change;

    if (incrementalChange != null) {
        Object[] os = (Object[]) incrementalChange._access$dispatch("init$args.([Lcom/selrivo/util/CrashHandler;[Ljava/lang/Object;)Ljava/lang/Object;",
                null, new Object[0]);
        Object[] os1 = (Object[]) os[0];
        init$1(os, null);
        os1[0] = this;
        incrementalChange._access$dispatch("init$body.(Lcom/selrivo/util/CrashHandler;[Ljava/lang/Object;)V", os1);
    }
}

// Dispatches a reloaded constructor call by its descriptor
private void init$1(Object[] os, InstantReloadException e) {
    try {
        String s = (String) os[1];
        switch (s.hashCode()) {
            case -1968665286:
                break;
            case 1347790572:
                init$0();
                break;
            default:
                throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                        s, Integer.valueOf(s.hashCode()), "com/selrivo/util/CrashHandler"));
        }
    } catch (Throwable undeclared$) {
        throw rethrow$(undeclared$);
    }
}

private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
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
