// Part of the backend stand-in (see BackendServer): school campaigns (活动). Publishing, the lists,
// a campaign's detail and members, signing up (an order; one that costs money waits for its payment
// in Store.orders), the sign-ups' orders, and the roster a publisher has mailed. The mail server is
// a device: what it "sends" is printed on the console. Seeded from the campaign records of seed.txt.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Campaigns {

    static final class Campaign {
        int id;
        int userId;
        int kindergartenId;
        String uuid;
        String subject;
        String details;
        String location;
        String serviceTel;
        boolean online;
        int bannerId;
        int type;
        int beginTime;
        int endTime;
        int closeTime;
        int publishTime;
        final List<HfProtocol.BuildEventReq.FeeOptions> fees = new ArrayList<>();
        final List<HfProtocol.BuildEventReq.RegistionOptions> options = new ArrayList<>();
    }

    /** One sign-up: a ticket for each person on the form. */
    static final class Order {
        int id;
        int campaignId;
        int userId;
        String uuid;
        int time;
        int totalFee;
        final List<HfProtocol.JoinEventReq.FormItem> forms = new ArrayList<>();
    }

    private final Store store;
    private final Map<Integer, Campaign> campaigns = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();

    private Campaigns(BackendServer server) {
        store = server.store;
        seed();
        server.on(ProtoIncPB.CMD_BuildEventReq, (c, req) -> c.send(ProtoIncPB.CMD_BuildEventRes, build(c.user, HfProtocol.BuildEventReq.parseFrom(req.body))));
        server.on(ProtoIncPB.CMD_GetEventListReq, (c, req) -> c.send(ProtoIncPB.CMD_GetEventListRes, list(HfProtocol.GetEventListReq.parseFrom(req.body))));
        server.on(ProtoIncPB.CMD_GetEventInfoReq, (c, req) -> c.send(ProtoIncPB.CMD_GetEventInfoRes, info(campaigns.get(HfProtocol.GetEventInfoReq.parseFrom(req.body).getEventId()))));
        server.on(ProtoIncPB.CMD_GetEventMemberListReq, (c, req) -> c.send(ProtoIncPB.CMD_GetEventMemberListRes, members(HfProtocol.GetEventMemberListReq.parseFrom(req.body).getEventID())));
        server.on(ProtoIncPB.CMD_JoinEventReq, (c, req) -> c.send(ProtoIncPB.CMD_JoinEventRes, join(c.user, HfProtocol.JoinEventReq.parseFrom(req.body))));
        server.on(ProtoIncPB.CMD_GetOrderListReq, (c, req) -> c.send(ProtoIncPB.CMD_GetOrderListRes, orders(c.user, HfProtocol.GetOrderListReq.parseFrom(req.body))));
        server.on(ProtoIncPB.CMD_GetActivityRosterReq, (c, req) -> c.send(ProtoIncPB.CMD_GetActivityRosterRes, roster(c.user, HfProtocol.GetActivityRosterReq.parseFrom(req.body))));
    }

    static void register(BackendServer server) {
        new Campaigns(server);
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** A seed time, "yyyy-MM-dd HH:mm" in this machine's zone, in seconds; 0 when empty. */
    static int time(String text) {
        try {
            return text.isEmpty() ? 0 : (int) (new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime() / 1000);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad seed time " + text, e);
        }
    }

    /** Publishing again with the same uuid gives back the campaign that was made the first time. */
    private HfProtocol.BuildEventRes build(Store.User user, HfProtocol.BuildEventReq in) {
        for (Campaign old : campaigns.values()) {
            if (old.uuid != null && old.uuid.equals(in.getEventUuid())) {
                return HfProtocol.BuildEventRes.newBuilder().setEventId(old.id).build();
            }
        }
        if (user == null || in.getSubject().isEmpty() || in.getEndTime() <= in.getBeginTime()) {
            return HfProtocol.BuildEventRes.getDefaultInstance();
        }
        Campaign e = new Campaign();
        e.id = store.nextId();
        e.userId = user.id;
        Set<Integer> schools = kindergartens(user.id);
        e.kindergartenId = schools.isEmpty() ? 0 : schools.iterator().next();
        e.uuid = in.getEventUuid();
        e.subject = in.getSubject();
        e.details = in.getDetails();
        e.location = in.getLocation();
        e.serviceTel = in.getServiceTel();
        e.online = in.getIsOnlineEvent();
        e.bannerId = in.getBannerId();
        e.type = in.getType();
        e.beginTime = in.getBeginTime();
        e.endTime = in.getEndTime();
        e.closeTime = in.getCloseTime();
        e.publishTime = now();
        e.fees.addAll(in.getFeeOptList());
        e.options.addAll(in.getRegOptList());
        campaigns.put(e.id, e);
        return HfProtocol.BuildEventRes.newBuilder().setEventId(e.id).build();
    }

    /** The kindergartens a user teaches in or has a child in. */
    private Set<Integer> kindergartens(int userId) {
        Set<Integer> ids = new java.util.LinkedHashSet<>();
        for (Store.SchoolClass cls : store.classes.values()) {
            if (cls.teachers.contains(userId)) {
                ids.add(cls.kindergartenId);
            }
        }
        for (Store.Child child : store.children.values()) {
            Store.SchoolClass cls = store.classes.get(child.classId);
            if (child.parents.containsKey(userId) && cls != null) {
                ids.add(cls.kindergartenId);
            }
        }
        return ids;
    }

    /** Type 0: the campaigns of the user's schools; type 1: those the user published. Newest first. */
    private HfProtocol.GetEventListRes list(HfProtocol.GetEventListReq in) {
        Set<Integer> schools = kindergartens(in.getUserId());
        List<Campaign> all = new ArrayList<>(campaigns.values());
        java.util.Collections.reverse(all);
        HfProtocol.GetEventListRes.Builder res = HfProtocol.GetEventListRes.newBuilder();
        for (Campaign e : all) {
            boolean mine = in.getRequireType() == 1 ? e.userId == in.getUserId() : schools.contains(e.kindergartenId);
            if (!mine || (in.getFromEventId() != 0 && e.id >= in.getFromEventId())
                    || res.getEventListCount() >= in.getRequireCount()) {
                continue;
            }
            Store.User from = store.users.get(e.userId);
            HfProtocol.GetEventListRes.EventItem.Builder item = res.addEventListBuilder().setEventId(e.id)
                    .setBannerId(e.bannerId).setSubject(e.subject).setLocation(e.location).setBeginTime(e.beginTime)
                    .setEndTime(e.endTime).setFromId(e.userId).setFromIcon(from.icon).setFromName(from.name)
                    .setIsOnlineEvent(e.online).setState(now() < e.beginTime ? 0 : now() <= e.endTime ? 1 : 2);
            for (HfProtocol.BuildEventReq.FeeOptions fee : e.fees) {
                item.addFeeList(fee.getFee());
            }
        }
        return res.build();
    }

    private HfProtocol.GetEventInfoRes info(Campaign e) {
        if (e == null) {
            return HfProtocol.GetEventInfoRes.getDefaultInstance();
        }
        Store.User from = store.users.get(e.userId);
        return HfProtocol.GetEventInfoRes.newBuilder().setSubject(e.subject).setBannerId(e.bannerId)
                .setBeginTime(e.beginTime).setEndTime(e.endTime).setCloseTime(e.closeTime).setLocation(e.location)
                .setServiceTel(e.serviceTel).setType(e.type).setDetails(e.details).setIsOnlineEvent(e.online)
                .addAllRegOpt(e.options).addAllFeeOpt(e.fees).setPublishTime(e.publishTime)
                .setUserId(e.userId).setUserIcon(from.icon).setUserName(from.name).build();
    }

    /** The fee option of a ticket type; a campaign without fee options has one free ticket. */
    private static HfProtocol.BuildEventReq.FeeOptions ticket(Campaign e, int type) {
        for (HfProtocol.BuildEventReq.FeeOptions fee : e.fees) {
            if (fee.getTicketType() == type) {
                return fee;
            }
        }
        return e.fees.isEmpty() && type == 0 ? HfProtocol.BuildEventReq.FeeOptions.newBuilder().setTitle("免费票").build() : null;
    }

    /** Paid orders and free ones count; an order still waiting for its payment does not. */
    private boolean paid(Order o) {
        Store.Order pay = store.orders.get(String.valueOf(o.id));
        return pay == null || pay.paid;
    }

    /** One member for each person signed up, in the order they signed up. */
    private HfProtocol.GetEventMemberListRes members(int campaignId) {
        HfProtocol.GetEventMemberListRes.Builder res = HfProtocol.GetEventMemberListRes.newBuilder();
        for (Order o : orders.values()) {
            if (o.campaignId != campaignId || !paid(o)) {
                continue;
            }
            Store.User user = store.users.get(o.userId);
            for (HfProtocol.JoinEventReq.FormItem form : o.forms) {
                HfProtocol.BuildEventReq.FeeOptions fee = ticket(campaigns.get(campaignId), form.getTicketType());
                res.addMemberSet(HfProtocol.GetEventMemberListRes.Member.newBuilder().setJoinTime(o.time)
                        .setName(form.getName()).setTicketName(fee.getTitle()).setTicketPrice(fee.getFee())
                        .setUserID(user.id).setUserIcon(user.icon).setUserName(user.name));
            }
        }
        return res.build();
    }

    /**
     * Signing up: 1 done (the same order again for the same uuid), 2 a ticket type sold out,
     * 3 refused (unknown campaign or ticket, no one on the form, or sign-up closed).
     */
    private HfProtocol.JoinEventRes join(Store.User user, HfProtocol.JoinEventReq in) {
        HfProtocol.JoinEventRes.Builder res = HfProtocol.JoinEventRes.newBuilder();
        for (Order old : orders.values()) {
            if (old.uuid.equals(in.getOrderUuid()) && old.userId == in.getUserId()) {
                return res.setResult(1).setOrderID(old.id).setTotalFee(old.totalFee).build();
            }
        }
        Campaign e = campaigns.get(in.getEventId());
        int last = e == null ? 0 : e.closeTime != 0 ? e.closeTime : e.endTime;
        if (user == null || e == null || in.getFormSetCount() == 0 || now() > last) {
            return res.setResult(3).build();
        }
        int total = 0;
        for (HfProtocol.JoinEventReq.FormItem form : in.getFormSetList()) {
            HfProtocol.BuildEventReq.FeeOptions fee = ticket(e, form.getTicketType());
            if (fee == null) {
                return res.setResult(3).build();
            }
            if (fee.getQuota() > 0 && sold(e.id, form.getTicketType()) + count(in, form.getTicketType()) > fee.getQuota()) {
                return res.setResult(2).build();
            }
            total += fee.getFee();
        }
        Order o = new Order();
        o.id = store.nextId();
        o.campaignId = e.id;
        o.userId = user.id;
        o.uuid = in.getOrderUuid();
        o.time = now();
        o.totalFee = total;
        o.forms.addAll(in.getFormSetList());
        orders.put(o.id, o);
        if (total > 0) {
            store.order(String.valueOf(o.id), user.id, total);
        }
        return res.setResult(1).setOrderID(o.id).setTotalFee(total).build();
    }

    private static int count(HfProtocol.JoinEventReq in, int type) {
        int n = 0;
        for (HfProtocol.JoinEventReq.FormItem form : in.getFormSetList()) {
            n += form.getTicketType() == type ? 1 : 0;
        }
        return n;
    }

    /** Tickets of a type taken by the campaign's orders, paid or not. */
    private int sold(int campaignId, int type) {
        int n = 0;
        for (Order o : orders.values()) {
            for (HfProtocol.JoinEventReq.FormItem form : o.forms) {
                n += o.campaignId == campaignId && form.getTicketType() == type ? 1 : 0;
            }
        }
        return n;
    }

    /** 1 waiting for payment, 2 to take part, 3 done (the campaign is over), 4 void (over, never paid). */
    private int status(Order o) {
        boolean over = now() > campaigns.get(o.campaignId).endTime;
        return paid(o) ? (over ? 3 : 2) : (over ? 4 : 1);
    }

    /** The user's orders of a status (0: all), newest first; the context comes back as it was sent. */
    private HfProtocol.GetOrderListRes orders(Store.User user, HfProtocol.GetOrderListReq in) {
        HfProtocol.GetOrderListRes.Builder res = HfProtocol.GetOrderListRes.newBuilder().setContextid(in.getContextid());
        List<Order> all = new ArrayList<>(orders.values());
        java.util.Collections.reverse(all);
        for (Order o : all) {
            int status = status(o);
            if (user == null || o.userId != user.id || (in.getOrderStatus() != 0 && status != in.getOrderStatus())
                    || (in.getFromOrderId() != 0 && o.id >= in.getFromOrderId())
                    || res.getOrderListCount() >= in.getRequireCount()) {
                continue;
            }
            Campaign e = campaigns.get(o.campaignId);
            Store.User from = store.users.get(e.userId);
            HfProtocol.GetOrderListRes.OrderItem.Builder item = res.addOrderListBuilder().setOrderId(o.id)
                    .setOrderStatus(status).setBannerId(e.bannerId).setSubject(e.subject).setLocation(e.location)
                    .setBeginTime(e.beginTime).setFromId(from.id).setFromIcon(from.icon).setFromName(from.name)
                    .setTotalFee(o.totalFee);
            for (HfProtocol.JoinEventReq.FormItem form : o.forms) {
                HfProtocol.BuildEventReq.FeeOptions fee = ticket(e, form.getTicketType());
                item.addTicketList(HfProtocol.GetOrderListRes.TicketItem.newBuilder().setTicketType(form.getTicketType())
                        .setTicketName(fee.getTitle()).setTicketPrice(fee.getFee()));
            }
        }
        return res.build();
    }

    /** The roster of a campaign, mailed to its publisher: 1 sent, 0 not the publisher's campaign. */
    private HfProtocol.GetActivityRosterRes roster(Store.User user, HfProtocol.GetActivityRosterReq in) {
        Campaign e = campaigns.get(in.getEventId());
        if (user == null || e == null || e.userId != user.id || !in.getEmail().contains("@")) {
            return HfProtocol.GetActivityRosterRes.newBuilder().setResult(0).build();
        }
        StringBuilder mail = new StringBuilder(e.subject).append(" 报名名单:");
        for (HfProtocol.GetEventMemberListRes.Member m : members(e.id).getMemberSetList()) {
            mail.append(' ').append(m.getName()).append('(').append(m.getTicketName()).append(')');
        }
        System.out.println("backend: mail to " + in.getEmail() + ": " + mail);
        return HfProtocol.GetActivityRosterRes.newBuilder().setResult(1).build();
    }

    private void seed() {
        for (String[] f : store.records.getOrDefault("campaign", new ArrayList<>())) {
            Campaign e = new Campaign();
            e.id = Integer.parseInt(f[1]);
            e.userId = Integer.parseInt(f[2]);
            e.kindergartenId = Integer.parseInt(f[3]);
            e.subject = f[4];
            e.online = f[5].isEmpty();
            e.location = e.online ? "线上活动" : f[5];
            e.beginTime = time(f[6]);
            e.endTime = time(f[7]);
            e.closeTime = time(f[8]);
            e.serviceTel = f[9];
            e.details = f[10];
            e.type = 1;
            e.publishTime = e.beginTime - 30 * 86400;
            campaigns.put(e.id, e);
        }
        for (String[] f : store.records.getOrDefault("ticket", new ArrayList<>())) {
            campaigns.get(Integer.parseInt(f[1])).fees.add(HfProtocol.BuildEventReq.FeeOptions.newBuilder()
                    .setTicketType(Integer.parseInt(f[2])).setTitle(f[3]).setFee(Integer.parseInt(f[4]))
                    .setQuota(Integer.parseInt(f[5])).build());
        }
        for (String[] f : store.records.getOrDefault("signup", new ArrayList<>())) {
            Order o = new Order();
            o.id = Integer.parseInt(f[1]);
            o.campaignId = Integer.parseInt(f[2]);
            o.userId = Integer.parseInt(f[3]);
            o.uuid = "seed" + o.id;
            o.time = time(f[8]);
            o.forms.add(HfProtocol.JoinEventReq.FormItem.newBuilder().setTicketType(Integer.parseInt(f[4]))
                    .setName(f[5]).setTel(f[6]).build());
            o.totalFee = ticket(campaigns.get(o.campaignId), Integer.parseInt(f[4])).getFee();
            orders.put(o.id, o);
            if (o.totalFee > 0) {
                store.order(String.valueOf(o.id), o.userId, o.totalFee).paid = "1".equals(f[7]);
            }
        }
    }
}
