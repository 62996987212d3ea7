// Part of the backend stand-in (see BackendServer): system messages (notices). A teacher sends one
// to the classes of a school (their teachers, parents or both); seeded notices go to every user.
// Each receiver lists, reads and deletes them; the resource web server shows each notice's page.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Notices {
    static final int TO_ALL = 1;
    static final int TO_PARENTS = 2;
    static final int TO_TEACHERS = 3;

    static final class Notice {
        int id;
        int fromId;
        String fromName;
        int fromIcon;
        String title;
        String content;
        int type;
        int sourceId;
        long time;
        final List<Integer> images = new ArrayList<>();
        /** Receivers; null for every user. */
        Set<Integer> to;
        final Set<Integer> read = new HashSet<>();
        final Set<Integer> deleted = new HashSet<>();

        boolean inboxOf(int userId) {
            return (to == null || to.contains(userId) || fromId == userId) && !deleted.contains(userId);
        }
    }

    private Notices() {
    }

    private static Notice find(List<Notice> notices, int id, int userId) {
        for (Notice n : notices) {
            if (n.id == id && n.inboxOf(userId)) {
                return n;
            }
        }
        return null;
    }

    /** The schools where a user teaches a class. */
    private static Set<Integer> schoolsTaught(Store store, int userId) {
        Set<Integer> schools = new java.util.LinkedHashSet<>();
        for (Store.SchoolClass cls : store.classes.values()) {
            if (cls.teachers.contains(userId)) {
                schools.add(cls.kindergartenId);
            }
        }
        return schools;
    }

    static void register(BackendServer server) {
        Store store = server.store;
        List<Notice> notices = new ArrayList<>();
        for (String[] f : store.records.getOrDefault("notice", new ArrayList<>())) {
            Notice n = new Notice();
            n.id = store.nextId();
            n.type = Integer.parseInt(f[1]);
            n.fromName = f[2];
            n.title = f[3];
            n.content = f[4];
            n.time = System.currentTimeMillis() / 1000;
            notices.add(n);
        }

        server.on(ProtoIncPB.CMD_GetSysmsgSchoolListReq, (c, req) -> {
            HfProtocol.GetSysmsgSchoolListReq in = HfProtocol.GetSysmsgSchoolListReq.parseFrom(req.body);
            HfProtocol.GetSysmsgSchoolListRes.Builder res = HfProtocol.GetSysmsgSchoolListRes.newBuilder()
                    .setContextId(in.getContextId()).setServerAnchor(1);
            for (int id : schoolsTaught(store, c.user.id)) {
                res.addSchoolList(HfProtocol.GetSysmsgSchoolListRes.School.newBuilder().setAction(1).setSchoolId(id)
                        .setSchoolName(store.kindergartens.get(id).name).setServerAnchor(1));
            }
            c.send(ProtoIncPB.CMD_GetSysmsgSchoolListRes, res.build());
        });

        // To the classes of a school the sender teaches in (class 0: all its classes).
        server.on(ProtoIncPB.CMD_SendSysMessageReq, (c, req) -> {
            HfProtocol.SendSysMessageReq in = HfProtocol.SendSysMessageReq.parseFrom(req.body);
            HfProtocol.SendSysMessageRes.Builder res = HfProtocol.SendSysMessageRes.newBuilder()
                    .setContextId(in.getContextId()).setResult(schoolsTaught(store, c.user.id).contains(in.getSchoolId()));
            if (res.getResult()) {
                Notice n = new Notice();
                n.id = store.nextId();
                n.fromId = c.user.id;
                n.fromName = in.getUserName();
                n.fromIcon = in.getUserIcon();
                n.title = in.getMsgTitle();
                n.content = in.getMsgContent();
                n.type = in.getMsgType();
                n.sourceId = in.getSourceId();
                n.time = System.currentTimeMillis() / 1000;
                n.images.addAll(in.getImagesList());
                n.to = new HashSet<>();
                for (Store.SchoolClass cls : store.classes.values()) {
                    if (cls.kindergartenId == in.getSchoolId() && (in.getToClassIdList().contains(0)
                            || in.getToClassIdList().contains(cls.id))) {
                        if (in.getUserDirection() == TO_ALL || in.getUserDirection() == TO_TEACHERS) {
                            n.to.addAll(cls.teachers);
                        }
                        if (in.getUserDirection() == TO_ALL || in.getUserDirection() == TO_PARENTS) {
                            n.to.addAll(Contacts.membersOf(store, cls.id));
                            n.to.removeAll(in.getUserDirection() == TO_PARENTS ? cls.teachers : new HashSet<Integer>());
                        }
                    }
                }
                n.to.remove(c.user.id);
                notices.add(n);
                res.setSysMsgId(n.id).setMsgTime(n.time);
                for (int userId : n.to) {
                    for (BackendServer.Conn to : server.connsOf(userId)) {
                        to.send(ProtoIncPB.CMD_NotifySysMessage, HfProtocol.NotifySysMessage.newBuilder().setSysMsgId(n.id).setFromId(n.fromId)
                                .setFromName(n.fromName).setFromIcon(n.fromIcon).setMsgTitle(n.title)
                                .setMsgContent(n.content).setMsgType(n.type).setSourceId(n.sourceId).setMsgTime(n.time)
                                .addAllImages(n.images).build());
                    }
                }
            }
            c.send(ProtoIncPB.CMD_SendSysMessageRes, res.build());
        });

        // count 0: the notices of that type newer than from_time; else at most count older than
        // from_time (0: the newest), each as a NotifySysMessageHistory, then how many came.
        server.on(ProtoIncPB.CMD_GetSysMessageListByTimeReq, (c, req) -> {
            HfProtocol.GetSysMessageListByTimeReq in = HfProtocol.GetSysMessageListByTimeReq.parseFrom(req.body);
            List<Notice> found = new ArrayList<>();
            for (int i = notices.size() - 1; i >= 0; i--) {
                Notice n = notices.get(i);
                boolean inTime = in.getCount() == 0 ? n.time > in.getFromTime()
                        : (in.getFromTime() == 0 || n.time < in.getFromTime()) && found.size() < in.getCount();
                if (n.type == in.getMsgType() && n.inboxOf(c.user.id) && inTime) {
                    found.add(n);
                }
            }
            for (Notice n : found) {
                c.send(ProtoIncPB.CMD_NotifySysMessageHistory, HfProtocol.NotifySysMessageHistory.newBuilder().setSysMsgId(n.id).setFromId(n.fromId)
                        .setFromName(n.fromName).setFromIcon(n.fromIcon).setMsgTitle(n.title).setMsgContent(n.content)
                        .setMsgType(n.type).setSourceId(n.sourceId).setMsgTime(n.time).addAllImages(n.images)
                        .setState(n.read.contains(c.user.id) ? 1 : 0).build());
            }
            c.send(ProtoIncPB.CMD_GetSysMessageListRes, HfProtocol.GetSysMessageListRes.newBuilder().setCount(found.size()).build());
        });

        // A receiver's acknowledgement of a pushed notice: nothing to answer.
        server.on(ProtoIncPB.CMD_NotifySysMessageResult, (c, req) -> {
        });

        // Read.
        server.on(ProtoIncPB.CMD_NotifySysMessageState, (c, req) -> {
            HfProtocol.NotifySysMessageState in = HfProtocol.NotifySysMessageState.parseFrom(req.body);
            Notice n = find(notices, in.getMsgId(), c.user.id);
            if (n != null && in.getState() == 1) {
                n.read.add(c.user.id);
            }
        });

        // Deleted from the user's own list: 1 done, 0 no such notice there.
        server.on(ProtoIncPB.CMD_DeleteSysMessageReq, (c, req) -> {
            HfProtocol.DeleteSysMessageReq in = HfProtocol.DeleteSysMessageReq.parseFrom(req.body);
            Notice n = find(notices, in.getMsgId(), c.user.id);
            if (n != null) {
                n.deleted.add(c.user.id);
            }
            c.send(ProtoIncPB.CMD_DeleteSysMessageRes, HfProtocol.DeleteSysMessageRes.newBuilder().setMsgId(in.getMsgId()).setResult(n == null ? 0 : 1).build());
        });

        // The notice's page: ?userId=..&notifyId=.., for a user whose list holds it.
        server.files.page("/sysmsg", query -> {
            java.util.Map<String, Integer> q = new java.util.HashMap<>();
            for (String pair : (query == null ? "" : query).split("&")) {
                String[] kv = pair.split("=");
                if (kv.length == 2 && kv[1].matches("\\d+")) {
                    q.put(kv[0], Integer.parseInt(kv[1]));
                }
            }
            Notice n = find(notices, q.getOrDefault("notifyId", 0), q.getOrDefault("userId", 0));
            if (n == null) {
                return null;
            }
            StringBuilder html = new StringBuilder("<html><body><h3>").append(escape(n.title)).append("</h3><p>")
                    .append(escape(n.fromName)).append("</p><p>").append(escape(n.content)).append("</p>");
            for (int image : n.images) {
                html.append("<img src=\"/res/14/").append(image).append("\"/>");
            }
            return html.append("</body></html>").toString();
        });
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
