// Part of the backend stand-in (see BackendServer): attendance cards a user binds in a school for
// a child (or, a teacher, for himself): the cards by school (550), whom the user may bind for in a
// school (552), binding (404), a student's cards (406) and unbinding (408). Seeded from the
// "kq_card" records.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Cards {
    static final class Card {
        String id, label;
        int schoolId, studentId, userId;
    }

    private final List<Card> cards = new ArrayList<>();
    /** Per user, the schools the user was last told he has cards in. */
    private final Map<Integer, Set<Integer>> told = new HashMap<>();
    /** Counts the changes: a school's anchor is the count at its last change. */
    private int mark;
    private final Map<Integer, Integer> anchors = new HashMap<>();

    private Cards() {
    }

    private Card card(String id) {
        for (Card c : cards) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private void changed(int schoolId) {
        anchors.put(schoolId, ++mark);
    }

    static void register(BackendServer server) {
        Store store = server.store;
        Cards cards = new Cards();
        // kq_card|card number|school id|student id|user id|label
        for (String[] f : store.records.getOrDefault("kq_card", new ArrayList<>())) {
            Card c = new Card();
            c.id = f[1];
            c.schoolId = Integer.parseInt(f[2]);
            c.studentId = Integer.parseInt(f[3]);
            c.userId = Integer.parseInt(f[4]);
            c.label = f[5];
            cards.cards.add(c);
            cards.changed(c.schoolId);
        }

        // All the schools the user has cards in (action 1, with the cards), and those he had cards
        // in and no longer has (action 3, to be dropped).
        server.on(ProtoIncPB.CMD_GetKqCardListReq, (c, req) -> {
            HfProtocol.GetKqCardListRes.Builder res = HfProtocol.GetKqCardListRes.newBuilder();
            Set<Integer> schools = new LinkedHashSet<>();
            for (Card card : cards.cards) {
                if (card.userId == c.user.id) {
                    schools.add(card.schoolId);
                }
            }
            Set<Integer> before = cards.told.getOrDefault(c.user.id, new LinkedHashSet<>());
            before.removeAll(schools);
            for (int id : before) {
                res.addSchoolList(HfProtocol.GetKqCardListRes.School.newBuilder().setSchoolId(id).setAction(3)
                        .setAnchor(cards.anchors.getOrDefault(id, 0)));
            }
            for (int id : schools) {
                Store.Kindergarten k = store.kindergartens.get(id);
                HfProtocol.GetKqCardListRes.School.Builder school = HfProtocol.GetKqCardListRes.School.newBuilder()
                        .setSchoolId(id).setSchoolName(k == null ? "" : k.name).setAction(1)
                        .setAnchor(cards.anchors.getOrDefault(id, 0));
                for (Card card : cards.cards) {
                    if (card.userId == c.user.id && card.schoolId == id) {
                        school.addCardlist(HfProtocol.GetKqCardListRes.CardInfo.newBuilder().setCardId(card.id)
                                .setCardLabel(card.label));
                    }
                }
                res.addSchoolList(school);
            }
            cards.told.put(c.user.id, schools);
            c.send(ProtoIncPB.CMD_GetKqCardListRes, res.build());
        });

        // Whom the user may bind cards for in a school: his children in its classes (user type 1)
        // and, teaching a class there, himself (2).
        server.on(ProtoIncPB.CMD_GetMySchoolInfoV2Req, (c, req) -> {
            int schoolId = HfProtocol.GetMySchoolInfoV2Req.parseFrom(req.body).getSchoolId();
            HfProtocol.GetMySchoolInfoV2Res.Builder res = HfProtocol.GetMySchoolInfoV2Res.newBuilder();
            for (Store.Child child : store.children.values()) {
                Store.SchoolClass cls = store.classes.get(child.classId);
                if (cls != null && cls.kindergartenId == schoolId && child.parents.containsKey(c.user.id)) {
                    Store.User account = store.users.get(child.id);
                    res.addStudentList(HfProtocol.GetMySchoolInfoV2Res.Student.newBuilder().setStudentId(child.id)
                            .setStudentName(child.name).setStudentIcon(account == null ? 0 : account.icon).setUserType(1));
                }
            }
            if (store.classes.values().stream().anyMatch(cls -> cls.kindergartenId == schoolId && cls.teachers.contains(c.user.id))) {
                res.addStudentList(HfProtocol.GetMySchoolInfoV2Res.Student.newBuilder().setStudentId(c.user.id)
                        .setStudentName(c.user.name).setStudentIcon(c.user.icon).setUserType(2));
            }
            c.send(ProtoIncPB.CMD_GetMySchoolInfoV2Res, res.build());
        });

        // Binding a card number: refused when the number is bound already or is empty.
        server.on(ProtoIncPB.CMD_BindCardReq, (c, req) -> {
            HfProtocol.BindCardReq in = HfProtocol.BindCardReq.parseFrom(req.body);
            HfProtocol.BindCardRes.Builder res = HfProtocol.BindCardRes.newBuilder().setContextId(in.getContextId());
            if (in.getCardid().isEmpty() || cards.card(in.getCardid()) != null) {
                res.setResult(false).setErrInfo("该卡已被绑定");
            } else {
                Card card = new Card();
                card.id = in.getCardid();
                card.label = in.getCardlabel();
                card.schoolId = in.getKId();
                card.studentId = in.getStudentId();
                card.userId = c.user.id;
                cards.cards.add(card);
                cards.changed(card.schoolId);
                res.setResult(true);
            }
            c.send(ProtoIncPB.CMD_BindCardRes, res.build());
        });

        server.on(ProtoIncPB.CMD_GetBindCardListReq, (c, req) -> {
            HfProtocol.GetBindCardListReq in = HfProtocol.GetBindCardListReq.parseFrom(req.body);
            HfProtocol.GetBindCardListRes.Builder res = HfProtocol.GetBindCardListRes.newBuilder().setResult(true)
                    .setContextId(in.getContextId()).setListMark(cards.mark);
            for (Card card : cards.cards) {
                if (card.userId == c.user.id && card.studentId == in.getStudentId()
                        && (!in.hasSchoolId() || card.schoolId == in.getSchoolId())) {
                    res.addCardlist(HfProtocol.GetBindCardListRes.CardInfo.newBuilder().setCardid(card.id)
                            .setCardLabel(card.label));
                }
            }
            c.send(ProtoIncPB.CMD_GetBindCardListRes, res.build());
        });

        // Unbinding one of the user's cards.
        server.on(ProtoIncPB.CMD_UnbindCardReq, (c, req) -> {
            HfProtocol.UnbindCardReq in = HfProtocol.UnbindCardReq.parseFrom(req.body);
            Card card = cards.card(in.getCardid());
            boolean ok = card != null && card.userId == c.user.id;
            if (ok) {
                cards.cards.remove(card);
                cards.changed(card.schoolId);
            }
            c.send(ProtoIncPB.CMD_UnbindCardRes, HfProtocol.UnbindCardRes.newBuilder().setResult(ok).build());
        });
    }
}
