/*
 * Drives the Chat applet end to end against a ChatServer started on a free port before each test,
 * with each Host acting as the browser that supplies the applet's stub, context and parameters.
 * Input reaches the applet only as synthetic mouse and key events dispatched on the event dispatch
 * thread. Results are read back from its fields, its log text and its user list. The applet talks
 * to the server on threads of its own, so most checks poll through waitFor, and a login must be
 * followed by loggedIn before the next action. serverReplies swaps in an HttpServer of its own
 * that plays scripted replies for each code base path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Hosts Chat as a browser does: a Frame, shown, holding the applet before init().
public class ChatTest {

    ChatServer server;
    String base;
    /**
     * Every Host adds itself here, including those made inside a test, so stopAll can stop and
     * dispose each one.
     */
    Vector<Host> hosts = new Vector<Host>();

    /**
     * Document base and code base are the same URL; most context calls are no-ops or return null,
     * and only the targeted showDocument is recorded, in shown.
     */
    class Host implements AppletStub, AppletContext {
        Chat chat = new Chat();
        Frame frame = new Frame();
        URL codeBase;
        Hashtable<String, String> params = new Hashtable<String, String>();
        String shown = "";

        /**
         * Parameters come as alternating name and value, so ("bgcolor", "#336699") becomes one
         * entry; an odd count throws at params[i + 1].
         */
        Host(String codeBase, String... params) throws Exception {
            this.codeBase = new URL(codeBase);
            for(int i = 0; i < params.length; i += 2)
                this.params.put(params[i], params[i + 1]);
            // Registered before init(), so a host whose start throws partway is still torn down in
            // stopAll.
            hosts.add(this);
            // The stub must be set before init(), because Applet.getParameter and getCodeBase go
            // through it.
            chat.setStub(this);
            frame.add(chat);
            frame.setSize(600, 400);
            frame.setVisible(true);
            chat.init();
            chat.start();
            // Lays out what init() added, so buttons get a size and paint; click waits on that.
            frame.validate();
        }

        String log() { return chat.logArea.getText(); }
        /**
         * User list items carry a leading space, so "alice" is matched as " alice".
         */
        boolean lists(String name) { return Arrays.asList(chat.userList.getItems()).contains(" ".concat(name)); }

        public boolean isActive() { return true; }
        public URL getDocumentBase() { return codeBase; }
        public URL getCodeBase() { return codeBase; }
        public String getParameter(String name) { return params.get(name); }
        public AppletContext getAppletContext() { return this; }
        public void appletResize(int width, int height) { }
        public AudioClip getAudioClip(URL url) { return null; }
        public Image getImage(URL url) { return null; }
        public Applet getApplet(String name) { return null; }
        public Enumeration<Applet> getApplets() { return null; }
        public void showDocument(URL url) { }
        /**
         * Records the URL, a space and the target, such as _blank, which aboutBoxAndLink compares.
         */
        public void showDocument(URL url, String target) { shown = url + " " + target; }
        public void showStatus(String status) { }
        public void setStream(String key, InputStream stream) { }
        public InputStream getStream(String key) { return null; }
        public Iterator<String> getStreamKeys() { return null; }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = ChatServer.start(0);
        base = "http://127.0.0.1:" + server.server.getAddress().getPort() + "/";
    }

    @After
    public void stopAll() {
        // Each chat stops before the frames are disposed; ownerFrame is disposed too, so no dialog
        // window outlives the test.
        for(Host host : hosts) {
            host.chat.stop();
            host.chat.ownerFrame.dispose();
            host.frame.dispose();
        }
        // Stopped last, so a chat's stop(), which logs its user out in logoutByButtonAndStop,
        // still has a server to reach.
        server.stop();
    }

    /**
     * Checks first and sleeps 100 ms between checks, so a condition already true costs nothing;
     * the 151st failing check (i = 150) fails the test, about 15 seconds in.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for(int i = 0; !condition.getAsBoolean(); ++i) {
            assertTrue("timed out", i < 150);
            Thread.sleep(100);
        }
    }

    // On the event dispatch thread, as AWT delivers input.
    static void dispatch(AWTEvent event) throws Exception {
        // invokeAndWait returns only after the event is handled, so an assertion right after it
        // sees the effect, as aboutBoxAndLink relies on.
        EventQueue.invokeAndWait(() -> ((Component) event.getSource()).dispatchEvent(event));
    }

    static void mouse(Component c, int id, int x, int y, int buttons) throws Exception {
        // One click count and no popup trigger; buttons is passed as the event's modifiers.
        dispatch(new MouseEvent(c, id, System.currentTimeMillis(), buttons, x, y, 1, false));
    }

    static void key(Component c, int code) throws Exception {
        // Only KEY_PRESSED is sent, with no key char, so the applet must act on the key code
        // alone.
        dispatch(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    // A left click, once the button has painted the size it acts within.
    static void click(ImageButton button) throws Exception {
        // Both press and release land at (2, 2), inside any button that has painted a width above
        // zero.
        waitFor(() -> button.lastWidth > 0);
        mouse(button, MouseEvent.MOUSE_PRESSED, 2, 2, InputEvent.BUTTON1_MASK);
        mouse(button, MouseEvent.MOUSE_RELEASED, 2, 2, InputEvent.BUTTON1_MASK);
    }

    // Through the login dialog: the Login button, the two fields and OK.
    static void login(Host host, String name, String password) throws Exception {
        // Login is clicked only while the dialog isn't showing, so a dialog already open but not
        // yet active is just waited for; 100 tries at 100 ms give about 10 seconds.
        for(int i = 0; !host.chat.loginDialog.isActive(); ++i) {
            assertTrue("login dialog not active", i < 100);
            if(!host.chat.loginDialog.isShowing())
                click(host.chat.loginButton);
            Thread.sleep(100);
        }
        // The fields are filled directly, without key events; only the OK button is clicked.
        host.chat.loginPanel.nameField.setText(name);
        host.chat.loginPanel.passwordField.setText(password);
        click(host.chat.loginPanel.button);
    }

    // Until the login thread is done: a dialog deactivated while that thread disposes it hangs AWT.
    static void loggedIn(Host host, String name) throws Exception {
        // Passing "" waits for a logout to finish the same way.
        waitFor(() -> host.chat.nick.equals(name) && !host.chat.loginPanel.running);
    }

    @Test
    public void startTakesParamsAndPolls() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The debug parameter makes the applet print its traffic; printed collects it, and the
        // finally block restores System.out even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            Host host = new Host(base, "loginlabel", "Enter", "bgcolor", "#336699", "debug", "");
            waitFor(() -> host.chat.connected);
            assertEquals("Enter", host.chat.loginButton.text);
            assertEquals(new Color(0x336699), host.chat.getBackground());
            assertEquals("", host.log());
            // The stub server echoes the request id in its BEGIN line, and a first poll with an
            // empty event list ends with i0.
            assertTrue(printed.toString().contains("id=5\nmode=1\nname=\n"));
            assertTrue(printed.toString().contains("BEGIN 5\ni0\nEND"));
        }
        finally {
            System.setOut(out);
        }
    }

    @Test
    public void startRefusesFileAndReportsNoServer() throws Exception {
        // A file: code base is refused before any request is made, and the Login button stays
        // disabled.
        Host file = new Host("file:/tmp/");
        assertEquals("This chat must be loaded from a web server.\n", file.log());
        assertFalse(file.chat.loginButton.isEnabled());

        // Binding port 0 and closing the socket leaves a port that almost surely refuses
        // connections.
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        socket.close();
        Host host = new Host(closed);
        waitFor(() -> host.log().length() > 0);
        // The applet posts to chat.cgi under its code base, and names that URL in the error.
        assertEquals("Unable to connect to " + closed + "chat.cgi\n", host.log());
        assertEquals(Color.red, host.chat.logArea.getForeground());
    }

    @Test
    public void loginThroughTheDialog() throws Exception {
        Host host = new Host(base);
        login(host, "alice", "pw");
        loggedIn(host, "alice");
        assertEquals("Logout", host.chat.loginButton.text);
        assertEquals("alice", host.chat.statusView.statusText);
        assertTrue(host.lists("alice"));
        assertTrue(host.chat.inputField.isEnabled());
    }

    @Test
    public void loginRefusals() throws Exception {
        Host alice = new Host(base), other = new Host(base);
        login(alice, "alice", "pw");
        loggedIn(alice, "alice");
        // A blank name is refused at once in the dialog, with no server round trip, so no waitFor
        // is needed.
        login(other, " ", "");
        assertEquals("Please enter a name.", other.chat.loginPanel.statusLabel.getText());
        login(other, "alice", "pw");
        waitFor(() -> other.chat.loginPanel.statusLabel.getText().equals("Name is already in use."));
        click(alice.chat.loginButton);
        // After alice logs out the stub server keeps her password, so the next login as alice with
        // "other" gets c2 instead of c1.
        loggedIn(alice, "");
        login(other, "alice", "other");
        waitFor(() -> other.chat.loginPanel.statusLabel.getText().equals("Wrong password."));
        assertEquals("", other.chat.nick);
    }

    @Test
    public void sendLine() throws Exception {
        Host alice = new Host(base), other = new Host(base);
        login(alice, "alice", "pw");
        loggedIn(alice, "alice");
        // The Java literal holds one backslash, which must reach the other host unchanged.
        alice.chat.inputField.setText("back\\slash");
        key(alice.chat.inputField, KeyEvent.VK_ENTER);
        // The line arrives as the server event "d" plus "alice: back\slash"; pendingCommand
        // empties once the send is answered.
        waitFor(() -> other.log().contains("alice: back\\slash\n") && alice.chat.pendingCommand.equals(""));
    }

    @Test
    public void updatesShowJoinsAndList() throws Exception {
        Host alice = new Host(base), other = new Host(base);
        login(alice, "alice", "pw");
        loggedIn(alice, "alice");
        waitFor(() -> other.log().equals("alice has joined.\n") && other.lists("alice"));
        Host late = new Host(base);
        waitFor(() -> late.lists("alice"));
        // A new client's first poll carries no usable info number, so the stub server answers with
        // the names logged in now rather than the past events, and the late host lists alice
        // without logging her join.
        assertEquals("", late.log());
    }

    @Test
    public void logoutByButtonAndStop() throws Exception {
        Host alice = new Host(base), carol = new Host(base), other = new Host(base);
        login(alice, "alice", "pw");
        loggedIn(alice, "alice");
        login(carol, "carol", "pw");
        loggedIn(carol, "carol");
        waitFor(() -> other.lists("alice") && other.lists("carol"));
        click(alice.chat.loginButton);
        loggedIn(alice, "");
        assertEquals("Login", alice.chat.loginButton.text);
        assertFalse(alice.chat.inputField.isEnabled());
        assertFalse(alice.lists("alice"));
        waitFor(() -> other.log().endsWith("alice has left.\n") && !other.lists("alice"));
        // stop() alone logs carol out; other sees her leave as if she had clicked Logout.
        carol.chat.stop();
        waitFor(() -> other.log().endsWith("carol has left.\n") && !other.lists("carol"));
    }

    // Replies of the test's own, one list a code base path; "500" fails that request.
    @Test
    public void serverReplies() throws Exception {
        Hashtable<String, LinkedList<String>> replies = new Hashtable<String, LinkedList<String>>();
        Hashtable<String, Vector<String>> requests = new Hashtable<String, Vector<String>>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // A request path such as /topic/chat.cgi splits into "", "topic" and "chat.cgi", so
            // index 1 picks the script.
            String path = exchange.getRequestURI().getPath().split("/")[1];
            // substring(5) drops the "data=" prefix before decoding.
            String body = URLDecoder.decode(new String(ChatServer.readAll(exchange.getRequestBody())).trim().substring(5), "UTF-8");
            requests.get(path).add(body);
            // Once a script runs out, each further poll gets an empty reply with i0.
            String reply = replies.get(path).isEmpty() ? "BEGIN\ni0\nEND" : replies.get(path).removeFirst();
            if(reply.equals("500")) {
                // Length -1 sends the 500 with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            // The body's first line must be id=N; "id=12" turns BEGIN into "BEGIN 12", matching
            // the applet's request.
            byte[] bytes = reply.replace("BEGIN", body.substring(0, body.indexOf('\n')).replace("id=", "BEGIN ")).concat("\n").getBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        http.start();
        String at = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // In each script the first item is the path and the rest are replies, in the order the
        // host's requests arrive.
        String[][] scripts = {
            { "topic", "BEGIN\ngT\ni7\ny\nEND", "BEGIN\nn\nEND" },
            { "html", "<html><body>Not found</body></html>" },
            { "denied", "DENIED\nBEGIN\ni0\nEND" },
            { "closed", "BEGIN\ni0\nEND", "CLOSED\nBEGIN\ni0\nEND" },
            { "silent", "BEGIN\nEND", "BEGIN\nEND" },
            { "restored", "BEGIN\ni0\nEND", "500" },
            { "down", "BEGIN\ni0\nEND", "500" },
            { "unlist", "BEGIN\ni0\nEND", "BEGIN\naalice\nEND", "BEGIN\nu\nEND" } };
        Hashtable<String, Host> host = new Hashtable<String, Host>();
        try {
            for(String[] script : scripts) {
                replies.put(script[0], new LinkedList<String>(Arrays.asList(script).subList(1, script.length)));
                requests.put(script[0], new Vector<String>());
                host.put(script[0], new Host(at + script[0] + "/"));
            }
            Host down = host.get("down"), unlist = host.get("unlist");
            // Both must have finished their first poll before login, so the login is answered by
            // the next reply: 500 for down, aalice for unlist.
            waitFor(() -> down.chat.connected && unlist.chat.connected);
            login(down, "alice", "pw");
            waitFor(() -> down.chat.loginPanel.statusLabel.getText().equals("Cannot reach the server."));
            assertEquals("The server cannot be reached.\n", down.log());
            login(unlist, "alice", "pw");
            loggedIn(unlist, "alice");
            assertTrue(unlist.lists("alice"));
            click(unlist.chat.loginButton);
            waitFor(() -> !unlist.lists("alice") && unlist.chat.nick.equals(""));
            // topic, closed and silent stop on their own replies, and restored logs once its 500
            // is followed by the default reply.
            waitFor(() -> host.get("topic").chat.stopped && host.get("closed").chat.stopped && host.get("silent").chat.stopped && host.get("restored").log().length() > 0);
            // The second poll repeats the topic and info number from the first reply's gT and i7
            // lines, with mode=2.
            assertTrue(requests.get("topic").get(1).matches("id=\\d+\nmode=2\nname=\ntopic=T\ninfo=7\nline="));
            assertEquals("Logged out of conference /topic/.\n", host.get("topic").log());
            assertEquals(Color.red, host.get("topic").chat.logArea.getForeground());
            // A reply without the BEGIN framing is reported as a missing install, and the applet
            // stops.
            assertEquals("The chat server is not installed at this address.\n", host.get("html").log());
            assertEquals("The server has closed the connection.\n", host.get("denied").log());
            assertEquals("The server has closed the connection.\n", host.get("closed").log());
            assertEquals("No chat server answers at " + at + "silent/chat.cgi\n", host.get("silent").log());
            assertEquals("Connection restored.\n", host.get("restored").log());
            assertTrue(host.get("html").chat.stopped && host.get("denied").chat.stopped);
        }
        finally {
            http.stop(0);
        }
    }

    @Test
    public void aboutBoxAndLink() throws Exception {
        Host host = new Host(base);
        LinkLabel banner = host.chat.statusView;
        waitFor(() -> banner.labelX > 0);
        // The banner link only reacts where labelX says the text was painted, so the pointer moves
        // there before pressing.
        mouse(banner, MouseEvent.MOUSE_MOVED, banner.labelX + 5, 10, 0);
        mouse(banner, MouseEvent.MOUSE_PRESSED, banner.labelX + 5, 10, InputEvent.BUTTON1_MASK);
        mouse(banner, MouseEvent.MOUSE_RELEASED, banner.labelX + 5, 10, InputEvent.BUTTON1_MASK);
        assertTrue(host.chat.aboutDialog.isShowing());

        LogoCanvas logo = host.chat.logoCanvas;
        waitFor(() -> logo.textWidth > 0);
        // Leaves the banner before the logo is used, so the banner's hover state is cleared first.
        mouse(banner, MouseEvent.MOUSE_EXITED, 0, 30, 0);
        mouse(logo, MouseEvent.MOUSE_MOVED, 55, 75, 0);
        mouse(logo, MouseEvent.MOUSE_PRESSED, 55, 75, InputEvent.BUTTON1_MASK);
        mouse(logo, MouseEvent.MOUSE_RELEASED, 55, 75, InputEvent.BUTTON1_MASK);
        // The logo opens its link in a new target, with the code base passed in the from
        // parameter.
        assertEquals("http://www.example.com/chat/?from=" + base + " _blank", host.shown);

        // Escape closes the about box when sent to the logo, and the login dialog when sent to its
        // name field.
        key(logo, KeyEvent.VK_ESCAPE);
        assertFalse(host.chat.aboutDialog.isShowing());
        click(host.chat.loginButton);
        assertTrue(host.chat.loginDialog.isShowing());
        key(host.chat.loginPanel.nameField, KeyEvent.VK_ESCAPE);
        assertFalse(host.chat.loginDialog.isShowing());
    }

    @Test
    public void imageButtonActsOnLeftClickInside() throws Exception {
        Frame frame = new Frame();
        ImageButton button = new ImageButton("OK", Color.lightGray);
        int[] fired = { 0 };
        button.addActionListener(e -> ++fired[0]);
        frame.add(button);
        frame.pack();
        frame.setVisible(true);
        try {
            click(button);
            assertEquals(1, fired[0]);
            mouse(button, MouseEvent.MOUSE_PRESSED, 2, 2, InputEvent.BUTTON1_MASK);
            // A release outside the button, and any right-button click, must not fire, so the
            // count stays at 1.
            mouse(button, MouseEvent.MOUSE_RELEASED, button.lastWidth + 5, 2, InputEvent.BUTTON1_MASK);
            mouse(button, MouseEvent.MOUSE_PRESSED, 2, 2, InputEvent.BUTTON3_MASK);
            mouse(button, MouseEvent.MOUSE_RELEASED, 2, 2, InputEvent.BUTTON3_MASK);
            assertEquals(1, fired[0]);
        }
        finally {
            frame.dispose();
        }
    }
}
