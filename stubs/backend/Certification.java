// Part of the backend stand-in (see BackendServer): safety certification (安全认证). A user who has
// found their child in a kindergarten (CheckChildInfoReq, in Accounts) joins it as that child's
// parent (JoinSchoolReq 441), optionally with an emergency contact, who gets an account whose
// password is the last six digits of their mobile.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

final class Certification {

    private Certification() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        server.on(ProtoIncPB.CMD_JoinSchoolReq, (c, req) -> {
            HfProtocol.JoinSchoolReq in = HfProtocol.JoinSchoolReq.parseFrom(req.body);
            HfProtocol.JoinSchoolRes.Builder res = HfProtocol.JoinSchoolRes.newBuilder().setResult(false);
            Store.Child child = store.children.get(in.getBabyId());
            Store.SchoolClass cls = child == null ? null : store.classes.get(child.classId);
            if (c.user == null || cls == null || cls.kindergartenId != in.getKindergartenId()) {
                c.send(ProtoIncPB.CMD_JoinSchoolRes, res.build());
                return;
            }
            child.parents.put(c.user.id, in.getOperatorRelation());
            c.user.level = Math.max(c.user.level, 2);
            c.user.privileges |= 0x1;
            if (!in.getMobile().isEmpty()) {
                Store.User contact = store.userByMobile(in.getMobile());
                if (contact == null) {
                    contact = new Store.User();
                    contact.id = store.nextId();
                    contact.mobile = in.getMobile();
                    contact.password = in.getPassword();
                    contact.name = child.name + in.getRelations();
                    contact.level = 2;
                    contact.privileges = 0x1;
                    store.users.put(contact.id, contact);
                }
                child.parents.putIfAbsent(contact.id, in.getRelations());
            }
            c.send(ProtoIncPB.CMD_JoinSchoolRes, res.setResult(true).setOperatorLevel(c.user.level).setUserPrivileges(c.user.privileges).build());
        });
    }
}
