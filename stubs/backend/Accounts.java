// Part of the backend stand-in (see BackendServer): heartbeats, the resource list, SMS codes,
// registering, signing in (which kicks the user's older connections off), resetting and changing
// the password. The SMS gateway is a device: the code it "sends" is printed on the
// console and remembered.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.util.Random;

final class Accounts {
    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.on(ProtoIncPB.CMD_HeartbeatReq, (c, req) -> c.send(ProtoIncPB.CMD_HeartbeatRes, HfProtocol.HeartbeatRes.getDefaultInstance()));

        server.on(ProtoIncPB.CMD_UpdateUriReq, (c, req) -> {
            int anchor = HfProtocol.UpdateUriReq.parseFrom(req.body).getClientAnchor();
            HfProtocol.UpdateUriRes.Builder res = HfProtocol.UpdateUriRes.newBuilder();
            int mark = 0;
            for (java.util.Map.Entry<Integer, String> r : store.resources.entrySet()) {
                if (++mark > anchor) {
                    res.addData(HfProtocol.UpdateUriRes.URI.newBuilder().setType(r.getKey()).setAnchor(mark)
                            .setAction(1).setUri(server.files.httpBase() + r.getValue()));
                }
            }
            c.send(ProtoIncPB.CMD_UpdateUriRes, res.build());
        });

        server.on(ProtoIncPB.CMD_SendSmsReq, (c, req) -> {
            String mobile = HfProtocol.SendSmsReq.parseFrom(req.body).getMobile();
            Store.Sms sms = new Store.Sms();
            sms.id = store.nextId();
            sms.code = String.format("%06d", RANDOM.nextInt(1000000));
            store.sms.put(mobile, sms);
            System.out.println("backend: SMS to " + mobile + ": code " + sms.code);
            c.send(ProtoIncPB.CMD_SendSmsRes, HfProtocol.SendSmsRes.newBuilder().setSmsId(sms.id).setStatus(0).build());
        });

        // Register with an SMS code: 0 done (and signed in), 1 mobile taken, 2 wrong code.
        server.on(ProtoIncPB.CMD_SignupV2Req, (c, req) -> {
            HfProtocol.SignupV2Req in = HfProtocol.SignupV2Req.parseFrom(req.body);
            HfProtocol.SignupV2Res.Builder res = HfProtocol.SignupV2Res.newBuilder();
            if (store.userByMobile(in.getMobile()) != null) {
                res.setResult(1);
            } else if (!smsTaken(store, in.getMobile(), in.getSmsId(), in.getValidatingCode())) {
                res.setResult(2);
            } else {
                Store.User u = newUser(store, in.getMobile(), in.getPassword(), in.getName());
                u.sex = in.getSex();
                u.birthday = in.getBirthday();
                u.idCard = in.getIdCard();
                c.user = u;
                res.setResult(0).setUserId(u.id).setUserLevel(u.level).setUserPrivileges(u.privileges);
            }
            c.send(ProtoIncPB.CMD_SignupV2Res, res.build());
        });

        // Children of a kindergarten matching the name, birthday and sex a parent gives.
        server.on(ProtoIncPB.CMD_CheckChildInfoReq, (c, req) -> {
            HfProtocol.CheckChildInfoReq in = HfProtocol.CheckChildInfoReq.parseFrom(req.body);
            HfProtocol.CheckChildInfoRes.Builder res = HfProtocol.CheckChildInfoRes.newBuilder();
            for (Store.Child child : children(store, in.getKindergartenId(), in.getBabyName(), in.getBabyBirthday(),
                    in.getBabySex())) {
                res.addBabyList(HfProtocol.CheckChildInfoRes.BabyItem.newBuilder().setBabyId(child.id)
                        .setClassName(store.classes.get(child.classId).name)
                        .setOtherRelations(String.join(",", child.parents.values())));
            }
            c.send(ProtoIncPB.CMD_CheckChildInfoRes, res.build());
        });

        // Register as a child's parent: refused when the mobile is taken or the child unknown.
        server.on(ProtoIncPB.CMD_RegisterUserReq, (c, req) -> {
            HfProtocol.RegisterUserReq in = HfProtocol.RegisterUserReq.parseFrom(req.body);
            HfProtocol.RegisterUserRes.Builder res = HfProtocol.RegisterUserRes.newBuilder();
            Store.Child child = store.children.get(in.getBabyId());
            if (store.userByMobile(in.getAccount()) != null || child == null) {
                res.setResult(false);
            } else {
                Store.User u = newUser(store, in.getAccount(), in.getPassword(), in.getBabyName() + in.getRelations());
                child.parents.put(u.id, in.getRelations());
                u.level = 2;
                c.user = u;
                res.setResult(true).setUserId(u.id).setUserName(u.name).setUserType(1);
            }
            c.send(ProtoIncPB.CMD_RegisterUserRes, res.build());
        });

