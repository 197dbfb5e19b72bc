/*
 * FastDFS stand-in: a small working replacement for the tracker, the storage servers and the HTTP
 * server in front of storage, for running and testing the file service on this machine. It is not
 * FastDFS. It speaks only the commands that the service's client sends (query of a storage for
 * store with and without a group, for fetch and for update; upload, download and delete; active
 * test and quit) and keeps the files in memory, so they are gone when it stops.
 *
 * Run: java stubs/FdfsStandIn.java [trackerPort=22122] [httpPort=8888]
 *
 * The tracker port is also the storage of the default group; every other group gets a storage
 * port of its own, opened on the first query for it. HTTP GET /{group}/{path} returns the bytes.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class FdfsStandIn {

    static final String DEFAULT_GROUP = "group1";
    static final int GROUP_LEN = 16, IP_LEN = 15;
    static final byte RESP = 100, ENOENT = 2, EINVAL = 22;

    /** "group/path" to the file's bytes */
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    static final Map<String, Integer> STORAGE_PORTS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int trackerPort = args.length > 0 ? Integer.parseInt(args[0]) : 22122;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8888;

        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", exchange -> {
            byte[] body = FILES.get(exchange.getRequestURI().getPath().substring(1));
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        ServerSocket tracker = listen(trackerPort, DEFAULT_GROUP);
        STORAGE_PORTS.put(DEFAULT_GROUP, tracker.getLocalPort());
        System.out.println("FastDFS stand-in: tracker and " + DEFAULT_GROUP + " on " + trackerPort + ", http on " + httpPort);
    }

    /** Accepts connections on a new thread; each connection speaks as the storage of this group. */
    static ServerSocket listen(int port, String group) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, group)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        return server;
    }

    static int storagePort(String group) {
        return STORAGE_PORTS.computeIfAbsent(group, g -> {
            try {
                return listen(0, g).getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** One request after another: 8 bytes body length, 1 byte command, 1 byte status, the body. */
    static void serve(Socket socket, String storageGroup) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            while (true) {
                long length = in.readLong();
                byte cmd = in.readByte();
                in.readByte();
                byte[] body = new byte[(int) length];
                in.readFully(body);
                if (cmd == 82) { // quit
                    return;
                }
                handle(cmd, body, storageGroup, out);
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            System.err.println("FastDFS stand-in: " + e);
        }
    }

    static void handle(byte cmd, byte[] body, String storageGroup, OutputStream out) throws IOException {
        switch (cmd) {
            case 111: // active test
                reply(out, (byte) 0, new byte[0]);
                break;
            case 101: // query store without group
                reply(out, (byte) 0, storageNode(DEFAULT_GROUP, true));
                break;
            case 104: // query store with group
                reply(out, (byte) 0, storageNode(text(body, 0, GROUP_LEN), true));
                break;
            case 102: // query fetch
            case 103: // query update
                reply(out, (byte) 0, storageNode(text(body, 0, GROUP_LEN), false));
                break;
            case 11: { // upload: store index, file size, extension, bytes
                long size = ByteBuffer.wrap(body, 1, 8).getLong();
                String ext = text(body, 9, 6);
                String path = "M00/00/00/" + UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
                FILES.put(storageGroup + "/" + path, Arrays.copyOfRange(body, 15, 15 + (int) size));
                reply(out, (byte) 0, concat(fixed(storageGroup, GROUP_LEN), path.getBytes(StandardCharsets.UTF_8)));
                break;
            }
            case 14: { // download: offset, byte count (0 for all), group, path
                long offset = ByteBuffer.wrap(body, 0, 8).getLong();
                long count = ByteBuffer.wrap(body, 8, 8).getLong();
                byte[] file = FILES.get(text(body, 16, GROUP_LEN) + "/" + text(body, 16 + GROUP_LEN, body.length - 16 - GROUP_LEN));
                if (file == null || offset > file.length) {
                    reply(out, ENOENT, new byte[0]);
                } else {
                    long end = count == 0 ? file.length : Math.min(file.length, offset + count);
                    reply(out, (byte) 0, Arrays.copyOfRange(file, (int) offset, (int) end));
                }
                break;
            }
            case 12: { // delete: group, path
                String key = text(body, 0, GROUP_LEN) + "/" + text(body, GROUP_LEN, body.length - GROUP_LEN);
                reply(out, FILES.remove(key) == null ? ENOENT : 0, new byte[0]);
                break;
            }
            default:
                reply(out, EINVAL, new byte[0]);
        }
    }

    /** group (16), ip (15), port (8), and for a store query the store path index (1) */
    static byte[] storageNode(String group, boolean store) {
        ByteBuffer node = ByteBuffer.allocate(GROUP_LEN + IP_LEN + 8 + (store ? 1 : 0));
        node.put(fixed(group, GROUP_LEN)).put(fixed("127.0.0.1", IP_LEN)).putLong(storagePort(group));
        return node.array();
    }

    static void reply(OutputStream out, byte status, byte[] body) throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(10 + body.length);
        packet.putLong(body.length).put(RESP).put(status).put(body);
        out.write(packet.array());
        out.flush();
    }

    static String text(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, StandardCharsets.UTF_8).trim();
    }

    static byte[] fixed(String value, int length) {
        return Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), length);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
