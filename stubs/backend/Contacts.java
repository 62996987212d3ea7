// Part of the backend stand-in (see BackendServer): the contact book. A user's schools and classes
// are those where the user teaches or has a child; a class's members are its teachers and the
// parents of its children; channels (seeded) belong to a school, or to everyone (school 0).
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Contacts {
    /** Class privilege: the user may pick the class to send to (its teachers have it). */
    static final int CLASS_SEND = 1;
    /** Class type of a school's class, as the app's lists pick them. */
    static final int CLASS_TYPE = 6;

    static final class Channel {
        int id;
        int schoolId;
        String name;
        int type;
    }

    private Contacts() {
    }

    static List<Channel> channels(Store store) {
        List<Channel> out = new ArrayList<>();
        for (String[] f : store.records.getOrDefault("channel", new ArrayList<>())) {
            Channel ch = new Channel();
            ch.id = Integer.parseInt(f[1]);
            ch.schoolId = Integer.parseInt(f[2]);
            ch.name = f[3];
            ch.type = Integer.parseInt(f[4]);
            out.add(ch);
        }
        return out;
    }

    /** The channels a user reads: of a school of theirs (0: of any) and everyone's. */
    static List<Channel> channelsOf(Store store, int userId, int schoolId) {
        Set<Integer> schools = new LinkedHashSet<>();
        for (Store.SchoolClass cls : classesOf(store, userId)) {
            schools.add(cls.kindergartenId);
        }
        return Store.list(channels(store), ch -> ch.schoolId == 0
                || (schoolId == 0 ? schools.contains(ch.schoolId) : ch.schoolId == schoolId));
    }

    /** The classes a user teaches or has a child in. */
    static List<Store.SchoolClass> classesOf(Store store, int userId) {
        return Store.list(store.classes.values(), c -> c.teachers.contains(userId)
                || !Store.list(store.children.values(), k -> k.classId == c.id && k.parents.containsKey(userId)).isEmpty());
    }

    /** A class's teachers, then the parents of its children. */
    static Set<Integer> membersOf(Store store, int classId) {
        Set<Integer> ids = new LinkedHashSet<>(store.classes.get(classId).teachers);
        for (Store.Child k : store.children.values()) {
            if (k.classId == classId) {
                ids.addAll(k.parents.keySet());
            }
        }
        return ids;
    }

    static void register(BackendServer server) {
        Store store = server.store;

        server.on(ProtoIncPB.CMD_GetOwnSchoolListV2Req, (c, req) -> {
            HfProtocol.GetOwnSchoolListV2Req in = HfProtocol.GetOwnSchoolListV2Req.parseFrom(req.body);
            HfProtocol.GetOwnSchoolListV2Res.Builder res = HfProtocol.GetOwnSchoolListV2Res.newBuilder()
                    .setContextId(in.getContextId()).setServerAnchor(1);
            Set<Integer> schools = new LinkedHashSet<>();
            for (Store.SchoolClass cls : classesOf(store, c.user.id)) {
                schools.add(cls.kindergartenId);
            }
            for (int id : schools) {
                Store.Kindergarten k = store.kindergartens.get(id);
                res.addSchoolList(HfProtocol.GetOwnSchoolListV2Res.School.newBuilder().setAction(1).setSchoolId(id)
                        .setSchoolName(k.name).setServerAnchor(1));
            }
            c.send(ProtoIncPB.CMD_GetOwnSchoolListV2Res, res.build());
        });

        server.on(ProtoIncPB.CMD_GetClassListV2Req, (c, req) -> {
            HfProtocol.GetClassListV2Req in = HfProtocol.GetClassListV2Req.parseFrom(req.body);
            HfProtocol.GetClassListV2Res.Builder res = HfProtocol.GetClassListV2Res.newBuilder()
                    .setContextId(in.getContextId()).setServerAnchor(1);
            for (Store.SchoolClass cls : classesOf(store, c.user.id)) {
                if (cls.kindergartenId == in.getSchoolId()) {
                    res.addClassList(HfProtocol.GetClassListV2Res.Class.newBuilder().setAction(1).setClassId(cls.id)
                            .setClassName(cls.name).setClassType(CLASS_TYPE).setServerAnchor(1)
                            .setPrivileges(cls.teachers.contains(c.user.id) ? CLASS_SEND : 0));
                }
            }
            c.send(ProtoIncPB.CMD_GetClassListV2Res, res.build());
        });

        // Members after from_id, page_size at a time (ids in order).
        server.on(ProtoIncPB.CMD_GetClassMembersReq, (c, req) -> {
            HfProtocol.GetClassMembersReq in = HfProtocol.GetClassMembersReq.parseFrom(req.body);
            HfProtocol.GetClassMembersRes.Builder res = HfProtocol.GetClassMembersRes.newBuilder()
                    .setContextId(in.getContextId()).setServerAnchor(1);
            if (store.classes.containsKey(in.getClassId())) {
                for (int id : new java.util.TreeSet<>(membersOf(store, in.getClassId()))) {
                    Store.User u = store.users.get(id);
                    if (id > in.getFromId() && res.getUserListCount() < in.getPageSize()) {
                        res.addUserList(HfProtocol.GetClassMembersRes.User.newBuilder().setAction(1).setServerAnchor(1)
                                .setUserId(id).setUserName(u.name).setUserIcon(u.icon));
                    }
                }
            }
            c.send(ProtoIncPB.CMD_GetClassMembersRes, res.build());
        });

        server.on(ProtoIncPB.CMD_GetClassInfoReq, (c, req) -> {
            Store.SchoolClass cls = store.classes.get(HfProtocol.GetClassInfoReq.parseFrom(req.body).getClassId());
            if (cls != null) {
                c.send(ProtoIncPB.CMD_GetClassInfoRes, HfProtocol.GetClassInfoRes.newBuilder().setClassId(cls.id).setClassName(cls.name).build());
            }
        });

        server.on(ProtoIncPB.CMD_GetUserInfoReq, (c, req) -> {
            HfProtocol.GetUserInfoReq in = HfProtocol.GetUserInfoReq.parseFrom(req.body);
            HfProtocol.GetUserInfoRes.Builder res = HfProtocol.GetUserInfoRes.newBuilder().setContext(in.getContext());
            for (int id : in.getUserIdList()) {
                Store.User u = store.users.get(id);
                if (u != null) {
                    res.addItems(HfProtocol.GetUserInfoRes.User.newBuilder().setUserId(id).setUserName(u.name)
                            .setUserIconUri(u.icon).setUserType(u.level));
                }
            }
            c.send(ProtoIncPB.CMD_GetUserInfoRes, res.build());
        });

        // Channels of a school (0: of all the user's schools) and everyone's, past the client's anchor
        // (a channel's anchor is its id).
        server.on(ProtoIncPB.CMD_GetChannelListReq, (c, req) -> {
            HfProtocol.GetChannelListReq in = HfProtocol.GetChannelListReq.parseFrom(req.body);
            HfProtocol.GetChannelListRes.Builder res = HfProtocol.GetChannelListRes.newBuilder()
                    .setContextId(in.getContextId());
            int anchor = in.getClientAnchor();
            for (Channel ch : channelsOf(store, c.user.id, in.getSchoolId())) {
                if (ch.id > in.getClientAnchor()) {
                    res.addChannelList(HfProtocol.GetChannelListRes.Channel.newBuilder().setAction(1).setChannelId(ch.id)
                            .setChannelName(ch.name).setChannelType(ch.type).setServerAnchor(ch.id));
                    anchor = Math.max(anchor, ch.id);
                }
            }
            c.send(ProtoIncPB.CMD_GetChannelListRes, res.setServerAnchor(anchor).build());
        });

        server.on(ProtoIncPB.CMD_GetChannelInfoReq, (c, req) -> {
            HfProtocol.GetChannelInfoReq in = HfProtocol.GetChannelInfoReq.parseFrom(req.body);
            for (Channel ch : channels(store)) {
                if (ch.id == in.getChanId()) {
                    c.send(ProtoIncPB.CMD_GetChannelInfoRes, HfProtocol.GetChannelInfoRes.newBuilder().setChanId(ch.id).setChanName(ch.name)
                            .setSchoolId(ch.schoolId).setContext(in.getContext()).build());
                }
            }
        });
    }
}
