// Stand-in for the app's backend, which can't be had: a small TCP server that speaks the app's
// packets (Frame: 32-byte little-endian head, then an HfProtocol body from the same generated
// classes) and answers each request by doing its work on its own data (Store, seeded from
// seed.txt). It also runs the upload server and the resource web server that its replies name.
// Start: BackendServer [port [seed file]]; it listens on 127.0.0.1 only.
package backend;

import cn.velvodex.protocol.ProtoIncPB;
import com.google.protobuf.MessageLite;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer implements Closeable {

    interface Handler {
        void handle(Conn conn, Frame req) throws Exception;
    }

    final Store store;
    /** The seed file; the lessons' video (lesson.mp4) lies beside it. */
    final Path seed;
    final Files files;
    private final Map<Short, Handler> handlers = new HashMap<>();
    private final ServerSocket socket;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final java.util.List<Runnable> closers = new java.util.ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastSid;

    public BackendServer(int port, Path seed) throws IOException {
        store = Store.load(seed);
        this.seed = seed;
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        files = new Files(this);
        Accounts.register(this);
        // Before the parts that answer the payment of their own orders and hand on the others.
        Payments.register(this);
        Schools.register(this);
        Profile.register(this);
        Settings.register(this);
        Photos.register(this);
        Campaigns.register(this);
        Wallet.register(this);
        Certification.register(this);
        Baby.register(this);
        Albums.register(this);
        Contacts.register(this);
        Chat.register(this);
        Notices.register(this);
        Classroom.register(this);
        Cards.register(this);
        Pages.register(this);
    }

    void on(int cmd, Handler handler) {
        handlers.put((short) cmd, handler);
    }

    /** The handler registered so far for cmd (null if none), for a part that answers some of its requests. */
    Handler handler(int cmd) {
        return handlers.get((short) cmd);
    }

    /** Something of a part (e.g. a server of its own) to close with this server. */
    void closeWith(Runnable closer) {
        closers.add(closer);
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void start() {
        files.start();
        daemon(() -> {
            while (!socket.isClosed()) {
                try {
                    Conn conn = new Conn(socket.accept());
                    conns.add(conn);
                    daemon(conn::serve);
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        t.start();
    }

    String newKey() {
        return Long.toHexString(random.nextLong());
    }

    /** The last SMS code "sent" to a mobile: what its owner reads on the phone. */
    public String smsCode(String mobile) {
        synchronized (store) {
            Store.Sms sms = store.sms.get(mobile);
            return sms == null ? null : sms.code;
        }
    }

    /** The connections where a user is signed in, for pushes. */
    Iterable<Conn> connsOf(int userId) {
        return conns.stream().filter(c -> c.user != null && c.user.id == userId)::iterator;
    }

    @Override
    public void close() throws IOException {
        socket.close();
        files.close();
        closers.forEach(Runnable::run);
        for (Conn c : conns) {
            c.socket.close();
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8700,
                Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.txt"));
        server.start();
        System.out.println("backend stand-in on 127.0.0.1:" + server.port() + ", upload server "
                + server.files.uploadAddr() + ", resources " + server.files.httpBase());
        Thread.currentThread().join();
    }

    /** One client connection: greeted with ConnectRes, authenticated by AuthReq, then served. */
    final class Conn {
        final Socket socket;
        private final OutputStream out;
        int sid;
        Store.User user;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        BackendServer server() {
            return BackendServer.this;
        }

        void serve() {
            String key = newKey();
            try (InputStream in = socket.getInputStream()) {
                send(ProtoIncPB.CMD_ConnectRes, cn.velvodex.protocol.HfProtocol.ConnectRes.newBuilder().setAuthKey(key).build());
                Frame req;
                while ((req = Frame.read(in)) != null) {
                    if (req.cmd == ProtoIncPB.CMD_AuthReq) {
                        if (!key.equals(cn.velvodex.protocol.HfProtocol.AuthReq.parseFrom(req.body).getAuthValue())) {
                            System.out.println("backend: wrong auth key, connection refused");
                            break;
                        }
                        synchronized (BackendServer.this) {
                            sid = ++lastSid;
                        }
                        send(ProtoIncPB.CMD_AuthRes, cn.velvodex.protocol.HfProtocol.AuthRes.newBuilder().setResult(true).build());
                        continue;
                    }
                    Handler handler = handlers.get(req.cmd);
                    if (sid == 0 || handler == null) {
                        System.out.println("backend: cmd " + req.cmd + (sid == 0 ? " before auth" : " not handled"));
                        continue;
                    }
                    synchronized (store) {
                        handler.handle(this, req);
                    }
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            } finally {
                conns.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        void send(int cmd, MessageLite body) throws IOException {
            byte[] bytes = new Frame((short) cmd, sid, user == null ? 0 : user.id, body.toByteArray()).toBytes();
            synchronized (out) {
                out.write(bytes);
                out.flush();
            }
        }
    }
}
