// Part of the backend stand-in (see BackendServer): paying an order of any area (Store.orders)
// through WeChat (WxPayReq 578) or Alipay (AliPayReq 512). The stand-in is the merchant: it makes
// the signed pay request the app hands to the payment app; with no payment app on the device the
// order stays unpaid. Return codes: 1 ready to pay, 2 no such order (or another amount), 4 paid.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import java.nio.charset.StandardCharsets;

final class Payments {
    private Payments() {
    }

    private static int check(Store store, BackendServer.Conn c, String orderId, int fee) {
        Store.Order o = store.orders.get(orderId);
        return o == null || o.userId != c.user.id || o.price != fee ? 2 : o.paid ? 4 : 1;
    }

    static void register(BackendServer server) {
        Store store = server.store;
        // payment|WeChat app id|WeChat merchant id|Alipay app id|signing key
        String[] merchant = store.records.get("payment").get(0);

        server.on(ProtoIncPB.CMD_WxPayReq, (c, req) -> {
            HfProtocol.WxPayReq in = HfProtocol.WxPayReq.parseFrom(req.body);
            HfProtocol.WxPayRes.Builder res = HfProtocol.WxPayRes.newBuilder().setContext(in.getContext())
                    .setOrderID(in.getOrderID()).setReturnCode(check(store, c, in.getOrderID(), in.getTotalFee()));
            if (res.getReturnCode() == 1) {
                res.setAppID(merchant[1]).setPartnerId(merchant[2]).setPrepayID("wx" + server.newKey())
                        .setPackage("Sign=WXPay").setNonceStr(server.newKey())
                        .setTimeStamp((int) (System.currentTimeMillis() / 1000));
                res.setSign(Files.md5(("appid=" + res.getAppID() + "&noncestr=" + res.getNonceStr() + "&package="
                        + res.getPackage() + "&partnerid=" + res.getPartnerId() + "&prepayid=" + res.getPrepayID()
                        + "&timestamp=" + res.getTimeStamp() + "&key=" + merchant[4])
                        .getBytes(StandardCharsets.UTF_8)).toUpperCase());
            }
            c.send(ProtoIncPB.CMD_WxPayRes, res.build());
        });

        server.on(ProtoIncPB.CMD_AliPayReq, (c, req) -> {
            HfProtocol.AliPayReq in = HfProtocol.AliPayReq.parseFrom(req.body);
            HfProtocol.AliPayRes.Builder res = HfProtocol.AliPayRes.newBuilder().setContext(in.getContext())
                    .setOrderId(in.getOrderId()).setReturnCode(check(store, c, in.getOrderId(), in.getTotalFee()));
            if (res.getReturnCode() == 1) {
                String params = "app_id=" + merchant[3] + "&biz_content={\"out_trade_no\":\"" + in.getOrderId()
                        + "\",\"total_amount\":\"" + String.format("%.2f", in.getTotalFee() / 100.0)
                        + "\",\"subject\":\"" + in.getOrderSubject() + "\"}&charset=utf-8&method=alipay.trade.app.pay"
                        + "&sign_type=RSA2&version=1.0";
                res.setRequestParams(params + "&sign=" + Files.md5((params + merchant[4]).getBytes(StandardCharsets.UTF_8)));
            }
            c.send(ProtoIncPB.CMD_AliPayRes, res.build());
        });
    }
}
