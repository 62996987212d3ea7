// Part of the backend stand-in (see BackendServer): cities, areas, kindergartens (details, news,
// a user's own), searching them, a school's classes, joining schools and classes, quitting classes,
// and children (creating, linking, listing). A child whose id is also a user's id has an account.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Schools {
    /** A kindergarten's details: mark (its version), address, phone, details. */
    private final Map<Integer, String[]> info = new LinkedHashMap<>();
    /** News of each kindergarten, oldest first: id (the id of its page on the web server), title, time. */
    private final Map<Integer, List<String[]>> news = new LinkedHashMap<>();
    private final Store store;

    private Schools(BackendServer server) {
        store = server.store;
        for (String[] f : store.records.getOrDefault("kindergarten_info", new ArrayList<>())) {
            info.put(Integer.parseInt(f[1]), new String[] {f[2], f[3], f[4], f[5]});
        }
        for (String[] f : store.records.getOrDefault("news", new ArrayList<>())) {
            byte[] page = ("<html><body><h1>" + f[2] + "</h1><p>" + f[4] + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            int id = server.files.keep("html", page).id;
            news.computeIfAbsent(Integer.parseInt(f[1]), k -> new ArrayList<>()).add(new String[] {String.valueOf(id), f[2], f[3]});
        }
    }

    static void register(BackendServer server) {
        Schools s = new Schools(server);
        Store store = server.store;

        // The city list, when the client's mark is older than the newest city's.
        server.on(ProtoIncPB.CMD_GetCityListReq, (c, req) -> {
            int mark = HfProtocol.GetCityListReq.parseFrom(req.body).getListMark();
            HfProtocol.GetCityListRes.Builder res = HfProtocol.GetCityListRes.newBuilder();
            int newest = 0;
            for (String[] city : s.cities()) {
                newest = Math.max(newest, Integer.parseInt(city[3]));
                res.addItems(HfProtocol.GetCityListRes.CityItem.newBuilder().setCityCode(city[1])
                        .setCityName(city[2]).setCityMark(Integer.parseInt(city[3])));
            }
            if (mark >= newest) {
                res.clearItems();
            }
            c.send(ProtoIncPB.CMD_GetCityListRes, res.setIsupdate(mark < newest).setListMark(newest).build());
        });

        // A city's areas; each area's mark is left 0, so the kindergartens of an area are always
        // asked for afresh after its area list is reloaded.
        server.on(ProtoIncPB.CMD_GetAreaListReq, (c, req) -> {
            HfProtocol.GetAreaListReq in = HfProtocol.GetAreaListReq.parseFrom(req.body);
            String[] city = s.city(in.getAppId());
            int mark = city == null ? 0 : Integer.parseInt(city[3]);
            HfProtocol.GetAreaListRes.Builder res = HfProtocol.GetAreaListRes.newBuilder().setAppId(in.getAppId())
                    .setIsupdate(in.getListMark() < mark).setListMark(mark);
            for (Store.Area a : store.areas.values()) {
                if (a.cityCode.equals(in.getAppId()) && in.getListMark() < mark) {
                    res.addItems(HfProtocol.GetAreaListRes.AreaItem.newBuilder().setAreaCode(a.code).setAreaName(a.name));
                }
            }
            c.send(ProtoIncPB.CMD_GetAreaListRes, res.build());
        });

        // The kindergartens of an area (ids and marks), when the client's list mark is not the area's.
        server.on(ProtoIncPB.CMD_GetKindergartenListReq, (c, req) -> {
            HfProtocol.GetKindergartenListReq in = HfProtocol.GetKindergartenListReq.parseFrom(req.body);
            HfProtocol.GetKindergartenListRes.Builder res = HfProtocol.GetKindergartenListRes.newBuilder()
                    .setAreaCode(in.getAreaCode());
            int mark = 0;
            for (Store.Kindergarten k : store.kindergartens.values()) {
                if (k.areaCode.equals(in.getAreaCode())) {
                    mark = Math.max(mark, s.mark(k.id));
                    res.addItemList(HfProtocol.GetKindergartenListRes.KindergartenItem.newBuilder()
                            .setKindergartenId(k.id).setMark(s.mark(k.id)));
                }
            }
            if (in.getListMark() == mark) {
                res.clearItemList();
            }
            c.send(ProtoIncPB.CMD_GetKindergartenListRes, res.setIsupdate(in.getListMark() != mark).setListMark(mark).build());
        });

        // One kindergarten's details, when the client's mark is not the kindergarten's.
        server.on(ProtoIncPB.CMD_GetKindergartenInfoReq, (c, req) -> {
            HfProtocol.GetKindergartenInfoReq in = HfProtocol.GetKindergartenInfoReq.parseFrom(req.body);
            Store.Kindergarten k = store.kindergartens.get(in.getKindergartenId());
            HfProtocol.GetKindergartenInfoRes.Builder res = HfProtocol.GetKindergartenInfoRes.newBuilder()
                    .setKindergartenId(in.getKindergartenId()).setIsUpdate(k != null && in.getMark() != s.mark(k.id));
            if (res.getIsUpdate()) {
                String[] i = s.info.getOrDefault(k.id, new String[] {"0", "", "", ""});
                res.setName(k.name).setKinderMark(s.mark(k.id)).setAddress(i[1]).setPhone(i[2]).setDetails(i[3])
                        .setOthers("").setLogoUri(0).setBannerUri(0);
            }
            c.send(ProtoIncPB.CMD_GetKindergartenInfoRes, res.build());
        });

        // Cities, areas and kindergartens whose name holds the keyword, a page at a time.
        server.on(ProtoIncPB.CMD_SearchCityListReq, (c, req) -> {
            HfProtocol.SearchCityListReq in = HfProtocol.SearchCityListReq.parseFrom(req.body);
            List<HfProtocol.SearchCityListRes.MatchItem> found = new ArrayList<>();
            for (String[] city : s.cities()) {
                if (city[2].contains(in.getKeyword())) {
                    found.add(HfProtocol.SearchCityListRes.MatchItem.newBuilder().setCityCode(city[1]).setMatchPath(city[2]).build());
                }
            }
            for (Store.Area a : store.areas.values()) {
                if (a.name.contains(in.getKeyword())) {
                    found.add(HfProtocol.SearchCityListRes.MatchItem.newBuilder().setCityCode(a.code).setMatchPath(s.path(a)).build());
                }
            }
            for (Store.Kindergarten k : store.kindergartens.values()) {
                Store.Area a = store.areas.get(k.areaCode);
                if (k.name.contains(in.getKeyword()) && a != null) {
                    found.add(HfProtocol.SearchCityListRes.MatchItem.newBuilder().setCityCode(a.code).setKid(k.id)
                            .setMatchPath(s.path(a) + "/" + k.name).build());
                }
            }
            c.send(ProtoIncPB.CMD_SearchCityListRes, HfProtocol.SearchCityListRes.newBuilder().setContextId(in.getContextId()).setPage(in.getPage())
                    .setCount(found.size()).addAllItems(page(found, in.getPage(), in.getCount())).build());
        });

        // The newest news of a kindergarten, those newer than the client's list mark (a time).
        server.on(ProtoIncPB.CMD_GetKindergartenNewsListReq, (c, req) -> {
            HfProtocol.GetKindergartenNewsListReq in = HfProtocol.GetKindergartenNewsListReq.parseFrom(req.body);
            HfProtocol.GetKindergartenNewsListRes.Builder res = HfProtocol.GetKindergartenNewsListRes.newBuilder();
            for (String[] n : s.newest(in.getKindergartenId())) {
                if (Long.parseLong(n[2]) > in.getListMark() && res.getNewsListCount() < in.getItemCount()) {
                    res.addNewsList(HfProtocol.GetKindergartenNewsListRes.KindergartenNewsItem.newBuilder()
                            .setNewsId(Integer.parseInt(n[0])).setTitle(n[1]).setUpdateTime(Long.parseLong(n[2])));
                }
            }
            c.send(ProtoIncPB.CMD_GetKindergartenNewsListRes, res.setIsupdate(res.getNewsListCount() > 0).build());
        });

        // One page of a kindergarten's news, newest first.
        server.on(ProtoIncPB.CMD_GetKindergartenNewsReq, (c, req) -> {
            HfProtocol.GetKindergartenNewsReq in = HfProtocol.GetKindergartenNewsReq.parseFrom(req.body);
            HfProtocol.GetKindergartenNewsRes.Builder res = HfProtocol.GetKindergartenNewsRes.newBuilder();
            for (String[] n : page(s.newest(in.getKindergartenId()), in.getPage(), in.getItemsPerPage())) {
                res.addNewsList(HfProtocol.GetKindergartenNewsRes.KindergartenNewsItem.newBuilder()
                        .setNewsId(Integer.parseInt(n[0])).setTitle(n[1]).setUpdateTime(Long.parseLong(n[2])));
            }
            c.send(ProtoIncPB.CMD_GetKindergartenNewsRes, res.build());
        });

        // The classes of a school after the client's anchor (a class's anchor is its id).
        server.on(ProtoIncPB.CMD_GetSchoolClassesReq, (c, req) -> {
            HfProtocol.GetSchoolClassesReq in = HfProtocol.GetSchoolClassesReq.parseFrom(req.body);
            HfProtocol.GetSchoolClassesRes.Builder res = HfProtocol.GetSchoolClassesRes.newBuilder().setSchoolId(in.getSchoolId());
            for (Store.SchoolClass cls : store.classes.values()) {
                if (cls.kindergartenId == in.getSchoolId() && cls.id > in.getClientAnchor()
                        && res.getClassListCount() < in.getRequestCount()) {
                    res.addClassList(HfProtocol.GetSchoolClassesRes.Class.newBuilder().setAction(1).setClassId(cls.id)
                            .setClassName(cls.name).setItemAnchor(cls.id));
                }
            }
            c.send(ProtoIncPB.CMD_GetSchoolClassesRes, res.build());
        });

        // Join a class as a teacher (role 2, the user itself) or as a child (any other role; the
        // user itself or one of its children). 3: no such class or child, 2: already in it,
        // 1: joined and the sender's level rose (sent back), 0: joined.
        server.on(ProtoIncPB.CMD_JoinClassReq, (c, req) -> {
            HfProtocol.JoinClassReq in = HfProtocol.JoinClassReq.parseFrom(req.body);
            HfProtocol.JoinClassRes.Builder res = HfProtocol.JoinClassRes.newBuilder();
            Store.SchoolClass cls = store.classes.get(in.getClassId());
            Store.Child child = store.children.get(in.getUserId());
            boolean teacher = in.getRole() == 2;
            if (cls == null || c.user == null || !teacher && child == null && in.getUserId() != c.user.id) {
                res.setResult(3);
            } else if (teacher ? cls.teachers.contains(c.user.id) : child != null && child.classId == cls.id) {
                res.setResult(2);
            } else {
                if (teacher) {
                    cls.teachers.add(c.user.id);
                } else {
                    if (child == null) {
                        child = new Store.Child();
                        child.id = c.user.id;
                        child.name = in.getNickName();
                        child.birthday = "";
                        store.children.put(child.id, child);
                    }
                    child.classId = cls.id;
                }
                int level = teacher ? 3 : 2;
                if (c.user.level < level) {
                    c.user.level = level;
                    res.setResult(1).setUserLevel(level).setUserPrivileges(c.user.privileges);
                } else {
                    res.setResult(0);
                }
            }
            c.send(ProtoIncPB.CMD_JoinClassRes, res.build());
        });

        // Quit a class: the user stops teaching it, and the user's children (and the user as a
        // child) leave it. 0: done, 1: the user was not in it.
        server.on(ProtoIncPB.CMD_QuitClassReq, (c, req) -> {
            HfProtocol.QuitClassReq in = HfProtocol.QuitClassReq.parseFrom(req.body);
            Store.SchoolClass cls = store.classes.get(in.getClassId());
            boolean left = cls != null && cls.teachers.remove(in.getUserId());
            for (Store.Child child : store.children.values()) {
                if (child.classId == in.getClassId() && (child.id == in.getUserId() || child.parents.containsKey(in.getUserId()))) {
                    child.classId = 0;
                    left = true;
                }
            }
            c.send(ProtoIncPB.CMD_QuitClassRes, HfProtocol.QuitClassRes.newBuilder().setClassId(in.getClassId()).setReturnCode(left ? 0 : 1).build());
        });

        // A signed-in user proves to be a parent of a child of the kindergarten (found by its
        // details) and may name an emergency contact, who becomes a parent too (with an account).
        server.on(ProtoIncPB.CMD_JoinSchoolReq, (c, req) -> {
            HfProtocol.JoinSchoolReq in = HfProtocol.JoinSchoolReq.parseFrom(req.body);
            Store.Child child = store.children.get(in.getBabyId());
            Store.SchoolClass cls = child == null ? null : store.classes.get(child.classId);
            Store.User operator = store.users.get(in.getOperatorUserId());
            HfProtocol.JoinSchoolRes.Builder res = HfProtocol.JoinSchoolRes.newBuilder()
                    .setResult(operator != null && cls != null && cls.kindergartenId == in.getKindergartenId());
            if (res.getResult()) {
                child.parents.put(operator.id, in.getOperatorRelation());
                operator.level = Math.max(operator.level, 2);
                if (!in.getMobile().isEmpty()) {
                    Store.User contact = store.userByMobile(in.getMobile());
                    if (contact == null) {
                        contact = Accounts.newUser(store, in.getMobile(), in.getPassword(), in.getBabyName() + in.getRelations());
                        contact.level = 2;
                    }
                    child.parents.put(contact.id, in.getRelations());
                }
                res.setOperatorLevel(operator.level).setUserPrivileges(operator.privileges);
            }
            c.send(ProtoIncPB.CMD_JoinSchoolRes, res.build());
        });

        server.on(ProtoIncPB.CMD_GetMyChildrenReq, (c, req) -> {
            int userId = HfProtocol.GetMyChildrenReq.parseFrom(req.body).getUserId();
            HfProtocol.GetMyChildrenRes.Builder res = HfProtocol.GetMyChildrenRes.newBuilder();
            for (Store.Child child : store.children.values()) {
                if (child.parents.containsKey(userId)) {
                    Store.User account = store.users.get(child.id);
                    res.addChildren(HfProtocol.GetMyChildrenRes.ChildInfo.newBuilder().setUserId(child.id).setUserName(child.name)
                            .setUserMobile(account == null ? "" : account.mobile).setUserIcon(account == null ? 0 : account.icon));
                }
            }
            c.send(ProtoIncPB.CMD_GetMyChildrenRes, res.build());
        });

        // A parent adds a child: 0 done.
        server.on(ProtoIncPB.CMD_RegisterChildReq, (c, req) -> {
            HfProtocol.RegisterChildReq in = HfProtocol.RegisterChildReq.parseFrom(req.body);
            Store.Child child = new Store.Child();
            child.id = store.nextId();
            child.name = in.getBabyName();
            child.birthday = in.getBabyBirthday();
            child.boy = in.getBabySex();
            child.parents.put(in.getUserId(), in.getRelations());
            store.children.put(child.id, child);
            c.send(ProtoIncPB.CMD_RegisterChildRes, HfProtocol.RegisterChildRes.newBuilder().setReturnCode(0).setBabyUserId(child.id)
                    .setBabyName(child.name).build());
        });

        // Link a child's own account (its mobile and password's MD5) to the parent: 1 done (with
        // the parent's level and privileges), 2 no such account or wrong password, 3 already linked.
        server.on(ProtoIncPB.CMD_AssociateChildReq, (c, req) -> {
            HfProtocol.AssociateChildReq in = HfProtocol.AssociateChildReq.parseFrom(req.body);
            HfProtocol.AssociateChildRes.Builder res = HfProtocol.AssociateChildRes.newBuilder();
            Store.User account = store.userByMobile(in.getChildMobile());
            Store.User parent = store.users.get(in.getUserId());
            Store.Child child = account == null ? null : store.children.get(account.id);
            if (account == null || parent == null || !account.password.equalsIgnoreCase(in.getChildPassword())) {
                res.setResult(2);
            } else if (child != null && child.parents.containsKey(parent.id)) {
                res.setResult(3);
            } else {
                if (child == null) {
                    child = new Store.Child();
                    child.id = account.id;
                    child.name = account.name;
                    child.birthday = account.birthday == null ? "" : account.birthday;
                    child.boy = account.sex;
                    store.children.put(child.id, child);
                }
                child.parents.put(parent.id, in.getRelationName());
                parent.level = Math.max(parent.level, 2);
                res.setResult(1).setUserLevel(parent.level).setUserPrivileges(parent.privileges);
            }
            c.send(ProtoIncPB.CMD_AssociateChildRes, res.build());
        });

        // The kindergartens the user belongs to (teaching, or a child of the user or the user in a
        // class) whose name holds the keyword, a page at a time.
        server.on(ProtoIncPB.CMD_GetOwnSchoolListReq, (c, req) -> {
            HfProtocol.GetOwnSchoolListReq in = HfProtocol.GetOwnSchoolListReq.parseFrom(req.body);
            List<HfProtocol.GetOwnSchoolListRes.School> found = new ArrayList<>();
            for (int id : s.schoolsOf(in.getUserId())) {
                Store.Kindergarten k = store.kindergartens.get(id);
                if (k.name.contains(in.getKeyword())) {
                    found.add(HfProtocol.GetOwnSchoolListRes.School.newBuilder().setSchoolId(k.id).setSchoolName(k.name).build());
                }
            }
            c.send(ProtoIncPB.CMD_GetOwnSchoolListRes, HfProtocol.GetOwnSchoolListRes.newBuilder().setContextId(in.getContextId()).setPage(in.getPage())
                    .addAllSchoolList(page(found, in.getPage(), in.getCount())).build());
        });

        server.on(ProtoIncPB.CMD_GetMySchoolInfoReq, (c, req) -> {
            int id = HfProtocol.GetMySchoolInfoReq.parseFrom(req.body).getSchoolId();
            c.send(ProtoIncPB.CMD_GetMySchoolInfoRes, HfProtocol.GetMySchoolInfoRes.newBuilder().setSchoolId(id)
                    .setSchoolInfo(s.info.getOrDefault(id, new String[] {"0", "", "", ""})[3]).build());
        });
    }

    private List<String[]> cities() {
        return store.records.getOrDefault("city", new ArrayList<>());
    }

    private String[] city(String code) {
        for (String[] city : cities()) {
            if (city[1].equals(code)) {
                return city;
            }
        }
        return null;
    }

    /** "city/area", as a search result shows where it is. */
    private String path(Store.Area a) {
        String[] city = city(a.cityCode);
        return (city == null ? "" : city[2] + "/") + a.name;
    }

    private int mark(int kindergartenId) {
        return Integer.parseInt(info.getOrDefault(kindergartenId, new String[] {"0"})[0]);
    }

    private List<String[]> newest(int kindergartenId) {
        List<String[]> list = new ArrayList<>(news.getOrDefault(kindergartenId, new ArrayList<>()));
        java.util.Collections.reverse(list);
        return list;
    }

    private Set<Integer> schoolsOf(int userId) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Store.SchoolClass cls : store.classes.values()) {
            if (cls.teachers.contains(userId)) {
                ids.add(cls.kindergartenId);
            }
        }
        for (Store.Child child : store.children.values()) {
            Store.SchoolClass cls = store.classes.get(child.classId);
            if (cls != null && (child.id == userId || child.parents.containsKey(userId))) {
                ids.add(cls.kindergartenId);
            }
        }
        return ids;
    }

    /** Page (from 1) of count items. */
    private static <T> List<T> page(List<T> items, int page, int count) {
        int from = Math.max(0, (page - 1) * count);
        return items.subList(Math.min(from, items.size()), Math.min(from + count, items.size()));
    }
}
