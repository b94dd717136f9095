package app.tls;

import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.internal.tls.CertificateChainCleaner;
import okhttp3.internal.tls.TrustRootIndex;

/** A certificate chain cleaner that uses an index of trusted roots to establish trust. */
public final class ChainCleaner extends CertificateChainCleaner {
  /**
   * Equality and hash code depend only on this index, so two cleaners over equal roots are
   * interchangeable.
   */
  public final TrustRootIndex trustRoots;

  public ChainCleaner(TrustRootIndex trustRoots) {
    this.trustRoots = trustRoots;
  }

  /**
   * Returns the chain in order from the leaf towards a trust root. It throws if no certificate
   * links to trustRoots within nine steps.
   */
  @Override public List<Certificate> clean(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException {
    // Note that this doesn't use hostname.

    Deque<Certificate> queue = new ArrayDeque<>(chain);
    List<Certificate> result = new ArrayList<>();
    // The first certificate sent is kept at index 0. An empty chain makes removeFirst throw
    // NoSuchElementException before any trust check.
    result.add(queue.removeFirst());
    boolean foundTrustedCertificate = false;

    // Each pass adds at most one certificate, so a path needing more than nine links ends in the
    // "too long" exception.
    int i = 0;
    trustedCertificatesLoop:
    for (; i < 9; i++) {
      X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);

      // If this cert has been signed by a trusted cert, use that. Add the trusted certificate to
      // the end of the chain unless it's already present. (That would happen if the first
      // certificate in the chain is itself self-signed and it's also the root of trust.)
      X509Certificate trustedCert = trustRoots.findByIssuerAndSignature(toVerify);
      if (trustedCert != null) {
        // The trusted certificate is skipped only when the chain is just the leaf and the leaf
        // equals it, so the root is never listed twice.
        if (result.size() > 1 || !toVerify.equals(trustedCert)) {
          result.add(trustedCert);
        }
        // A self-signed trusted certificate ends the walk. Otherwise the loop goes on to look for
        // that certificate's own issuer.
        if (isSignedBy(trustedCert, trustedCert)) {
          return result; // The last certificate is self-signed.
        }
        foundTrustedCertificate = true;
        // The trusted certificate is now last in result, so the next pass tries to verify it.
        continue;
      }

      // Search for a certificate in the chain that signed this cert. This may need to be restarted.
      for (Iterator<Certificate> signers = queue.iterator(); signers.hasNext(); ) {
        X509Certificate signingCert = (X509Certificate) signers.next();
        if (isSignedBy(toVerify, signingCert)) {
          // Removing the match means each sent certificate is used at most once, so a loop of
          // cross-signed certificates cannot repeat forever.
          signers.remove();
          result.add(signingCert);
          continue trustedCertificatesLoop;
        }
      }

      // Once any trusted certificate is in the result, running out of sent certificates returns
      // the partial chain instead of failing.
      if (foundTrustedCertificate) {
        return result;
      }

      // We've reached the end of the chain sent by the server and neither the final certificate nor
      // any of the certificates it signed chain directly to a certificate in our trusted set.
      throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
    }

    throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
  }

  /**
   * Returns true if {@code certificate} was issued and signed by {@code otherCa}.
   */
  public final boolean isSignedBy(X509Certificate certificate, X509Certificate otherCa) {
    // Verify the certificate's issuer is the same as the CA's subject.
    Principal issuer = certificate.getIssuerDN();
    // The name check runs first so the costlier signature check runs only on a likely issuer.
    Principal signingCa = otherCa.getSubjectDN();
    if (!issuer.equals(signingCa)) {
      return false;
    }

    // Verify the certificate's signature was produced by the CA's private key.
    try {
      certificate.verify(otherCa.getPublicKey());
      return true;
    } catch (GeneralSecurityException verifyFailed) {
      // Any verification failure counts as "not signed by"; this method never throws for a bad
      // signature.
      return false;
    }
  }

  @Override public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    return other instanceof ChainCleaner
        && ((ChainCleaner) other).trustRoots.equals(trustRoots);
  }

  @Override public int hashCode() {
    return trustRoots.hashCode();
  }
}
