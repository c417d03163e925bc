// Stand-in for the Smack XMPP client library, written for this app (own code, not Smack's):
// only the classes and members the app calls, over plain TCP (RFC 6120) without TLS.
package org.jivesoftware.smack;

/**
 * Where to connect. As the app uses it (two-argument constructor), the host it dials is also the
 * XMPP domain (service name) the stream is opened to. There is no TLS here: the security mode,
 * the self-signed flag and the reconnection flag are only kept.
 */
public class ConnectionConfiguration {

    /** TLS policy. Only the value the app sets; it is stored, and TLS is never started. */
    public enum SecurityMode {
        enabled
    }

    private final String host;
    private final int port;
    private SecurityMode securityMode = SecurityMode.enabled;
    private boolean reconnectionAllowed;
    private boolean selfSignedCertificateEnabled;

    public ConnectionConfiguration(String host, int port) {
        this.host = host;
        this.port = port;
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    /** The XMPP domain: the host, as with the two-argument constructor. */
    String getServiceName() {
        return host;
    }

    public void setReconnectionAllowed(boolean allowed) {
        reconnectionAllowed = allowed;
    }

    public void setSecurityMode(SecurityMode mode) {
        securityMode = mode;
    }

    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    public void setSelfSignedCertificateEnabled(boolean enabled) {
        selfSignedCertificateEnabled = enabled;
    }

    /** No TLS, so no trust store: null. */
    public String getKeystorePath() {
        return null;
    }

    /** No TLS, so no trust store: null. */
    public String getKeystoreType() {
        return null;
    }
}
