/*
 * Replays a returning user and a forced sign-out. savedLogin writes the guide flag, a saved user
 * row and the login preferences, so launching the app reaches the home screen and signs in with no
 * typing. The test checks that the server's profile name replaces the saved one and that resource
 * addresses reached the local store and ResManager. It then signs the same account in over a raw
 * socket that frames protobuf messages as the app does. It expects the app to show the kick toast,
 * ask to exit and clear its login flag.
 */
package com.evtenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evtenor.activity.HomePageActivity;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.UserModel;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.MD5;
import com.evtenor.utils.MyUserUtil;
import com.evtenor.utils.res.ResManager;
import com.evtenor.utils.res.ResUrlType;
import com.evtenor.utils.sp.SpUtilsPublic;
import com.google.protobuf.MessageLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import backend.BackendServer;
import cn.velvodex.protocol.HfProtocol;
import cn.velvodex.protocol.ProtoIncPB;

/**
 * A later start signs in again with the saved login; signing in on another phone kicks this one off.
 * The resource list the start fetches lands in the local store.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginKickTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        Client.getInstance().disconnect();
        backend.close();
    }

    /** What an earlier session left: the guide seen, the user saved (under an old name) and logged in. */
    static Application savedLogin(int userId, String mobile, String password) {
        // Everything is written into the Robolectric application that the launched app reads at
        // start.
        Application app = RuntimeEnvironment.getApplication();
        SpUtilsPublic.put(app, "guideIsFirst", false);
        UserModel saved = new UserModel();
        saved.setUserId(userId);
        saved.setAccount(mobile);
        saved.setPassWord(password);
        // A name unlike the server's, so the later check proves the profile was refreshed after
        // sign-in.
        saved.setUserName("旧名字");
        AppBaseDaoFactory.getUserDao(app).addUser(saved);
        // commit writes synchronously, so the flags are in place before launch reads them;
        // KET_SUCCESS_LOGIN_USER_ID is used as spelled.
        app.getSharedPreferences(MyUserUtil.FILE_NAME, 0).edit().putBoolean(MyUserUtil.KEY_IS_LOGIN, true)
                .putInt(MyUserUtil.KET_SUCCESS_LOGIN_USER_ID, userId).commit();
        return app;
    }

    @Test
    public void signsInOnStartThenIsKickedOff() throws Exception {
        // The id 12 must match this account on the server, since the checks below read user 12 and
        // expect paths ending in /12.
        Application app = savedLogin(12, "13900000002", "parent123");
        AppHost host = new AppHost().launch();
        // The longer wait covers connecting, authenticating and signing in before the home screen
        // shows.
        assertTrue(host.runUntil(h -> h.showing(HomePageActivity.class), 20000));
        assertTrue(host.runUntil(h -> "王爸爸".equals(AppBaseDaoFactory.getUserDao(app).getUserById(12).getUserName()), 10000));
        // After authenticating, the resource list came down into the local store and the app's addresses.
        assertTrue(host.runUntil(h -> String.valueOf(AppBaseDaoFactory.getResDao(app).getResByType(
                ResUrlType.HEAD_PHOTO_GET.value()).getResource()).endsWith("/res/12/"), 10000));
        // The backend's port varies, so the pattern accepts any port digits.
        assertTrue(ResManager.getMyQrCodeUrl(ResUrlType.MY_QR_CODE_URL).matches("http://127\\.0\\.0\\.1:\\d+/qr/12"));

        // The second client sends the password MD5-hashed, and a result of 0 is taken here as a
        // successful sign-in.
        assertEquals(0, signInElsewhere(backend.port(), "13900000002", MD5.getMD5("parent123")));
        assertTrue(host.runUntil(h -> "您的账号已在其他地方登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // exitRequested is polled after the toast, so the app must warn before asking to exit.
        assertTrue(host.runUntil(h -> AppHost.exitRequested(), 10000));
        assertFalse(MyUserUtil.isLogin(app));
    }

    /** Another phone signs in as that user, speaking the app's packets; the sign-in result. */
    private static int signInElsewhere(int port, String mobile, String passwordMd5) throws Exception {
        // A separate connection, closed by try-with-resources once the sign-in result is read.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            // The server speaks first with ConnectRes; its auth key is echoed back in AuthReq
            // before sign-in is allowed.
            String key = HfProtocol.ConnectRes.parseFrom(receive(in, ProtoIncPB.CMD_ConnectRes)).getAuthKey();
            send(out, ProtoIncPB.CMD_AuthReq, HfProtocol.AuthReq.newBuilder().setAuthValue(key).build());
            receive(in, ProtoIncPB.CMD_AuthRes);
            send(out, ProtoIncPB.CMD_SigninV2Req, HfProtocol.SigninV2Req.newBuilder().setMobile(mobile).setPassword(passwordMd5).build());
            return HfProtocol.SigninV2Res.parseFrom(receive(in, ProtoIncPB.CMD_SigninV2Res)).getResult();
        }
    }

    private static void send(OutputStream out, int cmd, MessageLite body) throws IOException {
        // Frame: a 32-byte little-endian header with short 3 at offset 0, the command at 2, int 0
        // at 4 and the total length at 8; bytes 12 to 31 stay zero. For example, a 10-byte body
        // gives a 42-byte frame with 42 at offset 8.
        byte[] bytes = body.toByteArray();
        out.write(ByteBuffer.allocate(32 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 3)
                .putShort((short) cmd).putInt(0).putInt(32 + bytes.length).position(32).put(bytes).array());
    }

    private static byte[] receive(DataInputStream in, int cmd) throws IOException {
        // Frames for other commands are read in full and dropped. This blocks until the wanted one
        // arrives, and readFully throws if the socket closes first.
        while (true) {
            byte[] head = new byte[32];
            in.readFully(head);
            ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            // The length at offset 8 includes the 32-byte header, so the body is that length minus
            // 32.
            byte[] body = new byte[h.getInt(8) - 32];
            in.readFully(body);
            if (h.getShort(2) == cmd) {
                return body;
            }
        }
    }
}
