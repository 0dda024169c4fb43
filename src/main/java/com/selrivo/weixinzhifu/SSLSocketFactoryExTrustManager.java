/*
 * Implements an X509 trust manager that sends client and server certificate checks to the
 * platform's default X509 trust manager, which is looked up again on every check. A static
 * `$change` hook, when set, takes over each public method and the main constructor: the call is
 * forwarded by a method-signature string and an argument array instead of running the local body.
 * The reload constructor and `access$super` pick work by the hash of a name string. The `super$`
 * helpers give hook code a way to reach `Object`'s own methods.
 */
package com.selrivo.weixinzhifu;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// 证书校验交给系统默认的信任管理器
public class SSLSocketFactoryExTrustManager implements X509TrustManager {
    /**
     * While this is null, every method runs its own body; once set, each public method passes its
     * call to it.
     */
    public static transient volatile IncrementalChange $change;
    public static final long serialVersionUID = 0L;
    /**
     * Assigned before the hook check, so it is set even when construction is forwarded to
     * `$change`.
     */
    public Util.SSLSocketFactoryEx this$0;

    public SSLSocketFactoryExTrustManager(Util.SSLSocketFactoryEx this$0) {
        IncrementalChange change = $change;
        this.this$0 = this$0;
        if(change != null) {
            // The `init$args` call returns an array whose first element is the argument array for
            // `init$body`. Slot 0 of that array is then replaced with this instance before the
            // body call.
            Object[] initArgs = (Object[])change.access$dispatch("init$args.([Lcom/selrivo/weixinzhifu/Util$SSLSocketFactoryEx$1;Lcom/selrivo/weixinzhifu/Util$SSLSocketFactoryEx;[Ljava/lang/Object;)Ljava/lang/Object;", new Object[]{null, this$0, new Object[0]});
            Object[] bodyArgs = (Object[])initArgs[0];
            bodyArgs[0] = this;
            change.access$dispatch("init$body.(Lcom/selrivo/weixinzhifu/Util$SSLSocketFactoryEx$1;Lcom/selrivo/weixinzhifu/Util$SSLSocketFactoryEx;[Ljava/lang/Object;)V", bodyArgs);
        }

    }

    public X509Certificate[] getAcceptedIssuers() {
        IncrementalChange change = $change;
        // Without a hook, this returns null rather than an issuer list.
        return change != null?(X509Certificate[])change.access$dispatch("getAcceptedIssuers.()[Ljava/security/cert/X509Certificate;", new Object[]{this}):null;
    }

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        IncrementalChange change = $change;
        if(change != null) {
            change.access$dispatch("checkClientTrusted.([Ljava/security/cert/X509Certificate;Ljava/lang/String;)V", new Object[]{this, chain, authType});
        } else {
            // Any `CertificateException` from the default manager, or from the lookup itself,
            // reaches the caller unchanged.
            defaultTrustManager().checkClientTrusted(chain, authType);
        }

    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        IncrementalChange change = $change;
        if(change != null) {
            change.access$dispatch("checkServerTrusted.([Ljava/security/cert/X509Certificate;Ljava/lang/String;)V", new Object[]{this, chain, authType});
        } else {
            defaultTrustManager().checkServerTrusted(chain, authType);
        }

    }

    // 取系统默认的 X509 信任管理器
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            // Initialising with a null `KeyStore` makes the factory use the platform's default
            // trust store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore)null);
            // Returns the first manager that is an `X509TrustManager`. A new factory is built on
            // every call, so each certificate check repeats this lookup.
            for(TrustManager manager : factory.getTrustManagers()) {
                if(manager instanceof X509TrustManager) {
                    return (X509TrustManager)manager;
                }
            }
        } catch(GeneralSecurityException e) {
            // Algorithm and key-store errors are wrapped so that callers only ever see the
            // declared `CertificateException`.
            throw new CertificateException(e);
        }
        // Reached only when the factory returned no X509 manager.
        throw new CertificateException("No default X509TrustManager available");
    }

    /**
     * `args[1]` names the constructor to run. One known name does nothing, another sets `this$0`
     * from `args[2]`, and any other name throws `InstantReloadException`.
     */
    SSLSocketFactoryExTrustManager(Object[] args, InstantReloadException exception) {
        try {
            String name = (String)args[1];
            switch(name.hashCode()) {
                case -1968665286:
                    break;
                case -772637487:
                    this.this$0 = (Util.SSLSocketFactoryEx)args[2];
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", new Object[]{name, Integer.valueOf(name.hashCode()), "com/selrivo/weixinzhifu/Util$SSLSocketFactoryEx$1"}));
            }
        } catch(Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Maps a method name to a `super$` helper. Calls without a result return null, the `wait`
     * timeout is unboxed from a `Number`, and the `equals` result is boxed.
     */
    public static Object access$super(SSLSocketFactoryExTrustManager target, String name, Object... args) {
        try {
            Object result;
            switch(name.hashCode()) {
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
                    result = new Boolean(target.super$equals(args[0]));
                    break;
                case 2025021518:
                    result = target.super$clone();
                    break;
                default:
                    throw new InstantReloadException(String.format("String switch could not find \'%s\' with hashcode %s in %s", new Object[]{name, Integer.valueOf(name.hashCode()), "com/selrivo/weixinzhifu/Util$SSLSocketFactoryEx$1"}));
            }
            return result;
        } catch(Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * The unchecked generic cast lets a checked `Throwable` be thrown without being declared. The
     * `RuntimeException` return type lets callers write `throw rethrow$(...)`, so the language
     * sees their path end.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * Like the helpers below, this calls the `Object` version directly so that `access$super` can
     * reach it.
     */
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
