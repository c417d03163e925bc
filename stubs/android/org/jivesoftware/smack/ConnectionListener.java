// Stand-in for the Smack XMPP client library, written for this app (own code, not Smack's):
// only the classes and members the app calls, over plain TCP (RFC 6120) without TLS.
package org.jivesoftware.smack;

/**
 * Told when a connection ends: connectionClosed after disconnect(), connectionClosedOnError when
 * the server or the network ends it. This stand-in never reconnects by itself, so the three
 * reconnection methods (which the app implements) are never called.
 */
public interface ConnectionListener {

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectingIn(int seconds);

    void reconnectionFailed(Exception e);

    void reconnectionSuccessful();
}
