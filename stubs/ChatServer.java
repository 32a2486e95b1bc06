// Stand-in for the chat server (chat.cgi), which can't be had: logins, lines, logouts and one event list, kept in memory.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

// Also serves the files of the folder it was started in on GET, so that javaws loads the
// applet from the host it then posts to. Listens on 127.0.0.1: java stubs/ChatServer.java [port]
public class ChatServer implements HttpHandler {

    Hashtable<String, String> passwords = new Hashtable<String, String>();
    Vector<String> loggedIn = new Vector<String>();
    Vector<String> events = new Vector<String>();
    HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public static ChatServer start(int port) throws IOException {
        ChatServer chat = new ChatServer();
        chat.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        chat.server.createContext("/", chat);
        chat.server.start();
        return chat;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        if(exchange.getRequestMethod().equals("POST"))
            reply = answer(new String(readAll(exchange.getRequestBody()))).getBytes();
        else {
            File file = new File(System.getProperty("user.dir"), exchange.getRequestURI().getPath());
            if(!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            reply = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for(int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    // Body "data=" + the URL-encoded request: key=value lines, id, mode, name, password, topic, info, line.
    String answer(String body) {
        Hashtable<String, String> request = new Hashtable<String, String>();
        String[] lines = URLDecoder.decode(body.trim().substring(5)).split("\n");
        for(int i = 0; i < lines.length; ++i) {
            int eq = lines[i].indexOf('=');
            if(eq > 0)
                request.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
        }
        String mode = request.get("mode");
        String name = request.get("name");
        StringBuilder reply = new StringBuilder("BEGIN ").append(request.get("id")).append('\n');

        if(mode.equals("3")) {
            String password = request.get("password");
            if(loggedIn.contains(name))
                reply.append("c1\n");
            else if(passwords.containsKey(name) && !passwords.get(name).equals(password))
                reply.append("c2\n");
            else {
                passwords.put(name, password);
                loggedIn.addElement(name);
                events.addElement("h".concat(name));
                reply.append('a').append(name).append('\n');
            }
        }
        else if(mode.equals("4")) {
            reply.append("k\n");
            if(loggedIn.contains(name))
                events.addElement("d".concat(name).concat(": ").concat(request.get("line")));
            else
                reply.append("u\n");
        }
        else if(mode.equals("9")) {
            if(loggedIn.removeElement(name))
                events.addElement("f".concat(name));
            reply.append("u\n");
        }

        try {
            for(int i = Integer.parseInt(request.get("info")); i < events.size(); ++i)
                reply.append(events.elementAt(i)).append('\n');
        }
        catch(NumberFormatException x) {
            // A new client: the names logged in now.
            for(int i = 0; i < loggedIn.size(); ++i)
                reply.append('e').append(loggedIn.elementAt(i)).append('\n');
        }
        return reply.append('i').append(events.size()).append("\nEND\n").toString();
    }
}
