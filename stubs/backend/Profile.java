// Part of the backend stand-in (see BackendServer): a user's profile: the name, the avatar (a file
// sent through the upload server, then named by UploadPortraitReq), the user detail others see,
// and the "my QR code" page the resource list (type 23) points at.
package backend;

import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class Profile {

    private Profile() {
    }

    static void register(BackendServer server) {
        Store store = server.store;

        // A new name, given with the password's MD5: 0 done, 1 refused.
        server.on(ProtoIncPB.CMD_ModifyUserNameReq, (c, req) -> {
            HfProtocol.ModifyUserNameReq in = HfProtocol.ModifyUserNameReq.parseFrom(req.body);
            HfProtocol.ModifyUserNameRes.Builder res = HfProtocol.ModifyUserNameRes.newBuilder();
            Store.User u = c.user;
            if (u == null || u.id != in.getUserId() || !u.password.equalsIgnoreCase(in.getUserPassword())
                    || in.getUserNewName().isEmpty()) {
                res.setReturnCode(1);
            } else {
                u.name = in.getUserNewName();
                res.setReturnCode(0).setUserNewName(u.name);
            }
            c.send(ProtoIncPB.CMD_ModifyUserNameRes, res.build());
        });

        // The uploaded file with that resource id becomes the user's avatar.
        server.on(ProtoIncPB.CMD_UploadPortraitReq, (c, req) -> {
            HfProtocol.UploadPortraitReq in = HfProtocol.UploadPortraitReq.parseFrom(req.body);
            boolean done = c.user != null && c.user.id == in.getUserId()
                    && server.files.resources.containsKey(in.getPhotoId());
            if (done) {
                c.user.icon = in.getPhotoId();
            }
            c.send(ProtoIncPB.CMD_UploadPortraitRes, HfProtocol.UploadPortraitRes.newBuilder().setResult(done).build());
        });

        // A user's detail; the type as UserDetailActivity reads it: 0 parent, 1 teacher.
        server.on(ProtoIncPB.CMD_GetUserDetailsReq, (c, req) -> {
            Store.User u = store.users.get(HfProtocol.GetUserDetailsReq.parseFrom(req.body).getUserId());
            HfProtocol.GetUserDetailsRes.Builder res = HfProtocol.GetUserDetailsRes.newBuilder();
            if (u != null) {
                res.setUserId(u.id).setUserName(u.name).setUserIconUri(u.icon).setUserType(u.level == 3 ? 1 : 0);
            }
            c.send(ProtoIncPB.CMD_GetUserDetailsRes, res.build());
        });

        // /qr/<user id>: the page with the user's name and a QR code of the user id.
        server.files.serve("/qr/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String page = null;
            synchronized (store) {
                Store.User u = path.length > 2 && path[2].matches("\\d+") ? store.users.get(Integer.parseInt(path[2])) : null;
                if (u != null) {
                    page = "<html><head><meta charset=\"utf-8\"><title>我的二维码</title></head><body><h3>" + u.name
                            + "</h3><img src=\"data:image/png;base64," + qrCode(String.valueOf(u.id)) + "\"></body></html>";
                }
            }
            Files.reply(exchange, "text/html; charset=utf-8", page == null ? null : page.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** A QR code of the text, as a base64 PNG. */
    private static String qrCode(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) {
                    image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
