// Stand-in for the Smack XMPP client library, written for this app (own code, not Smack's):
// only the classes and members the app calls, over plain TCP (RFC 6120) without TLS.
package org.jivesoftware.smack;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * A client connection over plain TCP (RFC 6120, no TLS): connect() opens the stream, login()
 * authenticates with SASL PLAIN, binds a resource (the server picks it) and opens a session.
 *
 * One reader thread per connection parses the incoming stream from connect() on: it hands the
 * server's answers to connect()/login(), answers the server's own iq requests, and calls the
 * packet listeners with every received {@code <message>} their filter accepts (received
 * presence is not passed on: the app listens to messages only). When the server or the network
 * ends the connection the ConnectionListeners get connectionClosedOnError; after disconnect()
 * they get connectionClosed. There is no automatic reconnection: connect() and login() can be
 * called again on the same object, and listeners stay registered.
 *
 * The app locks this object itself (synchronized (connection)); this class never does, so
 * that a listener running on the reader thread can't deadlock with the app.
 */
public class XMPPConnection {

    /** When true, every stanza sent and received is printed to System.out (the auth element hidden). */
    public static boolean DEBUG_ENABLED = false;

    private static final int TIMEOUT_MS = 10000;
    private static final AtomicLong IQ_IDS = new AtomicLong();

    private final ConnectionConfiguration config;
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<ListenerEntry> packetListeners = new CopyOnWriteArrayList<>();
    private volatile Session session;
    private volatile String user;

    public XMPPConnection(ConnectionConfiguration config) {
        this.config = config;
    }

    /** The host dialled (also the XMPP domain). */
    public String getHost() {
        return config.getHost();
    }

    /** Always false: this stand-in has no TLS. */
    public boolean isUsingTLS() {
        return false;
    }

    public boolean isConnected() {
        Session s = session;
        return s != null && s.connected;
    }

    /** The full JID the server bound after login(), or null when not logged in. */
    public String getUser() {
        return user;
    }

