/*
 * Replacement of the app's backend (the *.example:88 hosts; stubs/hosts maps them here): one JDK
 * HTTP server on this machine, ports 88 and 80, that answers each action the app calls from its
 * parameters and its own in-memory store. Parameters are read from the query string and from a
 * form body alike, as the PHP scripts did.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    /** One script of the backend: answers a request to its path. */
    public interface Script {
        void handle(Request request) throws Exception;
    }

    /** A request with its parameters, its raw body, and the means to answer it. */
    public static class Request {
        public final Map<String, String> params = new HashMap<String, String>();
        public final String path;
        public final byte[] body;
        final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = out.toByteArray();
            parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, "UTF-8"));
            }
        }

        private void parse(String query) throws IOException {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }

        public void json(JSONObject json) throws IOException {
            send(200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
        }

        /** A file of the store, or 404 when there is none. */
        public void file(File file, String contentType) throws IOException {
            if (file.isFile()) {
                send(200, contentType, Files.readAllBytes(file.toPath()));
            } else {
                send(404, "text/plain", ("no file " + file.getName()).getBytes("UTF-8"));
            }
        }

        /** The scripts' envelope: {"statusCode":code,"statusMsg":msg[,"data":data]}. */
        public void reply(int code, String msg, Object data) throws IOException {
            JSONObject json = new JSONObject();
            try {
                json.put("statusCode", code);
                json.put("statusMsg", msg);
                if (data != null) {
                    json.put("data", data);
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            json(json);
        }
    }

    /** Where the store's data files lie. */
    static final File DIR = new File("stubs/backend");

    /**
     * Scripts by path, or by path#action where one action of a script is served apart, or by a
     * folder (path ending in /) for the files under it.
     */
    private static final Map<String, Script> scripts = new HashMap<String, Script>();
    private static boolean started;

    static {
        scripts.put("/tlsuser.php", new Users());
        scripts.put("/englishteach/tbengOpt.php", new Usage());
        scripts.put("/voiadv.php", new Voiadv());
        scripts.put("/tlsuser.php#newSetUserIcon", new UserIcon());
        scripts.put("/upload/usericon/", new UserIcon());
        scripts.put("/loadapp.php", new LoadApp());
        scripts.put("/release/", new LoadApp());
        scripts.put("/recatLg.php#getActInf", new RobotLog());
        scripts.put("/delData.php#DelTstatistics", new RobotLog());
        scripts.put("/v1/restserver/ting", new Music());
        scripts.put("/data/music/links", new Music());
        scripts.put("/data/music/file", new Music());
        scripts.put("/recatLg.php", new Rewards());
        scripts.put("/delData.php#DelCmcat", new Rewards());
        scripts.put("/upload/introduce.png", new Splash());
    }

    /**
     * Starts serving once per process, on the address the hosts file gives the app's hosts; a
     * port some other copy already serves is left to it.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        for (int port : new int[]{88, 80}) {
            try {
                HttpServer server = HttpServer.create(
                        new InetSocketAddress(InetAddress.getByName("user-service.example"), port), 50);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        dispatch(exchange);
                    }
                });
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            } catch (BindException e) {
                System.err.println("backend: port " + port + " already served");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            Script script = scripts.get(request.path + "#" + request.param("action"));
            if (script == null) {
                script = scripts.get(request.path);
            }
            if (script == null) {
                script = scripts.get(request.path.substring(0, request.path.lastIndexOf('/') + 1));
            }
            if (script == null) {
                request.send(404, "text/plain", ("no script at " + request.path).getBytes("UTF-8"));
            } else {
                script.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] msg = e.toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(500, msg.length);
            exchange.getResponseBody().write(msg);
        } finally {
            exchange.close();
        }
    }

    /** Today's start, in ms. */
    static long midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A JSON array with one object per row. */
    static JSONArray rows(Iterable<Map<String, String>> rows) {
        JSONArray array = new JSONArray();
        for (Map<String, String> row : rows) {
            array.put(new JSONObject(row));
        }
        return array;
    }
}
