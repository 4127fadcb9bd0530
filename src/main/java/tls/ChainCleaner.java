/*
 * The companion's create asks OkHttp's current Platform to build a CertificateChainCleaner for a
 * trust manager. Subclasses implement clean, which takes a certificate chain and a string and
 * returns a list of certificates.
 */
package tls;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.Platform;
import okhttp3.internal.tls.CertificateChainCleaner;

public abstract class ChainCleaner {
    public static final Companion companion=new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        /**
         * This constructor forwards to the no-argument one; the static companion is built through
         * it with a null marker.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
        public final CertificateChainCleaner create(X509TrustManager trustManager) {
            // Throws at once if trustManager is null, before the platform is consulted.
            Intrinsics.checkNotNullParameter(trustManager, "trustManager");
            return Platform.Companion.get().buildCertificateChainCleaner(trustManager);
        }
    }
    public abstract List<Certificate> clean(List<? extends Certificate> list, String str);
}
