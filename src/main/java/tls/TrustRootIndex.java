/*
 * Indexes trusted CA certificates by subject name so the issuer of a certificate can be found. The
 * constructor groups the certificates into sets keyed by subject. findByIssuerAndSignature looks
 * up the set matching a certificate's issuer name and returns the first entry whose public key
 * verifies the certificate's signature. Equality and hash code follow the map.
 */
package tls;

import kotlin.jvm.internal.Intrinsics;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class TrustRootIndex implements okhttp3.internal.tls.TrustRootIndex {
    /**
     * Keyed by subject principal. Each set holds, in insertion order, every CA with that subject,
     * since several can share one name.
     */
    public final Map<X500Principal, Set<X509Certificate>> issuerCerts;

    public TrustRootIndex(X509Certificate... caCerts) {
        Intrinsics.checkNotNullParameter(caCerts, "caCerts");
        Map linkedHashMap = new LinkedHashMap();
        // Duplicate certificates collapse within their set. An empty array gives an empty map, and
        // every lookup then returns null.
        for (X509Certificate caCert : caCerts) {
            X500Principal subjectX500Principal = caCert.getSubjectX500Principal();
            Intrinsics.checkNotNullExpressionValue(subjectX500Principal, "caCert.subjectX500Principal");
            Object obj = linkedHashMap.get(subjectX500Principal);
            if (obj == null) {
                obj = new LinkedHashSet();
                linkedHashMap.put(subjectX500Principal, obj);
            }
            ((Set) obj).add(caCert);
        }
        this.issuerCerts = linkedHashMap;
    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        Intrinsics.checkNotNullParameter(cert, "cert");
        // A name can match more than one CA, so the signature check below decides which one issued
        // the certificate.
        Set<X509Certificate> set = this.issuerCerts.get(cert.getIssuerX500Principal());
        if (set == null) {
            return null;
        }
        for (X509Certificate x509Certificate : set) {
            try {
                // verify throws when the key did not sign cert, and any exception moves on to the
                // next candidate. For example, with two CAs of the same name holding different
                // keys, the first whose key verifies is returned.
                cert.verify(x509Certificate.getPublicKey());
                return x509Certificate;
            } catch (Exception unused) {
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Two indexes are equal when their maps hold the same subjects with equal sets, regardless
        // of insertion order.
        return obj == this || ((obj instanceof TrustRootIndex) && Intrinsics.areEqual(((TrustRootIndex) obj).issuerCerts, this.issuerCerts));
    }

    @Override
    public int hashCode() {
        return this.issuerCerts.hashCode();
    }
}
