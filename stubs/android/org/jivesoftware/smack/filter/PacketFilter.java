// Stand-in for the Smack XMPP client library, written for this app (own code, not Smack's):
// only the classes and members the app calls, over plain TCP (RFC 6120) without TLS.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Chooses the packets a PacketListener gets. */
public interface PacketFilter {

    boolean accept(Packet packet);
}
