package app.tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * This verifier checks the given hostname against the IP address or DNS subject alternative
 * names of the peer certificate. DNS names may use a wildcard for the leftmost label.
 */
public final class CertHostnameVerifier implements HostnameVerifier {
  public static final CertHostnameVerifier INSTANCE = new CertHostnameVerifier();

  /** Returns all subject alt names of type IP address (7) or DNS (2). */
  public static List<String> getHostnames(X509Certificate certificate) {
    // IP entries come first in the result, then DNS entries.
    List<String> ipNames = getSubjectAltNamesOfType(certificate, 7);
    List<String> dnsNames = getSubjectAltNamesOfType(certificate, 2);
    ArrayList<String> hostnames = new ArrayList<>(ipNames.size() + dnsNames.size());
    hostnames.addAll(ipNames);
    hostnames.addAll(dnsNames);
    return hostnames;
  }

  /**
   * Returns a list containing all subject alt names of {@code certificate} of {@code type}.
   *
   * @see #getHostnames(X509Certificate)
   */
  public static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
    try {
      Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }

      ArrayList<String> result = new ArrayList<>();
      for (List<?> subjectAltName : subjectAltNames) {
        // Entries that are null or have fewer than two elements are skipped rather than failing
        // the whole lookup.
        if (subjectAltName != null && subjectAltName.size() >= 2) {
          Integer altNameType = (Integer) subjectAltName.get(0);
          if (altNameType != null && altNameType == type) {
            String hostname = (String) subjectAltName.get(1);
            if (hostname != null) {
              result.add(hostname);
            }
          }
        }
      }
      return result;
    } catch (CertificateParsingException ignore) {
      // An extension that cannot be parsed yields no names, so hostname checks then fail instead
      // of throwing.
      return Collections.emptyList();
    }
  }

  public boolean verifyHostname(String hostname, X509Certificate certificate) {
    // When the hostname matches this pattern, only IP entries are compared and DNS entries are
    // never tried.
    if (okhttp3.internal.Util.verifyAsIpAddress(hostname)) {
      for (String altName : getSubjectAltNamesOfType(certificate, 7)) {
        if (hostname.equalsIgnoreCase(altName)) {
          return true;
        }
      }
      return false;
    }

    // The US locale keeps lowercasing independent of the device locale; the Turkish dotless i is
    // one case it avoids.
    hostname = hostname.toLowerCase(Locale.US);

    for (String altName : getSubjectAltNamesOfType(certificate, 2)) {
      if (verifyAltName(altName, hostname)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns true if {@code altName} matches {@code hostname}.
   *
   * <p>A wildcard is only accepted as the whole leftmost label ({@code *.example}) and matches a
   * single label of the hostname.
   */
  private static boolean verifyAltName(String altName, String hostname) {
    // One trailing dot is allowed, but two are not. Empty names and names with a leading dot never
    // match.
    if (hostname == null || hostname.length() == 0 || hostname.startsWith(".") || hostname.endsWith("..")) {
      // Invalid host name
      return false;
    }

    if (altName == null || altName.length() == 0 || altName.startsWith(".") || altName.endsWith("..")) {
      // Invalid domain name
      return false;
    }

    // After this step, "a.example" and "a.example." both compare as "a.example.".
    if (!hostname.endsWith(".")) {
      // Treat the name as absolute so both sides compare alike.
      hostname += ".";
    }

    if (!altName.endsWith(".")) {
      // Treat the name as absolute so both sides compare alike.
      altName += ".";
    }

    altName = altName.toLowerCase(Locale.US);

    if (!altName.contains("*")) {
      // Not a wildcard, so try to match directly
      return hostname.equals(altName);
    }

    // For example, "*.example." passes these checks, while "a*.example." and "*.*.example." are
    // rejected.
    if (
        // Must start with *.
        !altName.startsWith("*.")
        // Only a single asterisk is allowed.
        || altName.indexOf('*', 1) != -1
        // The hostname must be at least as long as the pattern.
        || hostname.length() < altName.length()
        // Pattern must not be only *.
        || "*.".equals(altName)
    ) {
      return false;
    }

    // For "*.example." the required suffix is ".example.".
    String end = altName.substring(1);

    if (!hostname.endsWith(end)) {
      // Doesn't match
      return false;
    }

    // This is at least 1, since the hostname is no shorter than the pattern.
    int endStartIndex = hostname.length() - end.length();

    // With the suffix ".example.", "a.b.example." gives index 3 and has a dot at 1, so it is
    // rejected. "a.example." gives index 1 and has no dot before it, so it is accepted.
    if (endStartIndex > 0
        && hostname.lastIndexOf('.', endStartIndex - 1) != -1
       ) {
      return false; // the wildcard would cover more than one label
    }

    return true;
  }

  @Override public boolean verify(String hostname, SSLSession session) {
    try {
      Certificate[] certificates = session.getPeerCertificates();
      // Only the first peer certificate is checked. SSLPeerUnverifiedException is an SSLException,
      // so an unverified peer yields false.
      return verifyHostname(hostname, (X509Certificate) certificates[0]);
    } catch (SSLException e) {
      return false;
    }
  }
}
