// Part of the backend stand-in (see BackendServer): the baby book ("宝宝画报"): each parent's photos
// by month, their descriptions, tags and voice notes; publishing baby photos (PublishPhotoReq of
// res_type 8, then SavePhotoToPictorialReq once the file is on the upload server); the album backup
// (BabyBookSyncFileReq of photos put in the object store); and the object store (OSS API: PUT and GET
// of objects) at the address the app's settings name as oss_endpoint, with the temporary (STS)
// credentials that its PUTs need handed out at oss_sts_url.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

final class Baby {

    static final class Photo {
        int id;
        int userId;
        long time;
        String comment = "";
        int mark;
        final Set<Integer> tags = new LinkedHashSet<>();
    }

    static final class Tag {
        int id;
        int userId;
        String name;
    }

    /** "user id:photo id" to the photo, newest last, for all users' books: a photo kept by several users is in each book. */
    final Map<String, Photo> photos = new LinkedHashMap<>();
    final Map<Integer, Tag> tags = new LinkedHashMap<>();
    /** "context:photo id" (PhotoVoiceSetReq's context and photo) to the object key of its voice. */
    final Map<String, String> voices = new HashMap<>();
    /** Objects in the object store, by their path ("/bucket/key"). */
    final Map<String, byte[]> objects = new HashMap<>();
    /** Security tokens handed out at oss_sts_url, to the time they expire. */
    private final Map<String, Instant> stsTokens = new HashMap<>();
    private int lastMark;
    private String ossBase;

    private Baby() {
    }

