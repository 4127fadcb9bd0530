/*
 * Supplies an OkHttp Platform for Android API level 29 and up that routes TLS work through socket
 * adapters. The nested a_3 factory returns an instance when the flag f is true and null otherwise.
 * The constructor builds the list d once from four candidate adapters, keeping those that report
 * support. configureTlsExtensions and getSelectedProtocol then both scan d in order and hand the
 * socket to the first adapter that matches it. Certificate chain cleaning and the cleartext policy
 * are delegated to Android-specific helpers and to the system NetworkSecurityPolicy.
 */
package zg;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.tls.CertificateChainCleaner;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class a_2 extends Platform {

    /**
     * Created through the marker-taking constructor with a null marker; that constructor ignores
     * the marker and delegates to the no-argument one.
     */
    public static final a_3 e = new a_3(null);
    /**
     * Computed once at class load. It is true only when Platform.Companion.isAndroid() holds and the API level is 29 or
     * higher.
     */
    public static final boolean f = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= 29;
    /**
     * Assigned once in the constructor, holding only the adapters whose isSupported() returned
     * true at that moment, in candidate order.
     */
    public final List d;

    public static final class a_3 {
        public a_3(DefaultConstructorMarker marker) {
            this();
        }

        public a_3() {
        }

        /**
         * Callers must handle null, which here means the check in f failed: either the platform is
         * not Android or the API level is below 29.
         */
        public final Platform a() {
            if (b()) {
                return new a_2();
            }
            return null;
        }

        public final boolean b() {
            return a_2.p();
        }
    }

    public static final boolean p() {
        return f;
    }

    public a_2() {
        // Order matters: configureTlsExtensions() and getSelectedProtocol() use the first kept entry whose matchesSocket(sslSocket) returns true.
        List adapters = CollectionsKt.listOfNotNull(new SocketAdapter[]{Android10SocketAdapter.Companion.buildIfSupported(), new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()), new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()), new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())});
        ArrayList arrayList = new ArrayList();
        // Keep only the socket adapters that report themselves as usable
        for (Object obj : adapters) {
            if (((SocketAdapter) obj).isSupported()) {
                arrayList.add(obj);
            }
        }
        this.d = arrayList;
    }

    @Override
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        Intrinsics.checkNotNullParameter(trustManager, "trustManager");
        CertificateChainCleaner chainCleaner = AndroidCertificateChainCleaner.Companion.buildIfSupported(trustManager);
        // Falls back to the superclass result when buildIfSupported returns null.
        return chainCleaner == null ? super.buildCertificateChainCleaner(trustManager) : chainCleaner;
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String str, List protocols) {
        Object obj;
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        // This is a linear search, and because d keeps constructor order, a kept
        // Android10SocketAdapter is tried before the Play provider, Conscrypt and BouncyCastle
        // adapters.
        Iterator it = this.d.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            } else {
                obj = it.next();
                if (((SocketAdapter) obj).matchesSocket(sslSocket)) {
                    break;
                }
            }
        }
        SocketAdapter socketAdapter = (SocketAdapter) obj;
        // When no adapter matches, the socket is left unconfigured and no error is raised. str is
        // not null-checked and is passed on as given.
        if (socketAdapter != null) {
            socketAdapter.configureTlsExtensions(sslSocket, str, protocols);
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        Object obj;
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        Iterator it = this.d.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((SocketAdapter) obj).matchesSocket(sslSocket)) {
                break;
            }
        }
        SocketAdapter socketAdapter = (SocketAdapter) obj;
        // Null comes back either when no adapter matched or when the matching adapter itself
        // returned null.
        if (socketAdapter != null) {
            return socketAdapter.getSelectedProtocol(sslSocket);
        }
        return null;
    }

    @Override
    public boolean isCleartextTrafficPermitted(String hostname) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        // The per-host answer comes from the system API, which applies the app's network security
        // configuration.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
