// Stand-in for the Smack XMPP client library, written for this app (own code, not Smack's):
// only the classes and members the app calls, over plain TCP (RFC 6120) without TLS.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/** Accepts messages of one type. */
public class MessageTypeFilter implements PacketFilter {

    private final Message.Type type;

    public MessageTypeFilter(Message.Type type) {
        this.type = type;
    }

    @Override
    public boolean accept(Packet packet) {
        return packet instanceof Message && ((Message) packet).getType() == type;
    }
}
