// Stand-in for the Smack XMPP client library, written for this app (own code, not Smack's):
// only the classes and members the app calls, over plain TCP (RFC 6120) without TLS.
package org.jivesoftware.smack.packet;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/** A stanza: to, from, id, and its XML form. */
public abstract class Packet {

    // Ids must stay unique across runs (the app stores them as message ids): a random prefix per
    // process and a counter.
    private static final String ID_PREFIX = randomPrefix();
    private static final AtomicLong ID_COUNTER = new AtomicLong();

    private String packetID;
    private String to;
    private String from;

    /** The stanza id; a new unique one is made the first time it is asked for and none was set. */
    public String getPacketID() {
        if (packetID == null) {
            packetID = ID_PREFIX + "-" + ID_COUNTER.incrementAndGet();
        }
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /** The stanza as XML, as it is written to the stream. */
    public abstract String toXML();

    /** Appends the opening of the element with id, to and from: {@code <name id=".." to=".." from=".."}. */
    void openTag(StringBuilder xml, String name) {
        xml.append('<').append(name);
        attribute(xml, "id", getPacketID());
        attribute(xml, "to", to);
        attribute(xml, "from", from);
    }

    /** Appends {@code  name="value"} with the value escaped; nothing when the value is null. */
    static void attribute(StringBuilder xml, String name, Object value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"");
            escape(xml, String.valueOf(value), true);
            xml.append('"');
        }
    }

    /** Appends {@code <name>text</name>} with the text escaped; nothing when the text is null. */
    static void element(StringBuilder xml, String name, String text) {
        if (text != null) {
            xml.append('<').append(name).append('>');
            escape(xml, text, false);
            xml.append("</").append(name).append('>');
        }
    }

    /**
     * Escapes markup characters; in attribute values also quotes and line breaks and tabs (which a
     * parser would otherwise turn into spaces). Characters XML 1.0 forbids are left out.
     */
    static void escape(StringBuilder xml, String s, boolean inAttribute) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': xml.append("&amp;"); break;
                case '<': xml.append("&lt;"); break;
                case '>': xml.append("&gt;"); break;
                case '"': xml.append(inAttribute ? "&quot;" : "\""); break;
                case '\'': xml.append(inAttribute ? "&apos;" : "'"); break;
                case '\n': xml.append(inAttribute ? "&#10;" : "\n"); break;
                case '\r': xml.append("&#13;"); break;
                case '\t': xml.append(inAttribute ? "&#9;" : "\t"); break;
                default:
                    if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
                        xml.append(c);
                    }
            }
        }
    }

    private static String randomPrefix() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            s.append(chars.charAt(random.nextInt(chars.length())));
        }
        return s.toString();
    }
}
