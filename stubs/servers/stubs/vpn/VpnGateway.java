/*
 * Stand-in for the SSL VPN gateway that the VPN SDK stand-in (com.garsadex.ssl.GarsadexAuth in
 * stubs/garsadex-vpn) connects to. One TCP connection a client, text lines in UTF-8:
 *   "LOGIN <name> <password>" -> "OK" (the tunnel is up) or "FAIL <reason>";
 *   "LOGOUT"                  -> "BYE", then the gateway closes the connection.
 * Closing the gateway (stop) drops every tunnel. It listens on 127.0.0.1 (0 takes a free port).
 * Run alone after a test-compile:
 *     java -cp target/test-classes stubs.vpn.VpnGateway [port [name:password ...]]
 */
package stubs.vpn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VpnGateway {

    /** The accounts the gateway lets in, name to password. */
    public final Map<String, String> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The names whose tunnel is up. */
    public final Set<String> online = ConcurrentHashMap.newKeySet();

    private final ServerSocket socket;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    public VpnGateway(int port) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    public static void main(String[] args) throws Exception {
        VpnGateway g = new VpnGateway(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            String[] a = args[i].split(":", 2);
            g.accounts.put(a[0], a.length > 1 ? a[1] : "");
        }
        g.start();
        System.out.println("VPN gateway on 127.0.0.1:" + g.port());
        Thread.currentThread().join();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void start() {
        Thread t = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket s = socket.accept();
                    clients.add(s);
                    Thread c = new Thread(() -> serve(s), "vpn-gateway-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "vpn-gateway");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        stopped = true;
        close(socket);
        for (Socket s : clients) close(s);
    }

    private void serve(Socket s) {
        String name = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split(" ", 3);
                if (f[0].equals("LOGIN") && f.length == 3) {
                    boolean ok = f[2].equals(accounts.get(f[1]));
                    if (ok) {
                        name = f[1];
                        online.add(name);
                    }
                    out.write((ok ? "OK\n" : "FAIL wrong name or password\n").getBytes(StandardCharsets.UTF_8));
                } else if (f[0].equals("LOGOUT")) {
                    out.write("BYE\n".getBytes(StandardCharsets.UTF_8));
                    break;
                } else {
                    out.write("FAIL unknown request\n".getBytes(StandardCharsets.UTF_8));
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            if (name != null) online.remove(name);
            clients.remove(s);
            close(s);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // closing anyway
        }
    }
}
