// Stand-in for the Smack XMPP client library, written for this app (own code, not Smack's):
// only the classes and members the app calls, over plain TCP (RFC 6120) without TLS.
package org.jivesoftware.smack.packet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@code <message>}: type, subject and body elements, and any number of extra attributes of
 * the {@code <message>} element itself (the app's chat format: subject, fileurl, receipt, ...).
 * setAttribute values are written as XML attributes (String.valueOf); every attribute of a
 * received message other than to, from, id, type and xmlns is readable with getAttribute.
 */
public class Message extends Packet {

    public enum Type {
        normal, chat, groupchat, headline, error
    }

    private Type type = Type.normal;
    private String subject;
    private String body;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public Message() {
    }

    public Message(String to, Type type) {
        setTo(to);
        setType(type);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.normal : type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Removes the body written in the given language (null: the message's own language) and
     * says whether there was one. A message here has at most one body, in its own language.
     */
    public boolean removeBody(String language) {
        String own = getLanguage();
        if (body == null || (language != null && !language.equals(own))) {
            return false;
        }
        body = null;
        return true;
    }

    /** The message's xml:lang, or null. */
    public String getLanguage() {
        Object lang = attributes.get("xml:lang");
        return lang == null ? null : lang.toString();
    }

    /** Sets (or, with null, removes) an extra attribute of the {@code <message>} element. */
    public void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    /** An extra attribute: what was set, or the String value received; null when absent. */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder();
        openTag(xml, "message");
        if (type != Type.normal) {
            attribute(xml, "type", type.name());
        }
        for (Map.Entry<String, Object> a : attributes.entrySet()) {
            if (!isReserved(a.getKey())) {
                attribute(xml, a.getKey(), a.getValue());
            }
        }
        if (subject == null && body == null) {
            return xml.append("/>").toString();
        }
        xml.append('>');
        element(xml, "subject", subject);
        element(xml, "body", body);
        return xml.append("</message>").toString();
    }

    /** Attribute names the element already has, or that aren't plain attributes. */
    static boolean isReserved(String name) {
        return name.equals("to") || name.equals("from") || name.equals("id") || name.equals("type")
                || name.equals("xmlns") || name.startsWith("xmlns:");
    }
}
