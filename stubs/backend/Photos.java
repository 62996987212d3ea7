// Part of the backend stand-in (see BackendServer): the class feed. A publish of class photos
// (416, resource type 1) makes a batch that gets each photo once its file is whole on the upload
// server; the feed (461, 360), a batch's photos (228) and comments (226), commenting (212),
// praising (630, 293) and deleting (218) work on those batches. Seed: classbatch/classphoto.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Photos {
    /** Resource type of class photos (the app's UploadFileResType.CLASS_PHOTO). */
    static final int CLASS_PHOTO = 1;
    /** Batch privilege bit: the reader may comment. */
    static final int MAY_COMMENT = 1;
    /** User privilege bit: the user may publish class photos. */
    static final int MAY_PUBLISH = 1;

    static final class Photo {
        int id;
        long time;
        final Set<Integer> praisers = new LinkedHashSet<>();
    }

    static final class Comment {
        int id;
        int senderId;
        String content;
        long time;
    }

    static final class Batch {
        int id;
        int classId;
        int senderId;
        long time;
        String description;
        final List<Photo> photos = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
        final Set<Integer> praisers = new LinkedHashSet<>();
    }

    final Map<Integer, Batch> batches = new LinkedHashMap<>();
    private final Store store;

    private Photos(Store store) {
        this.store = store;
    }

    static Photos register(BackendServer server) throws java.io.IOException {
        Store store = server.store;
        Photos photos = new Photos(store);
        for (String[] f : store.records.getOrDefault("classbatch", new ArrayList<>())) {
            Batch b = new Batch();
            b.id = Integer.parseInt(f[1]);
            b.classId = Integer.parseInt(f[2]);
            b.senderId = Integer.parseInt(f[3]);
            b.time = Long.parseLong(f[4]);
            b.description = f[5];
            photos.batches.put(b.id, b);
        }
        for (String[] f : store.records.getOrDefault("classphoto", new ArrayList<>())) {
            Photo p = new Photo();
            Batch b = photos.batches.get(Integer.parseInt(f[1]));
            // Uploaded by the batch's sender, as a photo the app publishes.
            Files.Resource r = server.files.keep("png", picture(Integer.parseInt(f[2], 16)));
            r.userId = b.senderId;
            p.id = r.id;
            p.time = b.time;
            b.photos.add(p);
        }

        // A publish names the class and, after its first photo, the batch the photo joins.
        server.files.publishers.put(CLASS_PHOTO, (c, in, publish) -> {
            Batch joined = photos.batches.get(in.getServerBatchId());
            if ((c.user.privileges & MAY_PUBLISH) == 0 || !photos.inClass(c.user.id, in.getClassId())) {
                return "您没有在该班级发布照片的权限";
            }
            if (joined != null && (joined.senderId != c.user.id || joined.classId != in.getClassId())) {
                return "批次不存在";
            }
            publish.serverBatchId = joined == null ? 0 : joined.id;
            publish.onFile = resId -> {
                Batch b = photos.batches.get(publish.serverBatchId);
                if (b == null) {
                    b = new Batch();
                    b.id = store.nextId();
                    b.classId = in.getClassId();
                    b.senderId = c.user.id;
                    b.time = now();
                    b.description = in.getDesc();
                    photos.batches.put(b.id, b);
                    publish.serverBatchId = b.id;
                }
                Photo p = new Photo();
                p.id = resId;
                p.time = now();
                b.photos.add(p);
            };
            return null;
        });

        // The feed: batches with photos of one class, or of all the user's classes, newest first.
        server.on(ProtoIncPB.CMD_V2GetClassBatchsReq, (c, req) -> {
            HfProtocol.V2GetClassBatchsReq in = HfProtocol.V2GetClassBatchsReq.parseFrom(req.body);
            HfProtocol.V2GetClassBatchsRes.Builder res = HfProtocol.V2GetClassBatchsRes.newBuilder();
            List<Batch> feed = photos.feed(c.user.id, in.getClassId());
            int from = Math.max(in.getPage() - 1, 0) * in.getItemsPerPage();
            for (Batch b : feed.subList(Math.min(from, feed.size()), Math.min(from + in.getItemsPerPage(), feed.size()))) {
                Store.SchoolClass cls = store.classes.get(b.classId);
                Store.Kindergarten k = store.kindergartens.get(cls.kindergartenId);
                Store.User sender = store.users.get(b.senderId);
                res.addBatchList(HfProtocol.V2GetClassBatchsRes.PhotoBatch.newBuilder().setBatchId(b.id)
                        .setBatchTime(b.time).setClassId(b.classId).setClassName(cls.name)
                        .setSchoolName(k == null ? "" : k.name).setContentType(0).setDescription(b.description)
                        .setHavePraised(b.praisers.contains(c.user.id)).setPraiseCnt(b.praisers.size())
                        .setPrivileges(MAY_COMMENT).setSenderIcon(sender.icon).setSenderId(sender.id)
                        .setSenderName(sender.name));
            }
            c.send(ProtoIncPB.CMD_V2GetClassBatchsRes, res.build());
        });

        // Whether the feed has a batch newer than the client's last time.
        server.on(ProtoIncPB.CMD_CheckClassPhotoListByTimeReq, (c, req) -> {
            HfProtocol.CheckClassPhotoListByTimeReq in = HfProtocol.CheckClassPhotoListByTimeReq.parseFrom(req.body);
            List<Batch> feed = photos.feed(c.user.id, in.getClassId());
            long last = feed.isEmpty() ? 0 : feed.get(0).time;
            c.send(ProtoIncPB.CMD_CheckClassPhotoListByTimeRes, HfProtocol.CheckClassPhotoListByTimeRes.newBuilder().setIsupdate(last > in.getLastTime())
                    .setLastTime((int) last).build());
        });

        server.on(ProtoIncPB.CMD_GetBatchPhotosReq, (c, req) -> {
            int batchId = HfProtocol.GetBatchPhotosReq.parseFrom(req.body).getBatchId();
            HfProtocol.GetBatchPhotosRes.Builder res = HfProtocol.GetBatchPhotosRes.newBuilder().setBatchId(batchId);
            Batch b = photos.batches.get(batchId);
            for (Photo p : b == null ? new ArrayList<Photo>() : b.photos) {
                HfProtocol.GetBatchPhotosRes.PhotoInfo.Builder info = HfProtocol.GetBatchPhotosRes.PhotoInfo.newBuilder()
                        .setPhotoid(p.id).setPraiseCount(p.praisers.size()).setSendTime(p.time);
                for (int praiser : p.praisers) {
                    info.addPraiserList(HfProtocol.GetBatchPhotosRes.PhotoInfo.Praiser.newBuilder().setPraiserId(praiser)
                            .setPraiserName(store.users.get(praiser).name));
                }
                res.addPhotoList(info);
            }
            c.send(ProtoIncPB.CMD_GetBatchPhotosRes, res.build());
        });

        server.on(ProtoIncPB.CMD_GetBatchCommentsReq, (c, req) -> {
            int batchId = HfProtocol.GetBatchCommentsReq.parseFrom(req.body).getBatchId();
            HfProtocol.GetBatchCommentsRes.Builder res = HfProtocol.GetBatchCommentsRes.newBuilder().setBatchId(batchId);
            Batch b = photos.batches.get(batchId);
            for (Comment m : b == null ? new ArrayList<Comment>() : b.comments) {
                res.addCommentList(HfProtocol.GetBatchCommentsRes.Comment.newBuilder().setCommentId(m.id)
                        .setContent(m.content).setSendTime(m.time).setSenderId(m.senderId)
                        .setSenderName(store.users.get(m.senderId).name));
            }
            c.send(ProtoIncPB.CMD_GetBatchCommentsRes, res.build());
        });

        // Comment on a batch of one of the user's classes.
        server.on(ProtoIncPB.CMD_CommentPhotoReq, (c, req) -> {
            HfProtocol.CommentPhotoReq in = HfProtocol.CommentPhotoReq.parseFrom(req.body);
            HfProtocol.CommentPhotoRes.Builder res = HfProtocol.CommentPhotoRes.newBuilder().setBatchId(in.getBatchId());
            Batch b = photos.batches.get(in.getBatchId());
            if (b == null || !photos.inClass(c.user.id, b.classId) || in.getContent().trim().isEmpty()) {
                res.setResult(false);
            } else {
                Comment m = new Comment();
                m.id = store.nextId();
                m.senderId = c.user.id;
                m.content = in.getContent();
                m.time = now();
                b.comments.add(m);
                res.setResult(true).setCommentId(m.id).setCommentTime(m.time);
            }
            c.send(ProtoIncPB.CMD_CommentPhotoRes, res.build());
        });

        // Praise a batch: 0 done (with the new count), 1 praised before, 2 no such batch.
        server.on(ProtoIncPB.CMD_PraiseBatchReq, (c, req) -> {
            HfProtocol.PraiseBatchReq in = HfProtocol.PraiseBatchReq.parseFrom(req.body);
            HfProtocol.PraiseBatchRes.Builder res = HfProtocol.PraiseBatchRes.newBuilder().setBatchId(in.getBatchId())
                    .setContextId(in.getContextId());
            Batch b = photos.batches.get(in.getBatchId());
            if (b == null || !photos.inClass(c.user.id, b.classId)) {
                res.setReturnCode(2);
            } else {
                res.setReturnCode(b.praisers.add(c.user.id) ? 0 : 1).setTotalCnt(b.praisers.size());
            }
            c.send(ProtoIncPB.CMD_PraiseBatchRes, res.build());
        });

        server.on(ProtoIncPB.CMD_PraisePhotoReq, (c, req) -> {
            HfProtocol.PraisePhotoReq in = HfProtocol.PraisePhotoReq.parseFrom(req.body);
            Photo p = photos.photo(in.getPhotoId());
            c.send(ProtoIncPB.CMD_PraisePhotoRes, HfProtocol.PraisePhotoRes.newBuilder().setContextId(in.getContextId()).setPhotoId(in.getPhotoId())
                    .setResult(p != null && p.praisers.add(c.user.id)).build());
        });

        // Only the sender deletes a batch, with its photos and comments.
        server.on(ProtoIncPB.CMD_DeleteBatchReq, (c, req) -> {
            HfProtocol.DeleteBatchReq in = HfProtocol.DeleteBatchReq.parseFrom(req.body);
            Batch b = photos.batches.get(in.getBatchId());
            boolean done = b != null && b.senderId == c.user.id;
            if (done) {
                photos.batches.remove(b.id);
            }
            c.send(ProtoIncPB.CMD_DeleteBatchRes, HfProtocol.DeleteBatchRes.newBuilder().setBatchId(in.getBatchId()).setResult(done).build());
        });
        // Download a photo of one of the user's classes from the resource web server: 0 free, 1 no such
        // photo, 3 not the user's class. Class photos carry no fee.
        server.on(ProtoIncPB.CMD_DownloadPhotoReq, (c, req) -> {
            HfProtocol.DownloadPhotoReq in = HfProtocol.DownloadPhotoReq.parseFrom(req.body);
            HfProtocol.DownloadPhotoRes.Builder res = HfProtocol.DownloadPhotoRes.newBuilder().setUserId(c.user.id)
                    .setPhotoId(in.getPhotoId());
            Batch b = photos.batchOf(in.getPhotoId());
            Files.Resource file = server.files.resources.get(in.getPhotoId());
            if (b == null || file == null) {
                res.setReturnCode(1);
            } else if (!photos.inClass(c.user.id, b.classId)) {
                res.setReturnCode(3);
            } else {
                Store.User author = store.users.get(b.senderId);
                res.setReturnCode(0).setPhotoUrl(server.files.httpBase() + "/res/2/" + file.id)
                        .setFileName(file.id + "." + file.format).setPhotoFee(0).setPhotoAuthorId(author.id)
                        .setPhotoAuthorName(author.name).setPhotoAuthorIcon(author.icon);
            }
            c.send(ProtoIncPB.CMD_DownloadPhotoRes, res.build());
        });

        return photos;
    }

    /** A seeded photo's file: a small picture of one colour. */
    static byte[] picture(int rgb) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Whether the user teaches the class or is a parent of a child in it. */
    boolean inClass(int userId, int classId) {
        Store.SchoolClass cls = store.classes.get(classId);
        if (cls == null) {
            return false;
        }
        if (cls.teachers.contains(userId)) {
            return true;
        }
        for (Store.Child child : store.children.values()) {
            if (child.classId == classId && child.parents.containsKey(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Batches with photos of that class (0: of every class of the user), newest first. */
    List<Batch> feed(int userId, int classId) {
        List<Batch> feed = Store.list(batches.values(), b -> !b.photos.isEmpty()
                && (classId == 0 || b.classId == classId) && inClass(userId, b.classId));
        feed.sort((a, b) -> Long.compare(b.time, a.time));
        return feed;
    }

    Photo photo(int photoId) {
        Batch b = batchOf(photoId);
        return b == null ? null : Store.list(b.photos, p -> p.id == photoId).get(0);
    }

    Batch batchOf(int photoId) {
        for (Batch b : batches.values()) {
            if (!Store.list(b.photos, p -> p.id == photoId).isEmpty()) {
                return b;
            }
        }
        return null;
    }
}
