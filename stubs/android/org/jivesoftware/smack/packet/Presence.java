// Stand-in for the Smack XMPP client library, written for this app (own code, not Smack's):
// only the classes and members the app calls, over plain TCP (RFC 6120) without TLS.
package org.jivesoftware.smack.packet;

/** An outgoing {@code <presence>}: available (written without a type attribute) or unavailable. */
public class Presence extends Packet {

    public enum Type {
        available, unavailable
    }

    private final Type type;

    public Presence(Type type) {
        this.type = type == null ? Type.available : type;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder();
        openTag(xml, "presence");
        if (type != Type.available) {
            attribute(xml, "type", type.name());
        }
        return xml.append("/>").toString();
    }
}