    /** Opens the TCP connection and the XML stream; nothing happens when already connected. */
    public void connect() throws XMPPException {
        if (isConnected()) {
            return;
        }
        Session s;
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), TIMEOUT_MS);
            socket.setKeepAlive(true);
            s = new Session(socket);
        } catch (IOException e) {
            throw new XMPPException("Can't connect to " + config.getHost() + ":" + config.getPort() + ": " + e, e);
        }
        user = null;
        session = s;
        try {
            s.sendStreamHeader();
            s.reader.start();
            s.features = s.await("features", null);
            Element tls = s.features.child("starttls");
            if (tls != null && tls.child("required") != null) {
                throw new XMPPException("The server requires TLS, which this client doesn't do");
            }
        } catch (XMPPException e) {
            s.ended(e);
            throw e;
        }
        synchronized (s) {
            if (s.finished) {
                throw new XMPPException("Connection closed: " + s.endCause, s.endCause);
            }
            s.connected = true;
        }
    }

    /** SASL PLAIN with the user name (local part) and password, resource binding, session. */
    public void login(String username, String password) throws XMPPException {
        Session s = session;
        if (s == null || !s.connected) {
            throw new XMPPException("Not connected to the server");
        }
        if (user != null) {
            throw new XMPPException("Already logged in as " + user);
        }
        boolean plain = false;
        Element mechanisms = s.features.child("mechanisms");
        if (mechanisms != null) {
            for (Element m : mechanisms.children) {
                plain |= "PLAIN".equals(m.text.toString().trim());
            }
        }
        if (!plain) {
            throw new XMPPException("The server doesn't offer SASL PLAIN");
        }
        String token = Base64.getEncoder().encodeToString(
                ("\0" + username + "\0" + password).getBytes(StandardCharsets.UTF_8));
        s.sendOrFail("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"PLAIN\">" + token + "</auth>", true);
        Element answer = s.await("success", "failure");
        if (answer.name.equals("failure")) {
            String condition = answer.children.isEmpty() ? "failure" : answer.children.get(0).name;
            throw new XMPPException("SASL authentication failed: " + condition);
        }
        // The stream restarts after SASL (the reader thread expects the new header).
        s.sendStreamHeader();
        s.features = s.await("features", null);
        if (s.features.child("bind") == null) {
            throw new XMPPException("The server offers no resource binding");
        }
        Element bound = s.iq("<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/>");
        Element jid = bound.child("bind") == null ? null : bound.child("bind").child("jid");
        if (jid == null) {
            throw new XMPPException("The server bound no resource");
        }
        if (s.features.child("session") != null) {
            s.iq("<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>");
        }
        user = jid.text.toString().trim();
    }

    /** Writes the packet to the stream; when not connected the packet is dropped. */
    public void sendPacket(Packet packet) {
        Session s = session;
        if (s == null || !s.connected) {
            debug("not connected, not sent", packet.toXML());
            return;
        }
        try {
            s.send(packet.toXML(), false);
        } catch (IOException e) {
            s.ended(e);
        }
    }

    /** Calls the listener with each received message the filter (null: any) accepts. */
    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        if (listener != null) {
            packetListeners.add(new ListenerEntry(listener, filter));
        }
    }

    public void removePacketListener(PacketListener listener) {
        packetListeners.removeIf(e -> e.listener == listener);
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Closes the stream and the socket; the ConnectionListeners get connectionClosed. */
    public void disconnect() {
        Session s = session;
        if (s == null || !s.close()) {
            return;
        }
        user = null;
        for (ConnectionListener l : connectionListeners) {
            l.connectionClosed();
        }
    }

    private void dispatch(Packet packet) {
        for (ListenerEntry e : packetListeners) {
            try {
                if (e.filter == null || e.filter.accept(packet)) {
                    e.listener.processPacket(packet);
                }
            } catch (RuntimeException ex) {
                System.err.println("XMPP packet listener failed: " + ex);
                ex.printStackTrace();
            }
        }
    }

    private static void debug(String direction, String xml) {
        if (DEBUG_ENABLED) {
            System.out.println("XMPP " + direction + ": " + xml);
        }
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    private static Message toMessage(Element e) {
        Message m = new Message();
        for (Map.Entry<String, String> a : e.attributes.entrySet()) {
            String name = a.getKey();
            String value = a.getValue();
            if (name.equals("to")) {
                m.setTo(value);
            } else if (name.equals("from")) {
                m.setFrom(value);
            } else if (name.equals("id")) {
                m.setPacketID(value);
            } else if (name.equals("type")) {
                Message.Type type = Message.Type.normal;
                for (Message.Type t : Message.Type.values()) {
                    if (t.name().equals(value)) {
                        type = t;
                    }
                }
                m.setType(type);
            } else if (!name.equals("xmlns") && !name.startsWith("xmlns:")) {
                m.setAttribute(name, value);
            }
        }
        Element subject = e.child("subject");
        if (subject != null) {
            m.setSubject(subject.text.toString());
        }
        Element body = e.child("body");
        if (body != null) {
            m.setBody(body.text.toString());
        }
        return m;
    }

    private static final class ListenerEntry {
        final PacketListener listener;
        final PacketFilter filter;

        ListenerEntry(PacketListener listener, PacketFilter filter) {
            this.listener = listener;
            this.filter = filter;
        }
    }

    /** One TCP connection with its stream, writer and reader thread. */
    private final class Session implements Runnable {
        final Socket socket;
        final Writer out;
        final XmlIn in;
        final Thread reader;
        final BlockingQueue<Element> replies = new LinkedBlockingQueue<>();
        final Object writeLock = new Object();
        volatile boolean connected;
        volatile Element features;
        private boolean closing;
        private boolean finished;
        private Exception endCause;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            in = new XmlIn(socket.getInputStream());
            reader = new Thread(this, "XMPP reader " + config.getHost() + ":" + config.getPort());
            reader.setDaemon(true);
        }

        void sendStreamHeader() throws XMPPException {
            sendOrFail("<?xml version=\"1.0\"?><stream:stream xmlns=\"jabber:client\""
                    + " xmlns:stream=\"http://etherx.jabber.org/streams\" to=\""
                    + escape(config.getServiceName()) + "\" version=\"1.0\">", false);
        }

        /** send() for connect and login: a write error ends the connection and is thrown. */
        void sendOrFail(String xml, boolean hidden) throws XMPPException {
            try {
                send(xml, hidden);
            } catch (IOException e) {
                ended(e);
                throw new XMPPException("Connection lost: " + e, e);
            }
        }

        void send(String xml, boolean hidden) throws IOException {
            debug("sent", hidden ? "(authentication, not shown)" : xml);
            synchronized (writeLock) {
                out.write(xml);
                out.flush();
            }
        }

        /** Sends an iq of type set with the given child and waits for its result. */
        Element iq(String child) throws XMPPException {
            String id = "iq-" + IQ_IDS.incrementAndGet();
            sendOrFail("<iq type=\"set\" id=\"" + id + "\">" + child + "</iq>", false);
            Element answer = await("iq", id);
            if (!"result".equals(answer.attributes.get("type"))) {
                Element error = answer.child("error");
                String condition = error == null || error.children.isEmpty() ? "error" : error.children.get(0).name;
                throw new XMPPException("The server refused " + child + ": " + condition);
            }
            return answer;
        }

        /** Waits for the server's next element of that name (or, for "iq", with that id). */
        Element await(String name, String other) throws XMPPException {
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            while (true) {
                Element e;
                try {
                    e = replies.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new XMPPException("Interrupted while waiting for the server", ex);
                }
                if (e == null) {
                    throw new XMPPException("No answer from the server (" + name + ")");
                }
                if (e.name.equals("#closed")) {
                    replies.add(e);
                    throw new XMPPException("Connection closed: " + endCause, endCause);
                }
                if (name.equals("iq") ? e.name.equals("iq") && other.equals(e.attributes.get("id"))
                        : e.name.equals(name) || e.name.equals(other)) {
                    return e;
                }
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    in.readStreamHeader();
                    boolean restart = false;
                    Element e;
                    while (!restart && (e = in.readTopLevel()) != null) {
                        debug("received", in.lastText());
                        switch (e.name) {
                            case "features":
                            case "failure":
                                replies.add(e);
                                break;
                            case "success":
                                replies.add(e);
                                restart = true;
                                break;
                            case "error":
                                throw new XMPPException("Stream error: "
                                        + (e.children.isEmpty() ? "?" : e.children.get(0).name));
                            case "message":
                                dispatch(toMessage(e));
                                break;
                            case "iq":
                                handleIq(e);
                                break;
                            default:
                                // presence and anything else: not used by the app
                        }
                    }
                    if (!restart) {
                        throw new XMPPException("The server closed the stream");
                    }
                }
            } catch (Exception e) {
                ended(e);
            } catch (Error e) {
                ended(new XMPPException("Reader failed: " + e, e));
                throw e;
            }
        }

        /** Results go to whoever waits; the server's own requests get an answer. */
        private void handleIq(Element e) throws IOException {
            String type = e.attributes.get("type");
            if ("result".equals(type) || "error".equals(type)) {
                replies.add(e);
                return;
            }
            String id = e.attributes.get("id");
            String from = e.attributes.get("from");
            StringBuilder answer = new StringBuilder("<iq id=\"").append(escape(id == null ? "" : id)).append('"');
            if (from != null) {
                answer.append(" to=\"").append(escape(from)).append('"');
            }
            Element child = e.children.isEmpty() ? null : e.children.get(0);
            boolean known = child != null && (child.name.equals("ping")
                    || (child.name.equals("query") && "jabber:iq:roster".equals(child.attributes.get("xmlns"))));
            if (known) {
                answer.append(" type=\"result\"/>");
            } else {
                answer.append(" type=\"error\"><error type=\"cancel\"><service-unavailable"
                        + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
            }
            send(answer.toString(), false);
        }

        /** Closes the stream ourselves; false when it was already closed. */
        boolean close() {
            synchronized (this) {
                if (closing || finished) {
                    return false;
                }
                closing = true;
                connected = false;
            }
            try {
                send("</stream:stream>", false);
                socket.shutdownOutput();
            } catch (IOException ignored) {
                // closing anyway
            }
            if (Thread.currentThread() != reader && reader.isAlive()) {
                try {
                    reader.join(1000); // the server answers with its own closing tag
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            ended(null);
            return true;
        }

        /** The end of this connection, whatever the cause; listeners hear of unexpected ends. */
        void ended(Exception cause) {
            boolean unexpected;
            synchronized (this) {
                if (finished) {
                    return;
                }
                finished = true;
                endCause = cause;
                unexpected = connected && !closing;
                closing = true;
                connected = false;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // gone already
            }
            replies.add(new Element("#closed"));
            if (session == this) {
                user = null;
            }
            if (unexpected) {
                debug("connection lost", String.valueOf(cause));
                for (ConnectionListener l : connectionListeners) {
                    l.connectionClosedOnError(cause);
                }
            }
        }
    }

    /** An element read from the stream: local name, attributes, child elements, text. */
    private static final class Element {
        final String name;
        final Map<String, String> attributes = new LinkedHashMap<>();
        final List<Element> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();
        boolean empty;

        Element(String name) {
            this.name = name;
        }

        Element child(String localName) {
            for (Element c : children) {
                if (c.name.equals(localName)) {
                    return c;
                }
            }
            return null;
        }
    }

    /**
     * A small reader of the XML an XMPP server sends: stream headers, elements, attributes,
     * text with the predefined and numeric entities, CDATA; comments, declarations and
     * processing instructions are skipped. Element names lose their prefix.
     */
    private static final class XmlIn {
        private static final Element END_TAG = new Element("/");

        private final Reader in;
        private int ahead = -1;
        private final StringBuilder last = new StringBuilder();

        XmlIn(InputStream stream) {
            in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        }

        /** The text of the last element read (kept only when DEBUG_ENABLED). */
        String lastText() {
            return last.toString();
        }

        /** Reads up to and including the {@code <stream:stream ...>} start tag. */
        void readStreamHeader() throws IOException {
            while (true) {
                skipText();
                read();
                Element e = markup();
                if (e == END_TAG || (e != null && !e.name.equals("stream"))) {
                    throw new IOException("Expected a stream header");
                }
                if (e != null) {
                    return;
                }
            }
        }

        /** The next complete child of the stream, or null at {@code </stream:stream>}. */
        Element readTopLevel() throws IOException {
            while (true) {
                skipText();
                last.setLength(0);
                read();
                if (DEBUG_ENABLED) {
                    last.append('<');
                }
                Element e = markup();
                if (e == END_TAG) {
                    return null;
                }
                if (e != null) {
                    if (!e.empty) {
                        content(e);
                    }
                    return e;
                }
            }
        }

        /**
         * Reads the markup after a '<': a start tag (its element, without content), END_TAG for
         * an end tag, or null for a skipped comment, declaration or processing instruction.
         */
        private Element markup() throws IOException {
            int c = read();
            if (c == '/') {
                while (read() != '>') {
                    // the end tag's name: elements are well nested, so it isn't checked
                }
                return END_TAG;
            }
            if (c == '?') {
                skipPast("?>");
                return null;
            }
            if (c == '!') {
                skipPast(peek() == '-' ? "-->" : ">");
                return null;
            }
            StringBuilder name = new StringBuilder().append((char) c);
            while (!isSpace(peek()) && peek() != '>' && peek() != '/') {
                name.append((char) read());
            }
            String qname = name.toString();
            Element e = new Element(qname.substring(qname.indexOf(':') + 1));
            while (true) {
                skipSpace();
                c = read();
                if (c == '>') {
                    return e;
                }
                if (c == '/') {
                    expect('>');
                    e.empty = true;
                    return e;
                }
                StringBuilder attr = new StringBuilder().append((char) c);
                while (peek() != '=' && !isSpace(peek())) {
                    attr.append((char) read());
                }
                skipSpace();
                expect('=');
                skipSpace();
                int quote = read();
                if (quote != '"' && quote != '\'') {
                    throw new IOException("Bad value of attribute " + attr);
                }
                StringBuilder value = new StringBuilder();
                while ((c = read()) != quote) {
                    if (c == '&') {
                        entity(value);
                    } else {
                        value.append((char) c);
                    }
                }
                e.attributes.put(attr.toString(), value.toString());
            }
        }

        /** Reads the text and children of an element up to its end tag. */
        private void content(Element e) throws IOException {
            while (true) {
                int c = read();
                if (c == '&') {
                    entity(e.text);
                } else if (c != '<') {
                    e.text.append((char) c);
                } else if (peek() == '!') {
                    read();
                    if (peek() == '[') {
                        skipPast("[CDATA[");
                        cdata(e.text);
                    } else {
                        skipPast(peek() == '-' ? "-->" : ">");
                    }
                } else {
                    Element child = markup();
                    if (child == END_TAG) {
                        return;
                    }
                    if (child != null) {
                        if (!child.empty) {
                            content(child);
                        }
                        e.children.add(child);
                    }
                }
            }
        }

        /** Appends the text of a CDATA section up to its "]]>". */
        private void cdata(StringBuilder text) throws IOException {
            int start = text.length();
            while (true) {
                text.append((char) read());
                int n = text.length();
                if (n - start >= 3 && text.charAt(n - 1) == '>' && text.charAt(n - 2) == ']' && text.charAt(n - 3) == ']') {
                    text.setLength(n - 3);
                    return;
                }
            }
        }

        /** After '&': decodes the reference up to ';'. */
        private void entity(StringBuilder to) throws IOException {
            StringBuilder ref = new StringBuilder();
            int c;
            while ((c = read()) != ';') {
                ref.append((char) c);
                if (ref.length() > 10) {
                    throw new IOException("Bad entity &" + ref);
                }
            }
            String r = ref.toString();
            switch (r) {
                case "lt": to.append('<'); return;
                case "gt": to.append('>'); return;
                case "amp": to.append('&'); return;
                case "quot": to.append('"'); return;
                case "apos": to.append('\''); return;
                default:
            }
            try {
                if (r.startsWith("#x")) {
                    to.appendCodePoint(Integer.parseInt(r.substring(2), 16));
                    return;
                }
                if (r.startsWith("#")) {
                    to.appendCodePoint(Integer.parseInt(r.substring(1)));
                    return;
                }
            } catch (IllegalArgumentException ignored) {
                // reported below
            }
            throw new IOException("Unknown entity &" + r + ";");
        }

        private void skipText() throws IOException {
            while (peek() != '<') {
                read();
            }
        }

        private void skipSpace() throws IOException {
            while (isSpace(peek())) {
                read();
            }
        }

        private void skipPast(String end) throws IOException {
            int matched = 0;
            while (matched < end.length()) {
                int c = read();
                matched = c == end.charAt(matched) ? matched + 1 : (c == end.charAt(0) ? 1 : 0);
            }
        }

        private void expect(int wanted) throws IOException {
            int c = read();
            if (c != wanted) {
                throw new IOException("Expected '" + (char) wanted + "', got '" + (char) c + "'");
            }
        }

        private int peek() throws IOException {
            if (ahead < 0) {
                ahead = in.read();
                if (ahead < 0) {
                    throw new EOFException("The connection ended");
                }
                if (DEBUG_ENABLED) {
                    last.append((char) ahead);
                }
            }
            return ahead;
        }

        private int read() throws IOException {
            int c = peek();
            ahead = -1;
            return c;
        }

        private static boolean isSpace(int c) {
            return c == ' ' || c == '\t' || c == '\r' || c == '\n';
        }
    }
}
