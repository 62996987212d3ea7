// Part of the backend stand-in (see BackendServer): class albums (folders of class photos), the
// photos a parent keeps for printed albums, album templates of a school, album orders (created,
// paid - never, here: WeChat and Alipay have no app to pay with -, photos picked, made, sent and
// received), and the photographers who serve a school's orders and set their photo price.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Albums {
    /** The privilege bit of a photographer (the order list's "摄影师管理"). */
    static final int PHOTOGRAPHER = 0x80;
    /** Order status: 1 unpaid, 2 not photographed, 3 photos not picked, 4 to make, 5 to send, 6 sent, 7 done. */
    static final int UNPAID = 1;

    static final class Folder {
        int id;
        int classId;
        String name;
        String desc;
        int created;
        final List<Photo> photos = new ArrayList<>();
    }

    static final class Photo {
        int id;
        int authorId;
        int schoolId;
        int time;
    }

    static final class Template {
        int id;
        int schoolId;
        String name;
        int price;
        int photos;
        int minPhotos;
        int maxPhotos;
    }

    static final class Order {
        String id;
        int userId;
        Template template;
        int status = UNPAID;
        int type;
        int created;
        int paid;
        String name;
        String tel;
        String address;
        String desc;
        final List<Integer> photos = new ArrayList<>();
    }

    final Map<Integer, Folder> folders = new LinkedHashMap<>();
    /** user id to the photos the user keeps (saved from class albums), newest last. */
    final Map<Integer, List<Photo>> kept = new HashMap<>();
    final Map<Integer, Template> templates = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    /** Where each order's photos were sent ("order id" to the e-mail address). */
    final Map<String, String> mails = new HashMap<>();

    private Albums() {
    }

    static Albums register(BackendServer server) throws java.io.IOException {
        Albums a = new Albums();
        Store store = server.store;
        for (String[] f : store.records.getOrDefault("albumfolder", List.of())) {
            Folder d = new Folder();
            d.id = Integer.parseInt(f[1]);
            d.classId = Integer.parseInt(f[2]);
            d.name = f[3];
            d.desc = f[4];
            d.created = seconds(f[5]);
            a.folders.put(d.id, d);
        }
        for (String[] f : store.records.getOrDefault("albumphoto", List.of())) {
            Folder d = a.folders.get(Integer.parseInt(f[1]));
            d.photos.add(photo(server, Integer.parseInt(f[2]), store.classes.get(d.classId).kindergartenId, f[3], f[4]));
        }
        for (String[] f : store.records.getOrDefault("keptphoto", List.of())) {
            a.kept.computeIfAbsent(Integer.parseInt(f[1]), k -> new ArrayList<>())
                    .add(photo(server, Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4]));
        }
        for (String[] f : store.records.getOrDefault("albumtemplate", List.of())) {
            Template t = new Template();
            t.id = Integer.parseInt(f[1]);
            t.schoolId = Integer.parseInt(f[2]);
            t.name = f[3];
            t.price = Integer.parseInt(f[4]);
            t.photos = Integer.parseInt(f[5]);
            t.minPhotos = Integer.parseInt(f[6]);
            t.maxPhotos = Integer.parseInt(f[7]);
            a.templates.put(t.id, t);
        }
        for (String[] f : store.records.getOrDefault("albumorder", List.of())) {
            Order o = a.order(f[1], Integer.parseInt(f[2]), a.templates.get(Integer.parseInt(f[3])),
                    Integer.parseInt(f[5]), seconds(f[6]), f[7], f[8], f[9], f[10]);
            o.status = Integer.parseInt(f[4]);
            o.paid = o.status == UNPAID ? 0 : o.created;
        }

        // The folders of a class album.
        server.on(ProtoIncPB.CMD_GetClassAlbumListReq, (c, req) -> {
            HfProtocol.GetClassAlbumListReq in = HfProtocol.GetClassAlbumListReq.parseFrom(req.body);
            HfProtocol.GetClassAlbumListRes.Builder res = HfProtocol.GetClassAlbumListRes.newBuilder();
            for (Folder d : a.folders.values()) {
                if (d.classId == in.getClassId()) {
                    int updated = d.photos.stream().mapToInt(p -> p.time).max().orElse(d.created);
                    res.addFolderList(HfProtocol.GetClassAlbumListRes.Folder.newBuilder().setFolderId(d.id)
                            .setFolderName(d.name).setFolderDesc(d.desc).setFolderCreateTime(d.created)
                            .setFolderUpdateTime(updated).setFolderAnchor(updated).setFolderSize(d.photos.size())
                            .setFolderIcon(d.photos.isEmpty() ? 0 : d.photos.get(d.photos.size() - 1).id));
                }
            }
            c.send(ProtoIncPB.CMD_GetClassAlbumListRes, res.build());
        });

        // A page of a folder's photos, newest first, older than client_anchor (0: the newest).
        server.on(ProtoIncPB.CMD_GetClassAlbumPhotosReq, (c, req) -> {
            HfProtocol.GetClassAlbumPhotosReq in = HfProtocol.GetClassAlbumPhotosReq.parseFrom(req.body);
            HfProtocol.GetClassAlbumPhotosRes.Builder res = HfProtocol.GetClassAlbumPhotosRes.newBuilder();
            Folder d = a.folders.get(in.getFolderId());
            for (Photo p : page(d == null ? List.of() : d.photos, in.getClientAnchor(), in.getPagesize())) {
                res.addPhotoList(HfProtocol.GetClassAlbumPhotosRes.Photo.newBuilder().setPhotoId(p.id)
                        .setPhotoAuthor(p.authorId).setPhotoAnchor(p.time));
            }
            c.send(ProtoIncPB.CMD_GetClassAlbumPhotosRes, res.build());
        });

        // Keep class album photos for printed albums: 0 done, 1 a photo not in that class's albums.
        server.on(ProtoIncPB.CMD_SavePhotoToMyAlbumReq, (c, req) -> {
            HfProtocol.SavePhotoToMyAlbumReq in = HfProtocol.SavePhotoToMyAlbumReq.parseFrom(req.body);
            List<Photo> found = new ArrayList<>();
            for (HfProtocol.SavePhotoToMyAlbumReq.Photo want : in.getPhotoListList()) {
                for (Folder d : a.folders.values()) {
                    for (Photo p : d.photos) {
                        if (d.classId == in.getFromClassId() && p.id == want.getPhotoId()) {
                            found.add(p);
                        }
                    }
                }
            }
            boolean all = found.size() == in.getPhotoListCount();
            if (all) {
                List<Photo> mine = a.kept.computeIfAbsent(c.user.id, k -> new ArrayList<>());
                found.removeIf(p -> mine.stream().anyMatch(m -> m.id == p.id));
                mine.addAll(found);
            }
            c.send(ProtoIncPB.CMD_SavePhotoToMyAlbumRes, HfProtocol.SavePhotoToMyAlbumRes.newBuilder().setReturnCode(all ? 0 : 1).build());
        });

        // The photos the user keeps from a school, newest first, older than client_anchor.
        server.on(ProtoIncPB.CMD_GetAlbumPhotosReq, (c, req) -> {
            HfProtocol.GetAlbumPhotosReq in = HfProtocol.GetAlbumPhotosReq.parseFrom(req.body);
            HfProtocol.GetAlbumPhotosRes.Builder res = HfProtocol.GetAlbumPhotosRes.newBuilder();
            List<Photo> mine = Store.list(a.kept.getOrDefault(c.user.id, List.of()), p -> p.schoolId == in.getSchoolId());
            for (Photo p : page(mine, in.getClientAnchor(), in.getPagesize())) {
                res.addPhotoList(HfProtocol.GetAlbumPhotosRes.Photo.newBuilder().setPhotoId(p.id).setPhotoAnchor(p.time));
            }
            c.send(ProtoIncPB.CMD_GetAlbumPhotosRes, res.build());
        });

        server.on(ProtoIncPB.CMD_GetAlbumTempListReq, (c, req) -> {
            HfProtocol.GetAlbumTempListReq in = HfProtocol.GetAlbumTempListReq.parseFrom(req.body);
            HfProtocol.GetAlbumTempListRes.Builder res = HfProtocol.GetAlbumTempListRes.newBuilder();
            for (Template t : a.templates.values()) {
                if (t.schoolId == in.getSchoolId()) {
                    res.addAlbumList(HfProtocol.GetAlbumTempListRes.Album.newBuilder().setAlbumId(t.id)
                            .setAlbumName(t.name).setAlbumPrice(t.price).setPhotos(t.photos)
                            .setMinPhotos(t.minPhotos).setMaxPhotos(t.maxPhotos));
                }
            }
            c.send(ProtoIncPB.CMD_GetAlbumTempListRes, res.build());
        });

        // The delivery address of the user's last order.
        server.on(ProtoIncPB.CMD_GetDeliveryAddressReq, (c, req) -> {
            HfProtocol.GetDeliveryAddressRes.Builder res = HfProtocol.GetDeliveryAddressRes.newBuilder();
            Order last = null;
            for (Order o : a.orders.values()) {
                last = o.userId == c.user.id && (last == null || o.created >= last.created) ? o : last;
            }
            if (last != null) {
                res.addAddressList(HfProtocol.GetDeliveryAddressRes.Address.newBuilder().setConsigneeName(last.name)
                        .setConsigneeTel(last.tel).setConsigneeAddress(last.address).setConsigneeDesc(last.desc));
            }
            c.send(ProtoIncPB.CMD_GetDeliveryAddressRes, res.build());
        });

        // Order an album of a template of the school: 0 done (unpaid), 1 no such template there.
        server.on(ProtoIncPB.CMD_CreateAlbumOrderReq, (c, req) -> {
            HfProtocol.CreateAlbumOrderReq in = HfProtocol.CreateAlbumOrderReq.parseFrom(req.body);
            HfProtocol.CreateAlbumOrderRes.Builder res = HfProtocol.CreateAlbumOrderRes.newBuilder().setResult(1);
            Template t = a.templates.get(in.getAlbumId());
            if (t != null && t.schoolId == in.getSchoolId()) {
                Order o = a.order("A" + store.nextId(), c.user.id, t, in.getOrderType(),
                        (int) (System.currentTimeMillis() / 1000), in.getConsigneeName(), in.getConsigneeTel(),
                        in.getConsigneeAddress(), in.getConsigneeDesc());
                res.setResult(0).setOrderId(o.id);
            }
            c.send(ProtoIncPB.CMD_CreateAlbumOrderRes, res.build());
        });

        // Paying an album order: the payment is made ready, but no wallet app takes it, so the
        // order stays unpaid. 4: paid already. Other orders go to the handler before.
        BackendServer.Handler wxBefore = server.handler(ProtoIncPB.CMD_WxPayReq);
        server.on(ProtoIncPB.CMD_WxPayReq, (c, req) -> {
            HfProtocol.WxPayReq in = HfProtocol.WxPayReq.parseFrom(req.body);
            Order o = a.orders.get(in.getOrderID());
            if (o == null && wxBefore != null) {
                wxBefore.handle(c, req);
                return;
            }
            HfProtocol.WxPayRes.Builder res = HfProtocol.WxPayRes.newBuilder().setContext(in.getContext())
                    .setOrderID(in.getOrderID()).setReturnCode(o == null ? 2 : o.status != UNPAID ? 4 : 1);
            if (o != null && o.status == UNPAID) {
                int now = (int) (System.currentTimeMillis() / 1000);
                // Nothing here reaches WeChat Pay: the prepay id is built locally from the order
                // id and the current second, and the sign is only the MD5 of those two. With
                // WeChat Pay, the prepay id comes from WeChat's order API, and the sign is
                // computed over the payment parameters with the merchant key.
                res.setPrepayID("wx" + o.id + now).setPackage("Sign=WXPay").setNonceStr(server.newKey())
                        .setTimeStamp(now).setAppID("YOUR_WX_APP_ID").setPartnerId("local")
                        .setSign(Files.md5((o.id + now).getBytes()));
            }
            c.send(ProtoIncPB.CMD_WxPayRes, res.build());
        });
        BackendServer.Handler aliBefore = server.handler(ProtoIncPB.CMD_AliPayReq);
        server.on(ProtoIncPB.CMD_AliPayReq, (c, req) -> {
            HfProtocol.AliPayReq in = HfProtocol.AliPayReq.parseFrom(req.body);
            Order o = a.orders.get(in.getOrderId());
            if (o == null && aliBefore != null) {
                aliBefore.handle(c, req);
                return;
            }
            HfProtocol.AliPayRes.Builder res = HfProtocol.AliPayRes.newBuilder().setContext(in.getContext())
                    .setOrderId(in.getOrderId()).setReturnCode(o == null ? 2 : o.status != UNPAID ? 4 : 1);
            if (o != null && o.status == UNPAID) {
                // The order string carries no sign, sign_type or timestamp, so Alipay's app
                // payment, which needs a signed order string, would not accept it; only the built
                // string is returned.
                res.setRequestParams("app_id=local&method=alipay.trade.app.pay&charset=utf-8&version=1.0"
                        + "&biz_content={\"out_trade_no\":\"" + o.id + "\",\"total_amount\":\""
                        + String.format("%.2f", o.template.price / 100.0) + "\",\"subject\":\"" + in.getOrderSubject() + "\"}");
            }
            c.send(ProtoIncPB.CMD_AliPayRes, res.build());
        });

        // Order lists: dir 1 the user's own orders, dir 2 the orders of the schools the user
        // photographs for; newest first after from_order_id ("0": from the newest), with the asked
        // statuses (0: any).
        server.on(ProtoIncPB.CMD_GetAlbumOrderListReq, (c, req) -> {
            HfProtocol.GetAlbumOrderListReq in = HfProtocol.GetAlbumOrderListReq.parseFrom(req.body);
            HfProtocol.GetAlbumOrderListRes.Builder res = HfProtocol.GetAlbumOrderListRes.newBuilder()
                    .setContextid(in.getContextid()).setDir(in.getDir());
            List<Order> list = Store.list(a.orders.values(), o -> (in.getDir() == 2 ? a.photographs(store, c.user, o)
                    : o.userId == c.user.id) && (in.getOrderStatusList().contains(0)
                    || in.getOrderStatusList().contains(o.status)));
            list.sort((x, y) -> Integer.compare(y.created, x.created));
            boolean after = "0".equals(in.getFromOrderId());
            for (Order o : list) {
                if (after && res.getOrderListCount() < in.getRequireCount()) {
                    Store.User buyer = store.users.get(o.userId);
                    res.addOrderList(HfProtocol.GetAlbumOrderListRes.OrderItem.newBuilder().setOrderId(o.id)
                            .setOrderStatus(o.status).setOrderTime(o.created).setOrderFee(o.template.price)
                            .setAlbumId(o.template.id).setAlbumName(o.template.name).setAlbumPhotoCnt(o.template.photos)
                            .setSchoolId(o.template.schoolId).setSchoolName(store.kindergartens.get(o.template.schoolId).name)
                            .setFromUserId(buyer.id).setFromUserName(buyer.name).setFromUserIcon(buyer.icon)
                            .setOrderType(o.type));
                }
                after |= o.id.equals(in.getFromOrderId());
            }
            c.send(ProtoIncPB.CMD_GetAlbumOrderListRes, res.build());
        });

        server.on(ProtoIncPB.CMD_GetAlbumOrderDetailsReq, (c, req) -> {
            HfProtocol.GetAlbumOrderDetailsReq in = HfProtocol.GetAlbumOrderDetailsReq.parseFrom(req.body);
            HfProtocol.GetAlbumOrderDetailsRes.Builder res = HfProtocol.GetAlbumOrderDetailsRes.newBuilder()
                    .setOrderId(in.getOrderId());
            Order o = a.orders.get(in.getOrderId());
            if (o != null && (o.userId == c.user.id || a.photographs(store, c.user, o))) {
                Store.User buyer = store.users.get(o.userId);
                res.setUserId(buyer.id).setUserName(buyer.name).setUserIcon(buyer.icon).setOrderType(o.type)
                        .setOrderStatus(o.status).setOrderCreateTime(o.created).setOrderPayTime(o.paid)
                        .setSchoolName(store.kindergartens.get(o.template.schoolId).name).setAlbumId(o.template.id)
                        .setAlbumName(o.template.name).setAlbumMoney(o.template.price).setConsigneeName(o.name)
                        .setConsigneeTel(o.tel).setConsigneeAddress(o.address).setConsigneeDesc(o.desc)
                        .setCanDownload(a.photographs(store, c.user, o) && !o.photos.isEmpty() ? 1 : 0);
            }
            c.send(ProtoIncPB.CMD_GetAlbumOrderDetailsRes, res.build());
        });

        // Send an order's picked photos to the photographer's e-mail: 0 done, 1 not allowed.
        server.on(ProtoIncPB.CMD_GetAlbumOrderPackageReq, (c, req) -> {
            HfProtocol.GetAlbumOrderPackageReq in = HfProtocol.GetAlbumOrderPackageReq.parseFrom(req.body);
            Order o = a.orders.get(in.getOrderId());
            boolean ok = o != null && a.photographs(store, c.user, o) && !o.photos.isEmpty() && in.getEmail().contains("@");
            if (ok) {
                // No e-mail is sent: the address is only recorded against the order, and the
                // order's photo ids are printed on the console.
                a.mails.put(o.id, in.getEmail());
                System.out.println("backend: mail to " + in.getEmail() + ": photos " + o.photos + " of order " + o.id);
            }
            c.send(ProtoIncPB.CMD_GetAlbumOrderPackageRes, HfProtocol.GetAlbumOrderPackageRes.newBuilder().setResultCode(ok ? 0 : 1).build());
        });

        // Pick an order's photos among those the user keeps: 0 done (the album is to be made).
        server.on(ProtoIncPB.CMD_AddAlbumPhotosReq, (c, req) -> {
            HfProtocol.AddAlbumPhotosReq in = HfProtocol.AddAlbumPhotosReq.parseFrom(req.body);
            Order o = a.orders.get(in.getOrderId());
            List<Photo> mine = a.kept.getOrDefault(c.user.id, List.of());
            boolean ok = o != null && o.userId == c.user.id && (o.status == 2 || o.status == 3)
                    && in.getPhotoIdListCount() == o.template.photos
                    && in.getPhotoIdListList().stream().allMatch(id -> mine.stream().anyMatch(p -> p.id == id));
            if (ok) {
                o.photos.addAll(in.getPhotoIdListList());
                o.status = 4;
            }
            c.send(ProtoIncPB.CMD_AddAlbumPhotosRes, HfProtocol.AddAlbumPhotosRes.newBuilder().setResult(ok ? 0 : 1).build());
        });

        // The next step of an order: the photographer has photographed (2->3), made (4->5) and
        // sent it (5->6); the buyer has received it (6->7). 0 done, 1 not that order's next step.
        server.on(ProtoIncPB.CMD_ChangeAlbumOrderStatusReq, (c, req) -> {
            HfProtocol.ChangeAlbumOrderStatusReq in = HfProtocol.ChangeAlbumOrderStatusReq.parseFrom(req.body);
            Order o = a.orders.get(in.getOrderId());
            boolean ok = o != null && in.getOrderStatus() == o.status + 1 && (o.status == 6 ? o.userId == c.user.id
                    : (o.status == 2 || o.status == 4 || o.status == 5) && a.photographs(store, c.user, o));
            if (ok) {
                o.status = in.getOrderStatus();
            }
            c.send(ProtoIncPB.CMD_ChangeAlbumOrderStatusRes, HfProtocol.ChangeAlbumOrderStatusRes.newBuilder().setContextId(in.getContextId())
                    .setDir(in.getDir()).setOrderId(in.getOrderId()).setNewOrderStatus(o == null ? 0 : o.status)
                    .setResult(ok ? 0 : 1).build());
        });

        // A photographer's price (in fen) of an original photo: price -1 asks it; 1 not a photographer.
        server.on(ProtoIncPB.CMD_SetPhotoPriceReq, (c, req) -> {
            HfProtocol.SetPhotoPriceReq in = HfProtocol.SetPhotoPriceReq.parseFrom(req.body);
            boolean ok = (c.user.privileges & PHOTOGRAPHER) != 0 && in.getPrice() >= -1;
            if (ok && in.getPrice() >= 0) {
                c.user.photoPrice = in.getPrice();
            }
            c.send(ProtoIncPB.CMD_SetPhotoPriceRes, HfProtocol.SetPhotoPriceRes.newBuilder().setReturnCode(ok ? 0 : 1)
                    .setPrice(c.user.photoPrice).build());
        });
        return a;
    }

    private Order order(String id, int userId, Template t, int type, int created, String name, String tel,
            String address, String desc) {
        Order o = new Order();
        o.id = id;
        o.userId = userId;
        o.template = t;
        o.type = type;
        o.created = created;
        o.name = name;
        o.tel = tel;
        o.address = address;
        o.desc = desc;
        orders.put(id, o);
        return o;
    }

    /** Whether the user photographs for the order's school: a photographer teaching a class there. */
    boolean photographs(Store store, Store.User user, Order o) {
        return (user.privileges & PHOTOGRAPHER) != 0 && !Store.list(store.classes.values(),
                k -> k.kindergartenId == o.template.schoolId && k.teachers.contains(user.id)).isEmpty();
    }

    private static Photo photo(BackendServer server, int authorId, int schoolId, String date, String colour)
            throws java.io.IOException {
        Photo p = new Photo();
        p.id = server.files.keep("png", Baby.png(Integer.parseInt(colour, 16))).id;
        p.authorId = authorId;
        p.schoolId = schoolId;
        p.time = seconds(date);
        return p;
    }

    private static int seconds(String date) {
        return (int) LocalDate.parse(date).atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Newest first, those older than anchor (0: from the newest), at most size. */
    private static List<Photo> page(List<Photo> photos, int anchor, int size) {
        List<Photo> list = Store.list(photos, p -> anchor == 0 || p.time < anchor);
        list.sort((x, y) -> Integer.compare(y.time, x.time));
        return list.subList(0, Math.min(size, list.size()));
    }
}
