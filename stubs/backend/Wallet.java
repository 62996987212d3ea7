// Part of the backend stand-in (see BackendServer): wallets. Balance and bills, withdrawing to an
// account (a request that waits for review), little red flowers (bought with an order that waits for
// its payment in Store.orders, given to the uploader of a photo, cashed in) and their log, and the
// "待入账" web page. Seeded from the wallet records of seed.txt.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Wallet {
    /** What a little red flower costs, and what one is worth when cashed in (fen). */
    static final int FLOWER_PRICE = 100, TIP_RATE = 80;

    static final class Purse {
        /** All the money, and the part of it that may be withdrawn (fen). */
        int balance;
        int available;
        int flowers;
    }

    /** Bill types: 1 income not yet credited, 2 withdrawal paid out, 3 withdrawal under review, 4 income. */
    static final class Bill {
        int userId;
        int type;
        int time;
        int money;
        String orderId;
        String subject;
    }

    static final class Account {
        int userId;
        int type;
        String account;
        String tel;
        String name;
    }

    static final class Tip {
        int id;
        int giverId;
        int receiverId;
        int photoId;
        int count;
        int time;
    }

    private final Store store;
    private final Files files;
    private final Map<Integer, Purse> purses = new LinkedHashMap<>();
    private final List<Bill> bills = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<Tip> tips = new ArrayList<>();

    private Wallet(BackendServer server) {
        store = server.store;
        files = server.files;
        seed();
        server.on(ProtoIncPB.CMD_GetBalanceReq, (c, req) -> {
            Purse p = purse(HfProtocol.GetBalanceReq.parseFrom(req.body).getUserid());
            c.send(ProtoIncPB.CMD_GetBalanceRes, HfProtocol.GetBalanceRes.newBuilder().setBalance(p.balance).setAvailableBalance(p.available)
                    .setTipBalance(p.flowers).setTipRate(TIP_RATE).build());
        });
        server.on(ProtoIncPB.CMD_GetBillListReq, (c, req) -> c.send(ProtoIncPB.CMD_GetBillListRes, bills(HfProtocol.GetBillListReq.parseFrom(req.body))));
        server.on(ProtoIncPB.CMD_EncashGetAccountReq, (c, req) -> {
            int userId = HfProtocol.EncashGetAccountReq.parseFrom(req.body).getUserId();
            HfProtocol.EncashGetAccountRes.Builder res = HfProtocol.EncashGetAccountRes.newBuilder();
            for (Account a : accounts) {
                if (a.userId == userId) {
                    res.addAccountList(HfProtocol.EncashGetAccountRes.Account.newBuilder().setAccountType(a.type)
                            .setAccount(a.account).setTel(a.tel).setUserName(a.name));
                }
            }
            c.send(ProtoIncPB.CMD_EncashGetAccountRes, res.build());
        });
        server.on(ProtoIncPB.CMD_EncashReq, (c, req) -> c.send(ProtoIncPB.CMD_EncashRes, encash(c.user, HfProtocol.EncashReq.parseFrom(req.body))));
        server.on(ProtoIncPB.CMD_TipOrderReq, (c, req) -> {
            HfProtocol.TipOrderReq in = HfProtocol.TipOrderReq.parseFrom(req.body);
            HfProtocol.TipOrderRes.Builder res = HfProtocol.TipOrderRes.newBuilder();
            if (c.user == null || in.getCoinCount() <= 0) {
                c.send(ProtoIncPB.CMD_TipOrderRes, res.setReturnCode(1).build());
                return;
            }
            Store.Order pay = store.order(String.valueOf(store.nextId()), c.user.id, in.getCoinCount() * FLOWER_PRICE);
            c.send(ProtoIncPB.CMD_TipOrderRes, res.setReturnCode(0).setOrderId(pay.id).setPlatformId(4).setTotalFee(pay.price).build());
        });
        server.on(ProtoIncPB.CMD_TipGiveReq, (c, req) -> c.send(ProtoIncPB.CMD_TipGiveRes, give(c.user, HfProtocol.TipGiveReq.parseFrom(req.body))));
        server.on(ProtoIncPB.CMD_TipEncashReq, (c, req) -> c.send(ProtoIncPB.CMD_TipEncashRes, cash(c.user, HfProtocol.TipEncashReq.parseFrom(req.body))));
        server.on(ProtoIncPB.CMD_TipGetLogReq, (c, req) -> c.send(ProtoIncPB.CMD_TipGetLogRes, log(HfProtocol.TipGetLogReq.parseFrom(req.body))));
        files.http.createContext("/fortune/", exchange -> {
            // /fortune/<user id>: the income of that user not yet credited.
            String[] path = exchange.getRequestURI().getPath().split("/");
            StringBuilder page = new StringBuilder("<html><body><h3>待入账</h3><ul>");
            synchronized (store) {
                for (Bill b : bills) {
                    if (b.type == 1 && path.length > 2 && String.valueOf(b.userId).equals(path[2])) {
                        page.append("<li>").append(b.subject).append(String.format(" %.2f元</li>", b.money / 100.0));
                    }
                }
            }
            byte[] body = page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    static void register(BackendServer server) {
        new Wallet(server);
    }

    private Purse purse(int userId) {
        return purses.computeIfAbsent(userId, id -> new Purse());
    }

    private Bill bill(int userId, int type, int money, String orderId, String subject) {
        Bill b = new Bill();
        b.userId = userId;
        b.type = type;
        b.time = Campaigns.now();
        b.money = money;
        b.orderId = orderId;
        b.subject = subject;
        bills.add(b);
        return b;
    }

    /** The user's bills of a type (0: all), newest first, older than from_time when it is set. */
    private HfProtocol.GetBillListRes bills(HfProtocol.GetBillListReq in) {
        HfProtocol.GetBillListRes.Builder res = HfProtocol.GetBillListRes.newBuilder();
        for (int i = bills.size() - 1; i >= 0 && res.getBillListCount() < in.getRequestCount(); i--) {
            Bill b = bills.get(i);
            if (b.userId == in.getUserId() && (in.getBillType() == 0 || b.type == in.getBillType())
                    && (in.getFromTime() == 0 || b.time < in.getFromTime())) {
                res.addBillList(HfProtocol.GetBillListRes.BillItem.newBuilder().setBillType(b.type)
                        .setCreateTime(b.time).setMoney(b.money).setOrderID(b.orderId).setSubject(b.subject));
            }
        }
        return res.build();
    }

    /** A withdrawal (at least 1 元, at most what may be withdrawn) to the account given, which is kept. */
    private HfProtocol.EncashRes encash(Store.User user, HfProtocol.EncashReq in) {
        HfProtocol.EncashRes.Builder res = HfProtocol.EncashRes.newBuilder().setResult(0);
        if (user == null || in.getAccount().isEmpty() || in.getUserName().isEmpty()) {
            return res.setErrorMsg("请填写完整的收款账户信息").build();
        }
        Purse p = purse(user.id);
        if (in.getMoney() < 100 || in.getMoney() > p.available) {
            return res.setErrorMsg("可提现金额不足").build();
        }
        p.balance -= in.getMoney();
        p.available -= in.getMoney();
        bill(user.id, 3, -in.getMoney(), "W" + store.nextId(), "提现申请");
        for (Account a : accounts) {
            if (a.userId == user.id && a.type == in.getAccountType() && a.account.equals(in.getAccount())) {
                return res.setResult(1).build();
            }
        }
        Account a = new Account();
        a.userId = user.id;
        a.type = in.getAccountType();
        a.account = in.getAccount();
        a.tel = in.getTel();
        a.name = in.getUserName();
        accounts.add(a);
        return res.setResult(1).build();
    }

    /** The givers of a photo's flowers, each once with all they gave it. */
    private void givers(int photoId, HfProtocol.TipGiveRes.Builder res) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Tip t : tips) {
            if (t.photoId == photoId) {
                counts.merge(t.giverId, t.count, Integer::sum);
            }
        }
        int total = 0;
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            Store.User u = store.users.get(e.getKey());
            res.addUserList(HfProtocol.TipGiveRes.User.newBuilder().setUserId(u.id).setUserName(u.name)
                    .setUserIcon(u.icon).setUserCnt(e.getValue()));
            total += e.getValue();
        }
        res.setPhotoId(photoId).setTotalCnt(total);
    }

    /**
     * Flowers from the giver's purse to the uploader of the photo: 0 given, 1 unknown photo or not
     * enough flowers, 3 the giver's own photo (the answer lists who gave it flowers).
     */
    private HfProtocol.TipGiveRes give(Store.User user, HfProtocol.TipGiveReq in) {
        HfProtocol.TipGiveRes.Builder res = HfProtocol.TipGiveRes.newBuilder().setPhotoId(in.getPhotoId());
        Files.Resource photo = files.resources.get(in.getPhotoId());
        if (user == null || photo == null || in.getTipCnt() <= 0) {
            return res.setReturnCode(1).build();
        }
        if (photo.userId == user.id) {
            givers(photo.id, res);
            return res.setReturnCode(3).build();
        }
        Purse p = purse(user.id);
        if (p.flowers < in.getTipCnt()) {
            return res.setReturnCode(1).build();
        }
        p.flowers -= in.getTipCnt();
        purse(photo.userId).flowers += in.getTipCnt();
        Tip t = new Tip();
        t.id = store.nextId();
        t.giverId = user.id;
        t.receiverId = photo.userId;
        t.photoId = photo.id;
        t.count = in.getTipCnt();
        t.time = Campaigns.now();
        tips.add(t);
        givers(photo.id, res);
        return res.setReturnCode(0).build();
    }

    /** Flowers cashed into the wallet at TIP_RATE: 0 done, 2 more than the user has. */
    private HfProtocol.TipEncashRes cash(Store.User user, HfProtocol.TipEncashReq in) {
        Purse p = user == null ? null : purse(user.id);
        if (p == null || in.getTipCnt() <= 0 || in.getTipCnt() > p.flowers) {
            return HfProtocol.TipEncashRes.newBuilder().setReturnCode(2).build();
        }
        int money = in.getTipCnt() * TIP_RATE;
        p.flowers -= in.getTipCnt();
        p.balance += money;
        p.available += money;
        bill(user.id, 4, money, "F" + store.nextId(), "小红花变现" + in.getTipCnt() + "朵");
        return HfProtocol.TipEncashRes.newBuilder().setReturnCode(0).build();
    }

    /** Filter 0: flowers the user received, 1: those given; newest first, older than log_id when set. */
    private HfProtocol.TipGetLogRes log(HfProtocol.TipGetLogReq in) {
        HfProtocol.TipGetLogRes.Builder res = HfProtocol.TipGetLogRes.newBuilder();
        int received = 0, sent = 0;
        for (int i = tips.size() - 1; i >= 0; i--) {
            Tip t = tips.get(i);
            received += t.receiverId == in.getUserId() ? t.count : 0;
            sent += t.giverId == in.getUserId() ? t.count : 0;
            int mine = in.getFilter() == 0 ? t.receiverId : t.giverId;
            if (mine == in.getUserId() && (in.getLogId() == 0 || t.id < in.getLogId())
                    && res.getLogListCount() < in.getPageSize()) {
                Store.User other = store.users.get(in.getFilter() == 0 ? t.giverId : t.receiverId);
                res.addLogList(HfProtocol.TipGetLogRes.Log.newBuilder().setLogId(t.id).setLogAnchor(t.id)
                        .setLogTime(t.time).setPhotoId(t.photoId).setTipCount(t.count).setUserId(other.id)
                        .setUserName(other.name).setUserIcon(other.icon));
            }
        }
        return res.setTotalRecv(received).setTotalSend(sent).build();
    }

    private void seed() {
        for (String[] f : store.records.getOrDefault("wallet", new ArrayList<>())) {
            Purse p = purse(Integer.parseInt(f[1]));
            p.balance = Integer.parseInt(f[2]);
            p.available = Integer.parseInt(f[3]);
            p.flowers = Integer.parseInt(f[4]);
        }
        for (String[] f : store.records.getOrDefault("bill", new ArrayList<>())) {
            bill(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[4]), f[5], f[6]).time = Campaigns.time(f[3]);
        }
        for (String[] f : store.records.getOrDefault("account", new ArrayList<>())) {
            Account a = new Account();
            a.userId = Integer.parseInt(f[1]);
            a.type = Integer.parseInt(f[2]);
            a.account = f[3];
            a.tel = f[4];
            a.name = f[5];
            accounts.add(a);
        }
    }
}