    static Baby register(BackendServer server) throws IOException {
        Baby baby = new Baby();
        Store store = server.store;
        for (String[] f : store.records.getOrDefault("babytag", List.of())) {
            baby.tag(store, Integer.parseInt(f[1]), f[2]);
        }
        for (String[] f : store.records.getOrDefault("babyphoto", List.of())) {
            // Uploaded by the book's owner, as a photo the app publishes.
            Files.Resource r = server.files.keep("png", png(Integer.parseInt(f[5], 16)));
            r.userId = Integer.parseInt(f[1]);
            Photo p = baby.add(r.userId, r.id,
                    LocalDate.parse(f[2]).atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond(), f[3]);
            for (String name : f[4].split(",")) {
                for (Tag t : baby.tags.values()) {
                    if (t.userId == p.userId && t.name.equals(name)) {
                        p.tags.add(t.id);
                    }
                }
            }
        }
        baby.startObjectStore(server);

        // Keep a photo of the upload server (or one another user published) in the user's book.
        server.on(ProtoIncPB.CMD_SavePhotoToPictorialReq, (c, req) -> {
            HfProtocol.SavePhotoToPictorialReq in = HfProtocol.SavePhotoToPictorialReq.parseFrom(req.body);
            HfProtocol.SavePhotoToPictorialRes.Builder res = HfProtocol.SavePhotoToPictorialRes.newBuilder()
                    .setPhotoId(in.getPhotoId());
            if (!server.files.resources.containsKey(in.getPhotoId())) {
                res.setResult(false).setErrorNo(1);
            } else {
                Photo p = baby.photos.get(c.user.id + ":" + in.getPhotoId());
                boolean added = p == null;
                if (added) {
                    p = baby.add(c.user.id, in.getPhotoId(), System.currentTimeMillis() / 1000, in.getComment());
                }
                p.comment = in.getComment();
                // A photo already in the book: error 2.
                res.setResult(added).setErrorNo(added ? 0 : 2);
            }
            c.send(ProtoIncPB.CMD_SavePhotoToPictorialRes, res.build());
        });

        // The months of the user's book, newest first, with each month's newest photo as cover.
        server.on(ProtoIncPB.CMD_BabyBookGetMonthListReq, (c, req) -> {
            HfProtocol.BabyBookGetMonthListRes.Builder res = HfProtocol.BabyBookGetMonthListRes.newBuilder();
            Map<Integer, HfProtocol.BabyBookGetMonthListRes.Month.Builder> months = new LinkedHashMap<>();
            for (Photo p : baby.newestFirst(c.user.id)) {
                ZonedDateTime t = date(p);
                HfProtocol.BabyBookGetMonthListRes.Month.Builder m = months.computeIfAbsent(
                        t.getYear() * 100 + t.getMonthValue(), k -> HfProtocol.BabyBookGetMonthListRes.Month.newBuilder()
                                .setYear(t.getYear()).setMonth(t.getMonthValue()).setCoverPhotoId(p.id));
                m.setAnchor(Math.max(m.getAnchor(), p.mark));
            }
            months.values().forEach(res::addMonthList);
            c.send(ProtoIncPB.CMD_BabyBookGetMonthListRes, res.build());
        });

        // The same by year (the older month list).
        server.on(ProtoIncPB.CMD_GetPictorialMonthListReq, (c, req) -> {
            HfProtocol.GetPictorialMonthListReq in = HfProtocol.GetPictorialMonthListReq.parseFrom(req.body);
            HfProtocol.GetPictorialMonthListRes.Builder res = HfProtocol.GetPictorialMonthListRes.newBuilder()
                    .setIsUpdate(true).setYear(in.getYear());
            Set<Integer> seen = new LinkedHashSet<>();
            for (Photo p : baby.newestFirst(c.user.id)) {
                ZonedDateTime t = date(p);
                if (t.getYear() == in.getYear() && seen.add(t.getMonthValue())) {
                    res.addMonthList(HfProtocol.GetPictorialMonthListRes.Month.newBuilder()
                            .setMonth(t.getMonthValue()).setCoverPhotoId(p.id));
                }
                res.setListMark(Math.max(res.getListMark(), p.mark));
            }
            c.send(ProtoIncPB.CMD_GetPictorialMonthListRes, res.build());
        });

        // The photos of one month with their marks; the client asks the details of changed ones.
        server.on(ProtoIncPB.CMD_GetPictorialMonthPhotosReq, (c, req) -> {
            HfProtocol.GetPictorialMonthPhotosReq in = HfProtocol.GetPictorialMonthPhotosReq.parseFrom(req.body);
            HfProtocol.GetPictorialMonthPhotosRes.Builder res = HfProtocol.GetPictorialMonthPhotosRes.newBuilder()
                    .setIsUpdate(true).setYear(in.getYear()).setMonth(in.getMonth());
            for (Photo p : baby.newestFirst(c.user.id)) {
                if (date(p).getYear() == in.getYear() && date(p).getMonthValue() == in.getMonth()) {
                    res.addPhotoList(HfProtocol.GetPictorialMonthPhotosRes.Photo.newBuilder().setPhotoId(p.id)
                            .setPhotoMark(p.mark));
                    res.setListMark(Math.max(res.getListMark(), p.mark));
                }
            }
            c.send(ProtoIncPB.CMD_GetPictorialMonthPhotosRes, res.build());
        });

        // A photo's details, when the mark the client holds is not the current one.
        server.on(ProtoIncPB.CMD_GetPictorialPhotoInfoReq, (c, req) -> {
            HfProtocol.GetPictorialPhotoInfoReq in = HfProtocol.GetPictorialPhotoInfoReq.parseFrom(req.body);
            Photo p = baby.photos.get(c.user.id + ":" + in.getPhotoId());
            HfProtocol.GetPictorialPhotoInfoRes.Builder res = HfProtocol.GetPictorialPhotoInfoRes.newBuilder()
                    .setPhotoId(in.getPhotoId()).setIsupdate(p != null && p.mark != in.getPhotoMark());
            if (p != null) {
                res.setComment(p.comment).setPhotoMark(p.mark).setPhotoTime(p.time);
            }
            c.send(ProtoIncPB.CMD_GetPictorialPhotoInfoRes, res.build());
        });

        server.on(ProtoIncPB.CMD_DeletePhotoFromPictorialReq, (c, req) -> {
            HfProtocol.DeletePhotoFromPictorialReq in = HfProtocol.DeletePhotoFromPictorialReq.parseFrom(req.body);
            boolean mine = baby.photos.remove(c.user.id + ":" + in.getPhotoUri()) != null;
            c.send(ProtoIncPB.CMD_DeletePhotoFromPictorialRes, HfProtocol.DeletePhotoFromPictorialRes.newBuilder().setContextid(in.getContextid())
                    .setResult(mine).build());
        });

        // A new description of a photo in the user's book.
        server.on(ProtoIncPB.CMD_CommentPictorialPhotoReq, (c, req) -> {
            HfProtocol.CommentPictorialPhotoReq in = HfProtocol.CommentPictorialPhotoReq.parseFrom(req.body);
            Photo p = baby.photos.get(c.user.id + ":" + in.getPhotoId());
            boolean mine = p != null;
            if (mine) {
                p.comment = in.getComment();
                p.mark = ++baby.lastMark;
            }
            c.send(ProtoIncPB.CMD_CommentPictorialPhotoRes, HfProtocol.CommentPictorialPhotoRes.newBuilder().setPhotoId(in.getPhotoId()).setResult(mine)
                    .build());
        });

        // The user's tags; the last entry (id 0) is the chip that creates a new tag.
        server.on(ProtoIncPB.CMD_BabyBookGetTagReq, (c, req) -> {
            HfProtocol.BabyBookGetTagRes.Builder res = HfProtocol.BabyBookGetTagRes.newBuilder();
            for (Tag t : baby.tags.values()) {
                if (t.userId == c.user.id) {
                    res.addTagList(HfProtocol.BabyBookGetTagRes.Tag.newBuilder().setTagId(t.id).setTagName(t.name)
                            .setTagAnchor(t.id));
                }
            }
            res.addTagList(HfProtocol.BabyBookGetTagRes.Tag.newBuilder().setTagId(0).setTagName("+ 新建标签"));
            c.send(ProtoIncPB.CMD_BabyBookGetTagRes, res.build());
        });

        // Create a tag: 0 done, 1 no name or the user has a tag of that name.
        server.on(ProtoIncPB.CMD_BabyBookCreateTagReq, (c, req) -> {
            HfProtocol.BabyBookCreateTagReq in = HfProtocol.BabyBookCreateTagReq.parseFrom(req.body);
            HfProtocol.BabyBookCreateTagRes.Builder res = HfProtocol.BabyBookCreateTagRes.newBuilder().setResultCode(1);
            String name = in.getTagName().trim();
            if (!name.isEmpty() && Store.list(baby.tags.values(), t -> t.userId == c.user.id && t.name.equals(name))
                    .isEmpty()) {
                Tag t = baby.tag(store, c.user.id, name);
                res.setResultCode(0).setTagId(t.id).setTagName(t.name);
            }
            c.send(ProtoIncPB.CMD_BabyBookCreateTagRes, res.build());
        });

        // Tag photos of the user's book: 0 done, 1 a photo or tag that isn't the user's.
        server.on(ProtoIncPB.CMD_BabyBookSetPhotoTagReq, (c, req) -> {
            HfProtocol.BabyBookSetPhotoTagReq in = HfProtocol.BabyBookSetPhotoTagReq.parseFrom(req.body);
            int result = 0;
            for (int id : in.getPhotoIdList()) {
                result |= baby.photos.containsKey(c.user.id + ":" + id) ? 0 : 1;
            }
            for (int id : in.getTagIdList()) {
                Tag t = baby.tags.get(id);
                result |= t == null || t.userId != c.user.id ? 1 : 0;
            }
            if (result == 0) {
                for (int id : in.getPhotoIdList()) {
                    baby.photos.get(c.user.id + ":" + id).tags.addAll(in.getTagIdList());
                }
            }
            c.send(ProtoIncPB.CMD_BabyBookSetPhotoTagRes, HfProtocol.BabyBookSetPhotoTagRes.newBuilder().setResultCode(result).build());
        });

        // The user's photos with a tag, newest first, a page after from_photo_id (0: the first page).
        server.on(ProtoIncPB.CMD_BabyBookGetPhotosByTagReq, (c, req) -> {
            HfProtocol.BabyBookGetPhotosByTagReq in = HfProtocol.BabyBookGetPhotosByTagReq.parseFrom(req.body);
            HfProtocol.BabyBookGetPhotosByTagRes.Builder res = HfProtocol.BabyBookGetPhotosByTagRes.newBuilder();
            boolean after = in.getFromPhotoId() == 0;
            for (Photo p : baby.newestFirst(c.user.id)) {
                if (after && p.tags.contains(in.getTagId()) && res.getPhotoListCount() < in.getPageSize()) {
                    res.addPhotoList(HfProtocol.BabyBookGetPhotosByTagRes.Photo.newBuilder().setPhotoId(p.id));
                }
                after |= p.id == in.getFromPhotoId();
            }
            c.send(ProtoIncPB.CMD_BabyBookGetPhotosByTagRes, res.build());
        });

        // A photo's voice note: the object key the app put in the object store; result 1 done.
        server.on(ProtoIncPB.CMD_PhotoVoiceSetReq, (c, req) -> {
            HfProtocol.PhotoVoiceSetReq in = HfProtocol.PhotoVoiceSetReq.parseFrom(req.body);
            boolean stored = baby.object(in.getVoicePath()) != null;
            if (stored) {
                baby.voices.put(in.getContext() + ":" + in.getPhotoId(), in.getVoicePath());
            }
            c.send(ProtoIncPB.CMD_PhotoVoiceSetRes, HfProtocol.PhotoVoiceSetRes.newBuilder().setContext(in.getContext())
                    .setPhotoId(in.getPhotoId()).setResult(stored ? 1 : 0).build());
        });

        // Where to play a photo's voice note from: result 1 with its address, 0 when it has none.
        server.on(ProtoIncPB.CMD_PhotoVoiceGetReq, (c, req) -> {
            HfProtocol.PhotoVoiceGetReq in = HfProtocol.PhotoVoiceGetReq.parseFrom(req.body);
            String path = baby.object(baby.voices.get(in.getContext() + ":" + in.getPhotoId()));
            HfProtocol.PhotoVoiceGetRes.Builder res = HfProtocol.PhotoVoiceGetRes.newBuilder()
                    .setContext(in.getContext()).setPhotoId(in.getPhotoId()).setResult(path == null ? 0 : 1);
            if (path != null) {
                res.setVocUrl(baby.ossBase + path);
            }
            c.send(ProtoIncPB.CMD_PhotoVoiceGetRes, res.build());
        });

        // The album backup: photos the app put in the object store join the user's book, in order, until one
        // that isn't there; server_anchor is the item anchor of the last one kept.
        server.on(ProtoIncPB.CMD_BabyBookSyncFileReq, (c, req) -> {
            HfProtocol.BabyBookSyncFileReq in = HfProtocol.BabyBookSyncFileReq.parseFrom(req.body);
            HfProtocol.BabyBookSyncFileRes.Builder res = HfProtocol.BabyBookSyncFileRes.newBuilder()
                    .setContextId(in.getContextid());
            for (HfProtocol.BabyBookSyncFileReq.FILE_ITEM item : in.getItemsList()) {
                String path = baby.object(item.getOssId());
                if (path == null) {
                    break;
                }
                Files.Resource r = server.files.keep(item.getFileType(), baby.objects.get(path));
                r.userId = c.user.id;
                baby.add(c.user.id, r.id, item.getFileDate(), "");
                res.setServerAnchor(item.getItemAnchor());
            }
            c.send(ProtoIncPB.CMD_BabyBookSyncFileRes, res.build());
        });
        return baby;
    }

