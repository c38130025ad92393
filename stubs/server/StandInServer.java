/*
 * Server stand-in: a small working replacement for the app's backend, which cannot be had. One
 * TCP connection per client, one JSON object per line (UTF-8); replies echo the request's
 * timestamp with code/errmsg/data; pushes carry a "tag". An HTTP side serves images and pages.
 * State is kept in memory. Start: StandInServer.main (see README).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

    /** One server command: its result becomes the reply's data. */
    public interface Command {
        Object run(Client client, JsonObject req) throws Failure;
    }

    /** An error reply. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String errmsg) {
            super(errmsg);
            this.code = code;
        }
    }

    /** One connected app. */
    public class Client {
        final Socket socket;
        private final OutputStream out;
        int userid;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public int userid() {
            return userid;
        }

        public int roleid() {
            JsonObject user = accounts.user(userid);
            return user == null ? 0 : user.get("roleid").getAsInt();
        }

        synchronized void write(JsonObject line) {
            try {
                out.write((line.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    static final Gson gson = new Gson();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final Map<Integer, List<JsonObject>> pending = new HashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final ServerSocket serverSocket;
    private final HttpServer httpServer;
    private final int httpPort;
    public final Accounts accounts;

    private StandInServer(int tcpPort, int httpPort) throws IOException {
        this.httpPort = httpPort;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(tcpPort));
        httpServer = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http("/img/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(5);
            byte[] body = images.get(name);
            reply(exchange, body == null ? 404 : 200, name.endsWith(".amr") ? "audio/amr" : "image/png",
                    body == null ? new byte[0] : body);
        });
        accounts = new Accounts(this);
        PayQuestions.install(this);
        QuestionLists.install(this);
        Chat.install(this);
        Profiles.install(this);
        OtherVersion.install(this);
    }

    public static StandInServer start(int tcpPort, int httpPort) throws IOException {
        StandInServer server = new StandInServer(tcpPort, httpPort);
        server.httpServer.start();
        Thread acceptor = new Thread(server::accept, "stand-in-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closed
        }
        for (Client c : clients) {
            c.close();
        }
        httpServer.stop(0);
    }

    public void command(String cmd, Command c) {
        commands.put(cmd, c);
    }

    public void http(String pathPrefix, HttpHandler handler) {
        httpServer.createContext(pathPrefix, handler);
    }

    /** The HTTP address as the client sees this server. */
    public String httpBase(Client client) {
        return "http://" + client.socket.getLocalAddress().getHostAddress() + ":" + httpPort;
    }

    /** The HTTP address for a request that came over HTTP. */
    public String httpBase(HttpExchange exchange) {
        return "http://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":" + httpPort;
    }

    /** Keeps an uploaded image and answers its URL. */
    public String saveImage(Client client, String base64, String ext) throws Failure {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new Failure(2, "图片数据无效");
        }
        String name = images.size() + 1 + "." + (ext == null || ext.isEmpty() ? "png" : ext.replaceAll(".*\\.", ""));
        images.put(name, bytes);
        return httpBase(client) + "/img/" + name;
    }

    /** Sends msg (with its "tag") to the user's connections, or keeps it until the user comes online. */
    public void push(int userid, JsonObject msg) {
        boolean sent = false;
        for (Client c : clients) {
            if (c.userid == userid) {
                c.write(msg);
                sent = true;
            }
        }
        if (!sent) {
            synchronized (pending) {
                pending.computeIfAbsent(userid, k -> new ArrayList<>()).add(msg);
            }
        }
    }

    /** The client is now the signed-in user: it gets what was pushed while the user was offline. */
    void signIn(Client client, int userid) {
        client.userid = userid;
        List<JsonObject> queued;
        synchronized (pending) {
            queued = pending.remove(userid);
        }
        if (queued != null) {
            for (JsonObject msg : queued) {
                client.write(msg);
            }
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Client client = new Client(socket);
                clients.add(client);
                Thread t = new Thread(() -> serve(client), "stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Client client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.socket.getInputStream(),
                    StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                handle(client, line);
            }
        } catch (IOException e) {
            // the client went away
        }
        client.close();
    }

    void handle(Client client, String line) {
        JsonObject req;
        try {
            req = JsonParser.parseString(line).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("timestamp", req.has("timestamp") ? req.get("timestamp") : JsonNull.INSTANCE);
        String cmd = req.has("cmd") ? req.get("cmd").getAsString() : "";
        System.out.println("stand-in: " + cmd + " from user " + client.userid);
        try {
            int userid = req.has("userid") ? req.get("userid").getAsInt() : 0;
            String token = req.has("tokenid") ? req.get("tokenid").getAsString() : "";
            if (client.userid != userid && accounts.tokenValid(userid, token)) {
                signIn(client, userid);
            }
            Command c = commands.get(cmd);
            if (c == null) {
                throw new Failure(404, "未知命令: " + cmd);
            }
            Object data = c.run(client, req);
            reply.addProperty("code", 0);
            reply.addProperty("errmsg", "");
            reply.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        } catch (Failure f) {
            reply.addProperty("code", f.code);
            reply.addProperty("errmsg", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("code", 500);
            reply.addProperty("errmsg", "请求无效");
        }
        client.write(reply);
    }

    /** Fails unless the client is signed in; answers the user id. */
    public static int signedIn(Client client) throws Failure {
        if (client.userid == 0) {
            throw new Failure(401, "请先登录");
        }
        return client.userid;
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int tcp = args.length > 0 ? Integer.parseInt(args[0]) : 7190;
        int http = args.length > 1 ? Integer.parseInt(args[1]) : 7191;
        start(tcp, http);
        System.out.println("stand-in server on tcp " + tcp + ", http " + http);
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
