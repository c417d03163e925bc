// Stand-in for the Smack XMPP client library, written for this app (own code, not Smack's):
// only the classes and members the app calls, over plain TCP (RFC 6120) without TLS.
package org.jivesoftware.smack.util;

/** JID helpers. */
public class StringUtils {

    private StringUtils() {
    }

    /** "user@domain/resource" gives "user@domain"; a JID without resource comes back as it is. */
    public static String parseBareAddress(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }
}
