package com.minerex.daliir.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the infrared instrument that SearchInstrumentActivity finds and
 * ImportPictureActivity imports from (through network/HttpMethod). JDK only.
 * <p>
 * UDP port 9001: answers the 16-byte search probe with a 78-byte reply to the sender: bytes 0-15
 * its HTTP host as text, 16-17 its HTTP port (little-endian), 18-19 reserved, 20-37 its MAC as
 * text, 38-77 "serial&type".
 * <p>
 * HTTP: serves the files under &lt;folder&gt;, a camera's under DCIM (the stand-in's picture format is
 * a JPEG, as ShadowDlvJni reads it), named "/DCIM/..." relative to the folder. /cgi-bin/user Operation=Login
 * (Name=admin, Pass=admin) and Logout; /cgi-bin/ios Operation=Number (FileNumber=count),
 * Information (Number=n: FileName and FileLength of the first n files), Copy (Name: the file's
 * bytes) and Cut (the bytes, then the file is removed). Requests are served one at a time.
 * <p>
 * Run: java -cp target/test-classes com.minerex.daliir.stubs.InstrumentStandIn &lt;folder&gt;
 * [serial] [httpPort] [host]
 */
public class InstrumentStandIn {

    public static final int UDP_PORT = 9001;

    private static final byte[] PROBE = {0x5a, 0x42, 0x42, 0x54, 0x01, 0x00, (byte) 0xf1, 0x01,
            0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    private final File folder;
    private final String host;
    private final int httpPort;
    private final String serial;
    private final String type;
    private DatagramSocket udp;
    private Thread answer;
    private HttpServer http;

    /** httpPort must be below 32768: the reply carries it as a signed short. */
    public InstrumentStandIn(File folder, String host, int httpPort, String serial, String type) {
        this.folder = folder;
        this.host = host;
        this.httpPort = httpPort;
        this.serial = serial;
        this.type = type;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext("/cgi-bin/", this::serve);
        http.start();
        udp = new DatagramSocket(UDP_PORT);
        answer = new Thread(this::answerProbes, "instrument-udp");
        answer.setDaemon(true);
        answer.start();
    }

    /** Returns once both ports are free (a closed UDP socket is let go when its receive ends). */
    public void stop() throws InterruptedException {
        udp.close();
        answer.join();
        http.stop(0);
    }

    private void answerProbes() {
        byte[] buf = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buf, buf.length);
                udp.receive(probe);
                if (probe.getLength() != PROBE.length
                        || !Arrays.equals(Arrays.copyOf(buf, PROBE.length), PROBE)) {
                    continue;
                }
                byte[] reply = new byte[78];
                put(reply, 0, 16, host);
                reply[16] = (byte) httpPort;
                reply[17] = (byte) (httpPort >> 8);
                put(reply, 20, 18, "00:00:00:00:00:00");
                put(reply, 38, 40, serial + "&" + type);
                udp.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop(), or a reply that could not be sent
            }
        }
    }

    private static void put(byte[] into, int at, int max, String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, into, at, Math.min(b.length, max));
    }

    /** The pictures, "/DCIM/..." (or "/...") relative to the folder, in name order. */
    private ArrayList<String> pictures() {
        ArrayList<String> names = new ArrayList<>();
        collect(folder, names);
        Collections.sort(names);
        return names;
    }

    private void collect(File dir, ArrayList<String> names) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, names);
            } else {
                names.add(child.getAbsolutePath().substring(folder.getAbsolutePath().length())
                        .replace(File.separatorChar, '/'));
            }
        }
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String operation = String.valueOf(query.get("Operation"));
        ArrayList<String> pictures = pictures();
        if (path.equals("/cgi-bin/user") && operation.equals("Login")) {
            boolean ok = "admin".equals(query.get("Name")) && "admin".equals(query.get("Pass"));
            send(exchange, 200, ok ? "State=OK" : "State=Error");
        } else if (path.equals("/cgi-bin/user") && operation.equals("Logout")) {
            send(exchange, 200, "State=OK");
        } else if (path.equals("/cgi-bin/ios") && operation.equals("Number")) {
            send(exchange, 200, "State=OK&FileNumber=" + pictures.size());
        } else if (path.equals("/cgi-bin/ios") && operation.equals("Information")) {
            int n = Math.min(Integer.parseInt(query.get("Number")), pictures.size());
            StringBuilder body = new StringBuilder("State=OK");
            for (String name : pictures.subList(0, n)) {
                body.append("&FileName=").append(name)
                        .append("&FileLength=").append(new File(folder, name).length());
            }
            send(exchange, 200, body.toString());
        } else if (path.equals("/cgi-bin/ios") && (operation.equals("Copy") || operation.equals("Cut"))) {
            String name = query.get("Name");
            if (!pictures.contains(name)) {
                send(exchange, 404, "State=NoFile");
                return;
            }
            File file = new File(folder, name);
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            if (operation.equals("Cut")) {
                file.delete();
            }
        } else {
            send(exchange, 400, "State=Error");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** args: folder holding DCIM/ [serial, default IR0001] [HTTP port, default 8080] [host, default 127.0.0.1] */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: InstrumentStandIn <folder holding DCIM/> [serial] [httpPort] [host]");
            System.exit(2);
        }
        String serial = args.length > 1 ? args[1] : "IR0001";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
        String host = args.length > 3 ? args[3] : "127.0.0.1";
        new InstrumentStandIn(new File(args[0]), host, port, serial, "IR").start();
        System.out.println("Instrument " + serial + ": UDP probe on " + UDP_PORT + ", HTTP on "
                + host + ":" + port + ", pictures under " + new File(args[0]));
    }
}
