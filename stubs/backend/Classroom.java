// Part of the backend stand-in (see BackendServer): the social classroom (courses of sponsors in a
// city, their lessons and ticket types, favourites, orders, check-in and comments; 588-619) and the
// home classroom (channels of recorded courses, their lessons, orders; 650-655). Courses, lessons
// and categories come from the seed's "course*" and "mc_*" records.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Classroom {
    /** Order states the app shows: unpaid, paid (lesson to come), done (checked in). */
    static final int UNPAID = 1, PAID = 5, DONE = 7;
    /** Comment types: a reading note and a comment on a social lesson, a comment on a home course. */
    static final int READ = 0, COMMENT = 1, HOME_COMMENT = 2;

    static final class Course {
        int id, areaId, categoryId, subCategoryId, capacity, minutes, sponsorId;
        String city, title, desc, content, ageLimit, tel, sponsorName, sponsorDesc, vrPage;
        final List<String> tags = new ArrayList<>();
        final List<Fee> fees = new ArrayList<>();
        final Set<Integer> favourites = new LinkedHashSet<>();
    }

    static final class Fee {
        int id, price, count;
        String label;
    }

    static final class Lesson {
        int id, start, teacherId, total, joined;
        Course course;
        /** Ticket types with the tickets left for this lesson. */
        final List<Fee> fees = new ArrayList<>();
    }

    static final class CourseOrder extends Store.Order {
        int status, time, payTime, photoId;
        Lesson lesson;
        McCourse mcCourse;
        Fee fee;
        int tickets;
        String address, latlng;
        final Set<Integer> commented = new LinkedHashSet<>();
    }

    static final class Comment {
        int id, type, courseId, userId, ranking, sponsorRanking, teacherRanking, time;
        String text;
        List<Integer> photos;
    }

    static final class McCourse {
        int id, channelId, fee, plays;
        String title, desc, teacherName, teacherDesc;
        final List<String> tags = new ArrayList<>();
        final List<McLesson> lessons = new ArrayList<>();
    }

    static final class McLesson {
        int id, seconds, plays;
        String title, desc, audio, video;
        boolean free;
    }

    private final BackendServer server;
    private final Store store;
    final Map<Integer, String[]> categories = new LinkedHashMap<>();
    final Map<Integer, String[]> areas = new LinkedHashMap<>();
    final Map<Integer, Course> courses = new LinkedHashMap<>();
    final Map<Integer, Lesson> lessons = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<Integer, String[]> channels = new LinkedHashMap<>();
    final Map<Integer, McCourse> mcCourses = new LinkedHashMap<>();

    private Classroom(BackendServer server) {
        this.server = server;
        this.store = server.store;
        for (String[] f : records("course_category")) {
            categories.put(Integer.parseInt(f[1]), f);
        }
        for (String[] f : records("course_area")) {
            areas.put(Integer.parseInt(f[1]), f);
        }
        for (String[] f : records("course")) {
            Course c = new Course();
            c.id = Integer.parseInt(f[1]);
            c.city = f[2];
            c.areaId = Integer.parseInt(f[3]);
            c.subCategoryId = Integer.parseInt(f[4]);
            c.categoryId = Integer.parseInt(categories.get(c.subCategoryId)[2]);
            c.title = f[5];
            c.desc = f[6];
            c.content = f[7];
            c.ageLimit = f[8];
            c.capacity = Integer.parseInt(f[9]);
            c.minutes = Integer.parseInt(f[10]);
            c.tel = f[11];
            c.sponsorId = Integer.parseInt(f[12]);
            c.sponsorName = f[13];
            c.sponsorDesc = f[14];
            c.tags.addAll(java.util.Arrays.asList(f[15].split(",")));
            c.vrPage = f.length > 16 ? f[16] : "";
            courses.put(c.id, c);
        }
        for (String[] f : records("course_fee")) {
            Fee fee = new Fee();
            fee.id = Integer.parseInt(f[2]);
            fee.label = f[3];
            fee.price = Integer.parseInt(f[4]);
            fee.count = Integer.parseInt(f[5]);
            courses.get(Integer.parseInt(f[1])).fees.add(fee);
        }
        for (String[] f : records("course_lesson")) {
            // the start is given as days from today and a time of day
            java.time.LocalDateTime start = java.time.LocalDate.now().plusDays(Integer.parseInt(f[3]))
                    .atTime(java.time.LocalTime.parse(f[4]));
            newLesson(Integer.parseInt(f[1]), courses.get(Integer.parseInt(f[2])),
                    (int) start.atZone(java.time.ZoneId.systemDefault()).toEpochSecond(), Integer.parseInt(f[5]));
        }
        for (String[] f : records("course_order")) {
            Lesson lesson = lessons.get(Integer.parseInt(f[2]));
            Fee fee = fee(lesson, Integer.parseInt(f[3]));
            CourseOrder o = newOrder(Integer.parseInt(f[1]), fee.price);
            o.lesson = lesson;
            o.fee = fee;
            o.tickets = 1;
            o.time = lesson.start;
            o.status = Integer.parseInt(f[4]);
            o.paid = o.status != UNPAID;
            o.payTime = o.paid ? now() : 0;
            fee.count--;
            lesson.joined++;
        }
        for (String[] f : records("course_comment")) {
            Comment cm = new Comment();
            cm.id = store.nextId();
            cm.type = COMMENT;
            cm.userId = Integer.parseInt(f[1]);
            cm.courseId = Integer.parseInt(f[2]);
            cm.ranking = Integer.parseInt(f[3]);
            cm.text = f[4];
            cm.photos = new ArrayList<>();
            cm.time = now();
            comments.add(cm);
        }
        for (String[] f : records("mc_channel")) {
            channels.put(Integer.parseInt(f[1]), f);
        }
        for (String[] f : records("mc_course")) {
            McCourse c = new McCourse();
            c.id = Integer.parseInt(f[1]);
            c.channelId = Integer.parseInt(f[2]);
            c.title = f[3];
            c.desc = f[4];
            c.fee = Integer.parseInt(f[5]);
            c.teacherName = f[6];
            c.teacherDesc = f[7];
            c.tags.addAll(java.util.Arrays.asList(f[8].split(",")));
            mcCourses.put(c.id, c);
        }
        for (String[] f : records("mc_lesson")) {
            McLesson l = new McLesson();
            l.id = Integer.parseInt(f[1]);
            l.title = f[3];
            l.desc = f[4];
            l.seconds = Integer.parseInt(f[5]);
            l.free = "1".equals(f[6]);
            // the seed's split drops empty fields at the end of a line
            l.audio = f.length > 7 && !f[7].isEmpty() ? server.files.httpBase() + f[7] : "";
            l.video = f.length > 8 ? server.files.httpBase() + f[8] : "";
            mcCourses.get(Integer.parseInt(f[2])).lessons.add(l);
        }
    }

    private List<String[]> records(String kind) {
        return store.records.getOrDefault(kind, new ArrayList<>());
    }

    private Lesson newLesson(int id, Course course, int start, int teacherId) {
        Lesson l = new Lesson();
        l.id = id;
        l.course = course;
        l.start = start;
        l.teacherId = teacherId;
        l.total = course.capacity;
        for (Fee f : course.fees) {
            Fee left = new Fee();
            left.id = f.id;
            left.label = f.label;
            left.price = f.price;
            left.count = f.count;
            l.fees.add(left);
        }
        lessons.put(l.id, l);
        return l;
    }

    private static Fee fee(Lesson lesson, int id) {
        for (Fee f : lesson.fees) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private String userName(int id) {
        Store.User u = store.users.get(id);
        return u == null ? "" : u.name;
    }

    /** Mean of the course rankings of a course's comments (rankings are stars times ten). */
    private int ranking(int type, int courseId) {
        int sum = 0, n = 0;
        for (Comment c : comments) {
            if (c.type == type && c.courseId == courseId) {
                sum += c.ranking;
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    private List<CourseOrder> ordersOf(int userId) {
        List<CourseOrder> out = new ArrayList<>();
        for (Store.Order o : store.orders.values()) {
            if (o instanceof CourseOrder && o.userId == userId) {
                out.add(0, (CourseOrder) o);
            }
        }
        return out;
    }

    private CourseOrder order(String id, int userId) {
        Store.Order o = store.orders.get(id);
        return o instanceof CourseOrder && o.userId == userId ? (CourseOrder) o : null;
    }

    private CourseOrder newOrder(int userId, int price) {
        CourseOrder o = new CourseOrder();
        o.id = String.valueOf(store.nextId());
        o.userId = userId;
        o.price = price;
        o.time = now();
        store.orders.put(o.id, o);
        return o;
    }

    /** A paid home course: the user's order of it that is paid. */
    private boolean bought(int userId, McCourse c) {
        for (CourseOrder o : ordersOf(userId)) {
            if (o.mcCourse == c && o.paid) {
                return true;
            }
        }
        return false;
    }

    private boolean commented(int userId, int type, int courseId) {
        for (Comment c : comments) {
            if (c.type == type && c.courseId == courseId && c.userId == userId) {
                return true;
            }
        }
        return false;
    }

    /** Home course flags: 1 has audio, 2 has video, 4 to be bought, 8 may be commented. */
    private int courseFlags(int userId, McCourse c) {
        int flags = c.fee > 0 && !bought(userId, c) ? 4 : 8;
        for (McLesson l : c.lessons) {
            flags |= (l.audio.isEmpty() ? 0 : 1) | (l.video.isEmpty() ? 0 : 2);
        }
        return commented(userId, HOME_COMMENT, c.id) ? flags & ~8 : flags;
    }

    static byte[] qrCode(String text) {
        try {
            com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 240,
                    java.awt.image.BufferedImage.TYPE_BYTE_GRAY);
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A second of silence: MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes) whose granules are empty. */
    private static byte[] silence() {
        byte[] mp3 = new byte[417 * 38];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
        }
        return mp3;
    }

    static void register(BackendServer server) {
        Classroom room = new Classroom(server);
        Store store = server.store;

        // The check-in code of a paid order as a QR image, and the material page of a home course.
        server.files.serve("/checkin/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring(9);
            byte[] png = null;
            synchronized (store) {
                Store.Order o = store.orders.get(id);
                png = o instanceof CourseOrder && o.paid ? qrCode(id) : null;
            }
            Files.reply(exchange, "image/png", png);
        });
        server.files.serve("/course/", exchange -> {
            McCourse course;
            synchronized (store) {
                course = room.mcCourses.get(Integer.parseInt(exchange.getRequestURI().getPath().substring(8)));
            }
            Files.reply(exchange, "text/html; charset=utf-8", course == null ? null : ("<html><body><h3>" + course.title
                    + "</h3><p>" + course.teacherName + ": " + course.teacherDesc + "</p><p>" + course.desc
                    + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });

        // A home lesson's audio, a second of silence, and its video, a second of one colour
        // (lesson.mp4, made once with ffmpeg), at each lesson's addresses.
        server.files.serve("/media/", exchange -> {
            String at = server.files.httpBase() + exchange.getRequestURI().getPath();
            McLesson lesson;
            synchronized (store) {
                lesson = room.mcCourses.values().stream().flatMap(course -> course.lessons.stream())
                        .filter(l -> l.audio.equals(at) || l.video.equals(at)).findFirst().orElse(null);
            }
            if (lesson != null && lesson.video.equals(at)) {
                Files.reply(exchange, "video/mp4", java.nio.file.Files.readAllBytes(server.seed.resolveSibling("lesson.mp4")));
            } else {
                Files.reply(exchange, "audio/mpeg", lesson != null ? silence() : null);
            }
        });

        // Category filter: top categories of the courses in the city, then sub categories of one.
        server.on(ProtoIncPB.CMD_GetActivityCategoryReq, (c, req) -> {
            HfProtocol.GetActivityCategoryReq in = HfProtocol.GetActivityCategoryReq.parseFrom(req.body);
            HfProtocol.GetActivityCategoryRes.Builder res = HfProtocol.GetActivityCategoryRes.newBuilder();
            Set<Integer> ids = new LinkedHashSet<>();
            for (Course course : room.courses.values()) {
                if (course.city.equals(in.getCityName())) {
                    ids.add(course.categoryId);
                }
            }
            for (int id : ids) {
                res.addCategoryList(HfProtocol.GetActivityCategoryRes.Category.newBuilder().setCategoryId(id)
                        .setCategoryName(room.categories.get(id)[3]));
            }
            c.send(ProtoIncPB.CMD_GetActivityCategoryRes, res.build());
        });
        server.on(ProtoIncPB.CMD_GetActivitySubCategoryReq, (c, req) -> {
            HfProtocol.GetActivitySubCategoryReq in = HfProtocol.GetActivitySubCategoryReq.parseFrom(req.body);
            HfProtocol.GetActivitySubCategoryRes.Builder res = HfProtocol.GetActivitySubCategoryRes.newBuilder();
            for (String[] f : room.categories.values()) {
                if (Integer.parseInt(f[2]) == in.getCategoryId()) {
                    res.addCategoryList(HfProtocol.GetActivitySubCategoryRes.Category.newBuilder()
                            .setCategoryId(Integer.parseInt(f[1])).setCategoryName(f[3]));
                }
            }
            c.send(ProtoIncPB.CMD_GetActivitySubCategoryRes, res.build());
        });
        server.on(ProtoIncPB.CMD_GetActivityAreaListReq, (c, req) -> {
            HfProtocol.GetActivityAreaListReq in = HfProtocol.GetActivityAreaListReq.parseFrom(req.body);
            HfProtocol.GetActivityAreaListRes.Builder res = HfProtocol.GetActivityAreaListRes.newBuilder();
            for (String[] f : room.areas.values()) {
                if (f[2].equals(in.getCityName())) {
                    res.addAreaList(HfProtocol.GetActivityAreaListRes.Area.newBuilder()
                            .setAreaId(Integer.parseInt(f[1])).setAreaName(f[3]));
                }
            }
            c.send(ProtoIncPB.CMD_GetActivityAreaListRes, res.build());
        });

        // Courses matching the filters (unset ones match all), a page after from_activity_id.
        server.on(ProtoIncPB.CMD_GetActivityListReq, (c, req) -> {
            HfProtocol.GetActivityListReq in = HfProtocol.GetActivityListReq.parseFrom(req.body);
            HfProtocol.GetActivityListRes.Builder res = HfProtocol.GetActivityListRes.newBuilder()
                    .setContextid(in.getContextid());
            for (Course course : room.courses.values()) {
                if (res.getActivityListCount() == in.getPageSize() || course.id <= in.getFromActivityId()
                        || in.hasCity() && !course.city.equals(in.getCity())
                        || in.hasAreaId() && course.areaId != in.getAreaId()
                        || in.hasCategoryId() && course.categoryId != in.getCategoryId()
                        || in.getSubCategoryId() != 0 && course.subCategoryId != in.getSubCategoryId()
                        || in.hasKey() && !(course.title + course.desc + course.sponsorName).contains(in.getKey())) {
                    continue;
                }
                HfProtocol.GetActivityListRes.Activity.Builder a = HfProtocol.GetActivityListRes.Activity.newBuilder()
                        .setActivityId(course.id).setTitle(course.title).setDesc(course.desc)
                        .setRanking(room.ranking(COMMENT, course.id)).setSponsorId(course.sponsorId)
                        .setSponsorName(course.sponsorName);
                int joined = 0, total = 0;
                boolean inTime = !in.hasFromTime() && !in.hasEndTime();
                for (Lesson l : room.lessons.values()) {
                    if (l.course == course) {
                        joined += l.joined;
                        total += l.total;
                        inTime |= l.start >= in.getFromTime() && (!in.hasEndTime() || l.start <= in.getEndTime());
                    }
                }
                if (!inTime) {
                    continue;
                }
                for (Fee f : course.fees) {
                    a.addFeeList(f.price);
                }
                for (String tag : course.tags) {
                    a.addTagList(HfProtocol.GetActivityDetailsRes.Tag.newBuilder().setTagLabel(tag));
                }
                res.addActivityList(a.setJoinedCount(joined).setTotalCount(total));
            }
            c.send(ProtoIncPB.CMD_GetActivityListRes, res.build());
        });

        server.on(ProtoIncPB.CMD_GetActivityDetailsReq, (c, req) -> {
            HfProtocol.GetActivityDetailsReq in = HfProtocol.GetActivityDetailsReq.parseFrom(req.body);
            Course course = room.courses.get(in.getCourseId());
            HfProtocol.GetActivityDetailsRes.Builder res = HfProtocol.GetActivityDetailsRes.newBuilder();
            if (course != null) {
                int count = 0;
                for (Comment cm : room.comments) {
                    count += cm.type == COMMENT && cm.courseId == course.id ? 1 : 0;
                }
                res.setCourseId(course.id).setCourseTitle(course.title).setCourseDesc(course.desc)
                        .setCourseContent(course.content).setCourseCapacity(course.capacity)
                        .setCourseDuration(course.minutes).setCourseTel(course.tel)
                        .setCourseRanking(room.ranking(COMMENT, course.id)).setCommentCount(count)
                        .setSponsorId(course.sponsorId).setSponsorName(course.sponsorName)
                        .setSponsorDesc(course.sponsorDesc)
                        .setSponsorVrUrl(course.vrPage.isEmpty() ? "" : server.files.httpBase() + course.vrPage)
                        .setBFavourite(course.favourites.contains(c.user.id));
                for (String tag : course.tags) {
                    res.addSponsorTag(HfProtocol.GetActivityDetailsRes.Tag.newBuilder().setTagLabel(tag));
                }
                for (Lesson l : room.lessons.values()) {
                    if (l.course != course) {
                        continue;
                    }
                    HfProtocol.GetActivityDetailsRes.Lesson.Builder lb = HfProtocol.GetActivityDetailsRes.Lesson
                            .newBuilder().setLessonId(l.id).setStartTime(l.start).setTeacherId(l.teacherId)
                            .setTeacher(room.userName(l.teacherId)).setTotalCount(l.total).setJoinedCount(l.joined);
                    for (Fee f : l.fees) {
                        lb.addFeeList(HfProtocol.GetActivityDetailsRes.Fee.newBuilder().setFeeId(f.id)
                                .setFeeLabel(f.label).setFeePrice(f.price).setFreeCount(f.count));
                    }
                    res.addLessonList(lb);
                }
            }
            c.send(ProtoIncPB.CMD_GetActivityDetailsRes, res.build());
        });

        server.on(ProtoIncPB.CMD_SetFavouriteCourseReq, (c, req) -> {
            HfProtocol.SetFavouriteCourseReq in = HfProtocol.SetFavouriteCourseReq.parseFrom(req.body);
            Course course = room.courses.get(in.getCourseId());
            if (course != null && in.getFavourite()) {
                course.favourites.add(c.user.id);
            } else if (course != null) {
                course.favourites.remove(c.user.id);
            }
            c.send(ProtoIncPB.CMD_SetFavouriteCourseRes, HfProtocol.SetFavouriteCourseRes.newBuilder()
                    .setFavourite(course != null && course.favourites.contains(c.user.id)).build());
        });

        // Comments of a course by type, newest first, a page after comment_id.
        server.on(ProtoIncPB.CMD_GetCommentReq, (c, req) -> {
            HfProtocol.GetCommentReq in = HfProtocol.GetCommentReq.parseFrom(req.body);
            HfProtocol.GetCommentRes.Builder res = HfProtocol.GetCommentRes.newBuilder()
                    .setCourseRanking(room.ranking(in.getCommentType(), in.getCourseId()));
            boolean after = in.getCommentId() == 0;
            for (int i = room.comments.size() - 1; i >= 0 && res.getCommentListCount() < in.getPageSize(); i--) {
                Comment cm = room.comments.get(i);
                if (after && cm.type == in.getCommentType() && cm.courseId == in.getCourseId()) {
                    Store.User from = store.users.get(cm.userId);
                    res.addCommentList(HfProtocol.GetCommentRes.Comment.newBuilder().setCommentId(cm.id)
                            .setCommentContent(cm.text).setCommentRanking(cm.ranking).setCommentTime(cm.time)
                            .setFromId(cm.userId).setFromName(from.name).setFromIcon(from.icon));
                }
                after |= cm.id == in.getCommentId();
            }
            c.send(ProtoIncPB.CMD_GetCommentRes, res.build());
        });

        // A ticket for a lesson: 0 done, 1 too few tickets left, 2 no such lesson or ticket type,
        // 3 already signed up for the lesson. A free ticket is paid at once.
        server.on(ProtoIncPB.CMD_CreateActivityOrderReq, (c, req) -> {
            HfProtocol.CreateActivityOrderReq in = HfProtocol.CreateActivityOrderReq.parseFrom(req.body);
            HfProtocol.CreateActivityOrderRes.Builder res = HfProtocol.CreateActivityOrderRes.newBuilder();
            Lesson lesson = room.lessons.get(in.getLessonId());
            Fee fee = lesson == null ? null : fee(lesson, in.getTicketId());
            boolean joined = false;
            for (CourseOrder o : room.ordersOf(c.user.id)) {
                joined |= o.lesson == lesson;
            }
            if (fee == null) {
                res.setReturnCode(2);
            } else if (joined) {
                res.setReturnCode(3);
            } else if (fee.count < in.getTicketCnt() || lesson.total - lesson.joined < in.getTicketCnt()) {
                res.setReturnCode(1);
            } else {
                CourseOrder o = room.newOrder(c.user.id, fee.price * in.getTicketCnt());
                o.lesson = lesson;
                o.fee = fee;
                o.tickets = in.getTicketCnt();
                o.time = lesson.start;
                o.paid = o.price == 0;
                o.status = o.paid ? PAID : UNPAID;
                o.payTime = o.paid ? now() : 0;
                fee.count -= o.tickets;
                lesson.joined += o.tickets;
                res.setReturnCode(0).setOrderId(o.id).setOrderPrice(o.price).setOrderStatus(o.status)
                        .setOrderTime(o.time);
            }
            c.send(ProtoIncPB.CMD_CreateActivityOrderRes, res.build());
        });

        // The user's course orders in the states asked (0 for all), newest first, after from_order_id.
        server.on(ProtoIncPB.CMD_ActivityGetOrderListReq, (c, req) -> {
            HfProtocol.ActivityGetOrderListReq in = HfProtocol.ActivityGetOrderListReq.parseFrom(req.body);
            HfProtocol.ActivityGetOrderListRes.Builder res = HfProtocol.ActivityGetOrderListRes.newBuilder()
                    .setContext(in.getContext()).setDir(in.getDir());
            boolean after = "0".equals(in.getFromOrderId());
            for (CourseOrder o : room.ordersOf(c.user.id)) {
                if (after && o.lesson != null && res.getOrderListCount() < in.getRequireCount()
                        && (in.getOrderStatusList().contains(0) || in.getOrderStatusList().contains(o.status))) {
                    Course course = o.lesson.course;
                    // what may be done with it: 1 write a reading note, 2 comment, 4 check in
                    int privs = o.status == PAID ? 4 : 0;
                    if (o.status == DONE) {
                        privs |= (o.commented.contains(READ) ? 0 : 1) | (o.commented.contains(COMMENT) ? 0 : 2);
                    }
                    res.addOrderList(HfProtocol.ActivityGetOrderListRes.OrderItem.newBuilder().setOrderId(o.id)
                            .setOrderStatus(o.status).setOrderTime(o.time).setOrderFee(o.price).setOrderType(1)
                            .setOrderPrivs(privs).setCourseId(course.id).setCourseName(course.title)
                            .setCourseDesc(course.desc).setFromUserId(o.lesson.teacherId)
                            .setFromUserName(room.userName(o.lesson.teacherId)));
                }
                after |= o.id.equals(in.getFromOrderId());
            }
            c.send(ProtoIncPB.CMD_ActivityGetOrderListRes, res.build());
        });

        server.on(ProtoIncPB.CMD_ActivityGetOrderDetailsReq, (c, req) -> {
            HfProtocol.ActivityGetOrderDetailsReq in = HfProtocol.ActivityGetOrderDetailsReq.parseFrom(req.body);
            CourseOrder o = room.order(in.getOrderId(), c.user.id);
            HfProtocol.ActivityGetOrderDetailsRes.Builder res = HfProtocol.ActivityGetOrderDetailsRes.newBuilder();
            if (o == null || o.lesson == null) {
                res.setReturnCode(1);
            } else {
                res.setReturnCode(0).setOrderId(o.id).setCourseName(o.lesson.course.title)
                        .setStartTime(o.lesson.start).setEndTime(o.lesson.start + o.lesson.course.minutes * 60)
                        .setPayTime(o.payTime).setQrcodeUrl(o.paid ? server.files.httpBase() + "/checkin/" + o.id : "");
            }
            c.send(ProtoIncPB.CMD_ActivityGetOrderDetailsRes, res.build());
        });

        // Check-in at a paid lesson with a photo (uploaded before) and where the user was.
        server.on(ProtoIncPB.CMD_ActivityCheckInReq, (c, req) -> {
            HfProtocol.ActivityCheckInReq in = HfProtocol.ActivityCheckInReq.parseFrom(req.body);
            CourseOrder o = room.order(in.getOrderId(), c.user.id);
            boolean ok = o != null && o.status == PAID && server.files.resources.containsKey(in.getPhotoId());
            if (ok) {
                o.status = DONE;
                o.photoId = in.getPhotoId();
                o.address = in.getClientAddress();
                o.latlng = in.getClientLatlng();
            }
            c.send(ProtoIncPB.CMD_ActivityCheckInRes, HfProtocol.ActivityCheckInRes.newBuilder().setReturnCode(ok ? 0 : 1).build());
        });

        // A comment or reading note on a done order's course, or (type 2) a comment on a home
        // course, whose id comes as the order id: 0 done, 1 refused.
        server.on(ProtoIncPB.CMD_CommentReq, (c, req) -> {
            HfProtocol.CommentReq in = HfProtocol.CommentReq.parseFrom(req.body);
            Comment cm = new Comment();
            if (in.getCommentType() == HOME_COMMENT) {
                McCourse course = room.mcCourses.get(Integer.parseInt(in.getOrderId()));
                cm.courseId = course != null && (room.courseFlags(c.user.id, course) & 8) != 0 ? course.id : 0;
            } else {
                CourseOrder o = room.order(in.getOrderId(), c.user.id);
                boolean ok = o != null && o.status == DONE && o.commented.add(in.getCommentType());
                cm.courseId = ok ? o.lesson.course.id : 0;
            }
            if (cm.courseId != 0) {
                cm.id = store.nextId();
                cm.type = in.getCommentType();
                cm.userId = c.user.id;
                cm.text = in.getDesc();
                cm.ranking = in.getCourseRanking();
                cm.sponsorRanking = in.getSponsorRanking();
                cm.teacherRanking = in.getTeacherRanking();
                cm.photos = new ArrayList<>(in.getPhotoIdList());
                cm.time = now();
                room.comments.add(cm);
            }
            c.send(ProtoIncPB.CMD_CommentRes, HfProtocol.CommentRes.newBuilder().setReturnCode(cm.courseId != 0 ? 0 : 1).build());
        });

        // Publishing lessons: the courses the user teaches, the user's lessons, a new lesson.
        server.on(ProtoIncPB.CMD_ActivityGetOwnCourseReq, (c, req) -> {
            HfProtocol.ActivityGetOwnCourseRes.Builder res = HfProtocol.ActivityGetOwnCourseRes.newBuilder();
            for (Course course : room.courses.values()) {
                if (course.sponsorId == c.user.id) {
                    res.addCourseList(HfProtocol.ActivityGetOwnCourseRes.Course.newBuilder().setCourseId(course.id)
                            .setCourseName(course.title).setSponsorId(course.sponsorId)
                            .setSponsorName(course.sponsorName));
                }
            }
            c.send(ProtoIncPB.CMD_ActivityGetOwnCourseRes, res.build());
        });
        server.on(ProtoIncPB.CMD_ActivityGetOwnLessonesReq, (c, req) -> {
            HfProtocol.ActivityGetOwnLessonesRes.Builder res = HfProtocol.ActivityGetOwnLessonesRes.newBuilder();
            for (Lesson l : room.lessons.values()) {
                if (l.teacherId == c.user.id) {
                    res.addLessonList(HfProtocol.ActivityGetOwnLessonesRes.Lesson.newBuilder().setLessonId(l.id)
                            .setLessonName(l.course.title).setStartTime(l.start)
                            .setEndTime(l.start + l.course.minutes * 60).setAllowedCount(l.total - l.joined)
                            .setSponsorId(l.course.sponsorId));
                }
            }
            c.send(ProtoIncPB.CMD_ActivityGetOwnLessonesRes, res.build());
        });
        server.on(ProtoIncPB.CMD_ActivityPublishLessonReq, (c, req) -> {
            HfProtocol.ActivityPublishLessonReq in = HfProtocol.ActivityPublishLessonReq.parseFrom(req.body);
            Course course = room.courses.get(in.getCourseId());
            boolean ok = course != null && course.sponsorId == c.user.id && (c.user.privileges & 0x4000) != 0;
            if (ok) {
                room.newLesson(store.nextId(), course, in.getStartTime(), c.user.id);
            }
            c.send(ProtoIncPB.CMD_ActivityPublishLessonRes, HfProtocol.ActivityPublishLessonRes.newBuilder().setReturnCode(ok ? 0 : 1).build());
        });
        server.on(ProtoIncPB.CMD_ActivityGetLessonDetailsReq, (c, req) -> {
            HfProtocol.ActivityGetLessonDetailsReq in = HfProtocol.ActivityGetLessonDetailsReq.parseFrom(req.body);
            Lesson l = room.lessons.get(in.getLessonId());
            HfProtocol.ActivityGetLessonDetailsRes.Builder res = HfProtocol.ActivityGetLessonDetailsRes.newBuilder();
            if (l == null) {
                res.setReturnCode(1);
            } else {
                res.setReturnCode(0).setLessonId(l.id).setLessonName(l.course.title).setStartTime(l.start)
                        .setEndTime(l.start + l.course.minutes * 60).setDuration(l.course.minutes)
                        .setLessonLimit(l.course.ageLimit).setAllowedCount(l.total - l.joined);
            }
            c.send(ProtoIncPB.CMD_ActivityGetLessonDetailsRes, res.build());
        });

        // Home classroom: channels with their courses (a course matches the key by title or
        // description), a page of channels after from_item_id.
        server.on(ProtoIncPB.CMD_MCGetListReq, (c, req) -> {
            HfProtocol.MCGetListReq in = HfProtocol.MCGetListReq.parseFrom(req.body);
            HfProtocol.MCGetListRes.Builder res = HfProtocol.MCGetListRes.newBuilder().setContextid(in.getContextid());
            for (String[] f : room.channels.values()) {
                int id = Integer.parseInt(f[1]);
                if (id <= in.getFromItemId() || res.getChannelListCount() == in.getPageSize()) {
                    continue;
                }
                HfProtocol.MCGetListRes.Channel.Builder ch = HfProtocol.MCGetListRes.Channel.newBuilder()
                        .setChannelId(id).setChannelName(f[2]).setChannelDesc(f[3]);
                for (McCourse course : room.mcCourses.values()) {
                    if (course.channelId == id && (course.title + course.desc).contains(in.getKey())) {
                        ch.addCourseList(HfProtocol.MCGetListRes.Course.newBuilder().setCourseId(course.id)
                                .setCourseTitle(course.title).setCourseDesc(course.desc).setFee(course.fee)
                                .setCourseRanking(room.ranking(HOME_COMMENT, course.id)).setPlays(course.plays)
                                .setFlags(room.courseFlags(c.user.id, course)).setTeacherName(course.teacherName)
                                .setTeacherDesc(course.teacherDesc).addAllTagList(course.tags)
                                .setCourseUrl(server.files.httpBase() + "/course/" + course.id));
                    }
                }
                if (ch.getCourseListCount() > 0) {
                    res.addChannelList(ch);
                }
            }
            c.send(ProtoIncPB.CMD_MCGetListRes, res.build());
        });

        // Lessons of a home course after from_item_id; lesson flags: 1 audio, 2 video, 4 to be
        // bought, 16 not out yet (nothing to play).
        server.on(ProtoIncPB.CMD_MCGetLessonListReq, (c, req) -> {
            HfProtocol.MCGetLessonListReq in = HfProtocol.MCGetLessonListReq.parseFrom(req.body);
            McCourse course = room.mcCourses.get(in.getCourseId());
            HfProtocol.MCGetLessonListRes.Builder res = HfProtocol.MCGetLessonListRes.newBuilder();
            if (course != null) {
                int flags = room.courseFlags(c.user.id, course), seconds = 0;
                boolean after = in.getFromItemId() == 0;
                for (McLesson l : course.lessons) {
                    seconds += l.seconds;
                    if (after && res.getLessonListCount() < in.getPageSize()) {
                        int media = (l.audio.isEmpty() ? 0 : 1) | (l.video.isEmpty() ? 0 : 2);
                        res.addLessonList(HfProtocol.MCGetLessonListRes.Lesson.newBuilder().setLessonId(l.id)
                                .setLessonTitle(l.title).setLessonDesc(l.desc).setLessonDuration(l.seconds)
                                .setPlays(l.plays).setAudioUrl(l.audio).setVideoUrl(l.video)
                                .setFlags(media | ((flags & 4) != 0 && !l.free ? 4 : 0) | (media == 0 ? 16 : 0)));
                    }
                    after |= l.id == in.getFromItemId();
                }
                res.setCourseFlags(flags).setCourseDurations(seconds);
            }
            c.send(ProtoIncPB.CMD_MCGetLessonListRes, res.build());
        });

        // An order for a home course: 0 done (an unpaid order, made again if one is open), 1 bought.
        server.on(ProtoIncPB.CMD_MCOrderReq, (c, req) -> {
            HfProtocol.MCOrderReq in = HfProtocol.MCOrderReq.parseFrom(req.body);
            McCourse course = room.mcCourses.get(in.getCourseId());
            HfProtocol.MCOrderRes.Builder res = HfProtocol.MCOrderRes.newBuilder();
            if (course == null) {
                res.setReturnCode(9999);
            } else if (room.bought(c.user.id, course)) {
                res.setReturnCode(1);
            } else {
                CourseOrder o = null;
                for (CourseOrder open : room.ordersOf(c.user.id)) {
                    o = open.mcCourse == course ? open : o;
                }
                if (o == null) {
                    o = room.newOrder(c.user.id, course.fee);
                    o.mcCourse = course;
                    o.status = UNPAID;
                }
                res.setReturnCode(0).setOrderId(o.id).setTotalFee(o.price).setPlatformId(6);
            }
            c.send(ProtoIncPB.CMD_MCOrderRes, res.build());
        });
    }
}
