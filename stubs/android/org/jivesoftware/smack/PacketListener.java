// Stand-in for the Smack XMPP client library, written for this app (own code, not Smack's):
// only the classes and members the app calls, over plain TCP (RFC 6120) without TLS.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

/** Receives the incoming packets its filter accepts, on the connection's reader thread. */
public interface PacketListener {

    void processPacket(Packet packet);
}
