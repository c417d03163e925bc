// Stand-in for the Smack XMPP client library, written for this app (own code, not Smack's):
// only the classes and members the app calls, over plain TCP (RFC 6120) without TLS.
package org.jivesoftware.smack;

/** A failed connect or login: no connection, stream error, refused authentication, no answer. */
public class XMPPException extends Exception {

    private static final long serialVersionUID = 1L;

    public XMPPException(String message) {
        super(message);
    }

    public XMPPException(String message, Throwable cause) {
        super(message, cause);
    }
}
