package zg;

import ah.l_2;
import ah.m_2;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import vc.r_2;

public final class a_2 extends k_2 {

    public static final a_3 e = new a_3(null);
    /**
     * Computed once at class load. It is true only when k_2.a.h() holds and the API level is 29 or
     * higher.
     */
    public static final boolean f = k_2.a.h() && Build.VERSION.SDK_INT >= 29;
    public final List d;

    public static final class a_3 {
        public a_3(id.j_2 marker) {
            this();
        }

        public a_3() {
        }

        /**
         * Returns a new instance only when f is true, otherwise null.
         */
        public final k_2 a() {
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
        // Order matters: e() and g() use the first kept entry whose a(sslSocket) returns true.
        List adapters = r_2.m(new m_2[]{ah.c_2.a.a(), new l_2(ah.h_2.f.d()), new l_2(ah.k_2.a.a()), new l_2(ah.i_2.a.a())});
        ArrayList arrayList = new ArrayList();
        // Keep only the socket adapters that report themselves as usable
        for (Object obj : adapters) {
            if (((m_2) obj).b()) {
                arrayList.add(obj);
            }
        }
        this.d = arrayList;
    }

    @Override
    public ch.c_2 c(X509TrustManager trustManager) {
        id.r_2.f(trustManager, "trustManager");
        ch.c_2 chainCleaner = ah.d_2.d.a(trustManager);
        // Falls back to the superclass result when ah.d_2.d.a returns null.
        return chainCleaner == null ? super.c(trustManager) : chainCleaner;
    }

    @Override
    public void e(SSLSocket sslSocket, String str, List protocols) {
        Object obj;
        id.r_2.f(sslSocket, "sslSocket");
        id.r_2.f(protocols, "protocols");
        Iterator it = this.d.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            } else {
                obj = it.next();
                if (((m_2) obj).a(sslSocket)) {
                    break;
                }
            }
        }
        m_2 socketAdapter = (m_2) obj;
        // If no entry matches, the socket is left unchanged and no error is raised.
        if (socketAdapter != null) {
            socketAdapter.d(sslSocket, str, protocols);
        }
    }

    @Override
    public String g(SSLSocket sslSocket) {
        Object obj;
        id.r_2.f(sslSocket, "sslSocket");
        Iterator it = this.d.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((m_2) obj).a(sslSocket)) {
                break;
            }
        }
        m_2 socketAdapter = (m_2) obj;
        if (socketAdapter != null) {
            return socketAdapter.c(sslSocket);
        }
        // Null when no kept entry accepts this socket.
        return null;
    }

    @Override
    public boolean i(String hostname) {
        id.r_2.f(hostname, "hostname");
        // Defers to the platform NetworkSecurityPolicy for this specific host.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