    private Tag tag(Store store, int userId, String name) {
        Tag t = new Tag();
        t.id = store.nextId();
        t.userId = userId;
        t.name = name;
        tags.put(t.id, t);
        return t;
    }

    private Photo add(int userId, int id, long time, String comment) {
        Photo p = new Photo();
        p.id = id;
        p.userId = userId;
        p.time = time;
        p.comment = comment;
        p.mark = ++lastMark;
        photos.put(userId + ":" + id, p);
        return p;
    }

    private List<Photo> newestFirst(int userId) {
        List<Photo> list = Store.list(photos.values(), p -> p.userId == userId);
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id));
        return list;
    }

    private static ZonedDateTime date(Photo p) {
        return java.time.Instant.ofEpochSecond(p.time).atZone(ZoneId.systemDefault());
    }

    /** The path of the stored object with that key, in whichever bucket; null when there is none. */
    private String object(String key) {
        for (String path : objects.keySet()) {
            if (key != null && path.endsWith("/" + key)) {
                return path;
            }
        }
        return null;
    }

    /**
     * The object store on the port of the app's oss_endpoint setting: a PUT that carries an unexpired
     * security token from oss_sts_url (served on the same port) keeps an object, GET gives it.
     */
    private void startObjectStore(BackendServer server) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = java.nio.file.Files.newInputStream(Paths.get("src/main/assets/hfconfig.properties"))) {
            settings.load(in);
        }
        URI endpoint = URI.create(settings.getProperty("oss_endpoint"));
        ossBase = endpoint.toString();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), endpoint.getPort()), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            int status = 200;
            synchronized (server.store) {
                Instant expires = stsTokens.get(exchange.getRequestHeaders().getFirst("x-oss-security-token"));
                if ("PUT".equals(exchange.getRequestMethod()) && (expires == null || expires.isBefore(Instant.now()))) {
                    status = 403;
                } else if ("PUT".equals(exchange.getRequestMethod())) {
                    objects.put(path, exchange.getRequestBody().readAllBytes());
                    exchange.getResponseHeaders().add("ETag", "\"" + path.hashCode() + "\"");
                } else if (objects.containsKey(path)) {
                    body = objects.get(path);
                } else {
                    status = 404;
                }
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.createContext(URI.create(settings.getProperty("oss_sts_url")).getPath(), exchange -> {
            String token = UUID.randomUUID().toString();
            Instant expires = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS);
            synchronized (server.store) {
                stsTokens.put(token, expires);
            }
            String json = "{\"StatusCode\":200,\"AccessKeyId\":\"STS." + UUID.randomUUID() + "\",\"AccessKeySecret\":\""
                    + UUID.randomUUID() + "\",\"SecurityToken\":\"" + token + "\",\"Expiration\":\"" + expires + "\"}";
            Files.reply(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        http.start();
        server.closeWith(() -> http.stop(0));
    }

    /** A small picture of one colour, for seeded photos. */
    static byte[] png(int rgb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
