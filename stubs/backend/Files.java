// Part of the backend stand-in (see BackendServer): the upload server that replies name
// (127.0.0.1:port: ConnectRes on connect, then UploadFileReq 419, TransFileData 418 and
// CheckBulkReq 421, answered with 420, 415, 422 and 414), the files it keeps, and a small web
// server that hands them back at the addresses the resource list (544/545) gives. A publish
// (PublishPhotoReq 416, answered with 417) goes to the area that keeps that resource type.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class Files implements Closeable {
    /** Bytes a block holds; the client checks each block's MD5. */
    static final int BULK_SIZE = 64 * 1024;

    /** What a publish request announced: the files that come under its bnonce and where they go. */
    static final class Publish {
        int userId;
        int resType;
        int clientBatchId;
        int serverBatchId;
        /** Called (under the store's lock) with each file's resource id once the file is whole. */
        java.util.function.IntConsumer onFile;
    }

    /** An area's answer to a publish of its resource type: fills in the Publish, or returns why not. */
    interface Publisher {
        String publish(BackendServer.Conn conn, HfProtocol.PublishPhotoReq req, Publish p);
    }

    static final class Resource {
        int id;
        /** Who uploaded it. */
        int userId;
        String format;
        byte[] data;
    }

    private static final class Upload {
        Publish publish;
        String fnonce;
        long clientContext;
        String digest;
        String format;
        byte[] data;
    }

    final Map<String, Publish> publishes = new HashMap<>();
    final Map<Integer, Resource> resources = new HashMap<>();
    /** resource type to the area that takes its publishes. */
    final Map<Integer, Publisher> publishers = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final BackendServer server;
    private final ServerSocket uploadSocket;
    final HttpServer http;

    Files(BackendServer server) throws IOException {
        this.server = server;
        uploadSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/res/", exchange -> {
            // /res/<type>/<id>[?w=..&h=..]: the file kept under that id, whatever the size asked.
            String[] path = exchange.getRequestURI().getPath().split("/");
            Resource r;
            synchronized (server.store) {
                r = path.length > 3 ? resources.get(parseId(path[3])) : null;
            }
            byte[] body = r == null ? new byte[0] : r.data;
            exchange.sendResponseHeaders(r == null ? 404 : 200, r == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Files uploaded before the stand-in started (seed: file|resource id|uploader user id|format); no bytes kept.
        for (String[] f : server.store.records.getOrDefault("file", new java.util.ArrayList<>())) {
            Resource r = new Resource();
            r.id = Integer.parseInt(f[1]);
            r.userId = Integer.parseInt(f[2]);
            r.format = f[3];
            r.data = new byte[0];
            resources.put(r.id, r);
        }
        server.on(ProtoIncPB.CMD_PublishPhotoReq, (c, req) -> {
            HfProtocol.PublishPhotoReq in = HfProtocol.PublishPhotoReq.parseFrom(req.body);
            HfProtocol.PublishPhotoRes.Builder res = HfProtocol.PublishPhotoRes.newBuilder()
                    .setClientBatchId(in.getClientBatchId()).setResType(in.getResType());
            Publish p = new Publish();
            p.userId = c.user == null ? 0 : c.user.id;
            p.resType = in.getResType();
            p.clientBatchId = in.getClientBatchId();
            p.serverBatchId = server.store.nextId();
            // A type no area takes (an avatar, say) is kept as a plain resource.
            Publisher publisher = publishers.get(in.getResType());
            String refused = c.user == null ? "未登录" : publisher == null ? null : publisher.publish(c, in, p);
            if (refused != null) {
                res.setResult(false).setErrorInfo(refused);
            } else {
                res.setResult(true).setBnonce(publish(p)).setUploadServer(HfProtocol.PublishPhotoRes.UploadServer
                        .newBuilder().setAddr(uploadAddr()).setMaxConnection(1).setType(1));
            }
            c.send(ProtoIncPB.CMD_PublishPhotoRes, res.build());
        });
    }

    /** Has the web server answer the addresses under that path. */
    void serve(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** Answers a web request with that body, or 404 for none. */
    static void reply(com.sun.net.httpserver.HttpExchange exchange, String type, byte[] body) throws IOException {
        if (body != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static int parseId(String s) {
        int dot = s.indexOf('.');
        try {
            return Integer.parseInt(dot < 0 ? s : s.substring(0, dot));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Serves the HTML page a part of the server makes from each request's query at that path. */
    void page(String path, java.util.function.Function<String, String> page) {
        http.createContext(path, exchange -> {
            String html;
            synchronized (server.store) {
                html = page.apply(exchange.getRequestURI().getQuery());
            }
            byte[] body = html == null ? new byte[0] : html.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(html == null ? 404 : 200, html == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    String uploadAddr() {
        return "127.0.0.1:" + uploadSocket.getLocalPort();
    }

    String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A new publish: its bnonce, which the client hands back with each file. */
    String publish(Publish p) {
        String bnonce = server.newKey();
        publishes.put(bnonce, p);
        return bnonce;
    }

    Resource keep(String format, byte[] data) {
        Resource r = new Resource();
        r.id = server.store.nextId();
        r.format = format;
        r.data = data;
        resources.put(r.id, r);
        return r;
    }

    void start() {
        http.start();
        BackendServer.daemon(() -> {
            while (!uploadSocket.isClosed()) {
                try {
                    Socket s = uploadSocket.accept();
                    BackendServer.daemon(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            OutputStream out = s.getOutputStream();
            send(out, ProtoIncPB.CMD_ConnectRes, HfProtocol.ConnectRes.newBuilder().setAuthKey(server.newKey()).build());
            Frame req;
            while ((req = Frame.read(in)) != null) {
                synchronized (server.store) {
                    handle(out, req);
                }
            }
        } catch (Exception e) {
            if (!uploadSocket.isClosed()) {
                e.printStackTrace();
            }
        }
    }

    private void handle(OutputStream out, Frame req) throws Exception {
        switch (req.cmd) {
            case ProtoIncPB.CMD_UploadFileReq: {
                HfProtocol.UploadFileReq in = HfProtocol.UploadFileReq.parseFrom(req.body);
                Publish p = publishes.get(in.getBnonce());
                HfProtocol.UploadFileRes.Builder res = HfProtocol.UploadFileRes.newBuilder()
                        .setClientContext(in.getClientContext()).setBulkSize(BULK_SIZE);
                if (p == null) {
                    send(out, ProtoIncPB.CMD_UploadFileRes, res.setResult(2).build());
                    return;
                }
                Upload u = new Upload();
                u.publish = p;
                u.fnonce = server.newKey();
                u.clientContext = in.getClientContext();
                u.digest = in.getFile().getDigest();
                u.format = in.getFile().getFormat();
                u.data = new byte[in.getFile().getLength()];
                uploads.put(u.fnonce, u);
                send(out, ProtoIncPB.CMD_UploadFileRes, res.setResult(1).setFnonce(u.fnonce).setResType(p.resType)
                        .setStatus(HfProtocol.UploadFileRes.Status.newBuilder().setCurBulk(0).setCurBulkPos(0)).build());
                return;
            }
            case ProtoIncPB.CMD_TransFileData: {
                HfProtocol.TransFileData in = HfProtocol.TransFileData.parseFrom(req.body);
                Upload u = uploads.get(in.getFnonce());
                if (u == null) {
                    return;
                }
                int at = in.getBulkId() * BULK_SIZE + in.getBulkOffset();
                byte[] piece = in.getData().toByteArray();
                System.arraycopy(piece, 0, u.data, at, Math.min(piece.length, u.data.length - at));
                send(out, ProtoIncPB.CMD_NotifyTransStatus, HfProtocol.NotifyTransStatus.newBuilder().setFnonce(u.fnonce).setBulkId(in.getBulkId())
                        .setPosition(in.getBulkOffset() + piece.length).setClientContext(u.clientContext)
                        .setResType(u.publish.resType).build());
                return;
            }
            case ProtoIncPB.CMD_CheckBulkReq: {
                HfProtocol.CheckBulkReq in = HfProtocol.CheckBulkReq.parseFrom(req.body);
                Upload u = uploads.get(in.getFnonce());
                if (u == null) {
                    return;
                }
                int from = (int) in.getBulkId() * BULK_SIZE;
                byte[] block = Arrays.copyOfRange(u.data, Math.min(from, u.data.length),
                        Math.min(from + in.getBulkSize(), u.data.length));
                boolean ok = md5(block).equalsIgnoreCase(in.getMd5Result());
                send(out, ProtoIncPB.CMD_CheckBulkRes, HfProtocol.CheckBulkRes.newBuilder().setFnonce(u.fnonce).setBulkId(in.getBulkId())
                        .setResult(ok).setClientContext(u.clientContext).setResType(u.publish.resType).build());
                if (ok && from + block.length >= u.data.length && md5(u.data).equalsIgnoreCase(u.digest)) {
                    uploads.remove(u.fnonce);
                    Resource r = keep(u.format, u.data);
                    r.userId = u.publish.userId;
                    if (u.publish.onFile != null) {
                        u.publish.onFile.accept(r.id);
                    }
                    send(out, ProtoIncPB.CMD_NotifyTransComplete, HfProtocol.NotifyTransComplete.newBuilder().setFnonce(u.fnonce)
                            .setClientContext(u.clientContext).setClientBatchId(u.publish.clientBatchId)
                            .setServerBatchId(u.publish.serverBatchId).setResId(r.id)
                            .setResType(u.publish.resType).build());
                }
                return;
            }
            default:
                System.out.println("backend: upload cmd " + req.cmd + " not handled");
        }
    }

    static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static void send(OutputStream out, int cmd, MessageLite body) throws IOException {
        out.write(new Frame((short) cmd, 0, 0, body.toByteArray()).toBytes());
        out.flush();
    }

    @Override
    public void close() throws IOException {
        uploadSocket.close();
        http.stop(0);
    }
}
