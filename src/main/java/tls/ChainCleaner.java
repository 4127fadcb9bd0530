package tls;

import id.j_2;
import id.r_2;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import tls.android.k_2;

public abstract class ChainCleaner {
    public static final Companion companion=new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        /**
         * marker is ignored. This constructor only offers a second signature.
         */
        public Companion(j_2 marker) {
            this();
        }
        /**
         * This class picks no implementation; creation is delegated entirely.
         */
        public final ChainCleaner create(X509TrustManager trustManager) {
            r_2.f(trustManager, "trustManager");
            return k_2.a.g().c(trustManager);
        }
    }
    public abstract List<Certificate> clean(List<? extends Certificate> list, String str);
}