        // Sign in with the mobile and the password's MD5: 0 done, 1 no such account, 2 wrong password.
        server.on(ProtoIncPB.CMD_SigninV2Req, (c, req) -> {
            HfProtocol.SigninV2Req in = HfProtocol.SigninV2Req.parseFrom(req.body);
            HfProtocol.SigninV2Res.Builder res = HfProtocol.SigninV2Res.newBuilder();
            Store.User u = store.userByMobile(in.getMobile());
            if (u == null) {
                res.setResult(1);
            } else if (!u.password.equalsIgnoreCase(in.getPassword())) {
                res.setResult(2);
            } else {
                // Signed in elsewhere: the user's older connections are told (NotifyKickUser 281) and signed out.
                for (BackendServer.Conn other : server.connsOf(u.id)) {
                    if (other != c) {
                        other.user = null;
                        other.send(ProtoIncPB.CMD_NotifyKickUser, com.google.protobuf.Empty.getDefaultInstance());
                    }
                }
                c.user = u;
                res.setResult(0).setUserId(u.id).setUserName(u.name).setUserLevel(u.level)
                        .setUserPrivileges(u.privileges).setUserIcon(u.icon).setWxStatus(0);
            }
            c.send(ProtoIncPB.CMD_SigninV2Res, res.build());
        });

        // A forgotten password reset with an SMS code (PasswdReq 443, the new password's MD5).
        server.on(ProtoIncPB.CMD_PasswdReq, (c, req) -> {
            HfProtocol.PasswdReq in = HfProtocol.PasswdReq.parseFrom(req.body);
            Store.User u = store.userByMobile(in.getMobile());
            boolean done = u != null && smsTaken(store, in.getMobile(), in.getSmsId(), in.getValidatingCode());
            if (done) {
                u.password = in.getPassword();
            }
            c.send(ProtoIncPB.CMD_PasswdRes, HfProtocol.PasswdRes.newBuilder().setResult(done).build());
        });

        // A forgotten password reset by the details of a child of the account in that kindergarten (the new password's MD5).
        server.on(ProtoIncPB.CMD_ResetPasswordReq, (c, req) -> {
            HfProtocol.ResetPasswordReq in = HfProtocol.ResetPasswordReq.parseFrom(req.body);
            Store.User u = store.userByMobile(in.getAccount());
            boolean done = u != null && children(store, in.getKindergartenId(), in.getBabyName(), in.getBabyBirthday(),
                    in.getBabySex()).stream().anyMatch(child -> child.parents.containsKey(u.id));
            if (done) {
                u.password = in.getNewPassword();
            }
            c.send(ProtoIncPB.CMD_ResetPasswordRes, HfProtocol.ResetPasswordRes.newBuilder().setResult(done).build());
        });

        // The signed-in user changes the password, giving the old one (both as MD5).
        server.on(ProtoIncPB.CMD_ChangePasswordReq, (c, req) -> {
            HfProtocol.ChangePasswordReq in = HfProtocol.ChangePasswordReq.parseFrom(req.body);
            Store.User u = c.user;
            boolean done = u != null && u.id == in.getUserId() && u.password.equalsIgnoreCase(in.getOldPassword());
            if (done) {
                u.password = in.getNewPassword();
            }
            c.send(ProtoIncPB.CMD_ChangePasswordRes, HfProtocol.ChangePasswordRes.newBuilder().setResult(done).build());
        });
    }

    /** Whether the code is the one last sent to the mobile under that SMS id; a code serves once. */
    private static boolean smsTaken(Store store, String mobile, int smsId, String code) {
        Store.Sms sms = store.sms.get(mobile);
        if (sms == null || sms.id != smsId || !sms.code.equals(code)) {
            return false;
        }
        store.sms.remove(mobile);
        return true;
    }

    /** The children in a class of that kindergarten with that name, birthday and sex. */
    private static java.util.List<Store.Child> children(Store store, int kindergartenId, String name, String birthday,
                                                        boolean boy) {
        return Store.list(store.children.values(), child -> store.classes.containsKey(child.classId)
                && store.classes.get(child.classId).kindergartenId == kindergartenId && child.name.equals(name)
                && day(child.birthday).equals(day(birthday)) && child.boy == boy);
    }

    /** A date written y-m-d with or without leading zeros ("2019-05-01", "2019-5-1"), the app writes both. */
    static String day(String date) {
        return date.replaceAll("(^|-)0+(?=\\d)", "$1");
    }

    static Store.User newUser(Store store, String mobile, String password, String name) {
        Store.User u = new Store.User();
        u.id = store.nextId();
        u.mobile = mobile;
        u.password = password;
        u.name = name;
        store.users.put(u.id, u);
        return u;
    }
}
