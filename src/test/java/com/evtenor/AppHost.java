package com.evtenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.evtenor.activity.HomePageActivity;
import com.evtenor.activity.LoginActivity;
import com.evtenor.activity.R;
import com.evtenor.netty.client.Client;
import com.evtenor.utils.sp.SpUtilsSever;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import backend.BackendServer;

/**
 * Does the host's part for the app under Robolectric, and no more: opens the launcher activity,
 * creates the services and opens the activities that the app starts, and runs the main looper.
 */
public final class AppHost {
    private final Set<String> services = new HashSet<>();
    public Activity current;

    /** Starts the backend stand-in on a free port and points the app's server setting at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = new BackendServer(0, Paths.get("stubs/backend/seed.txt"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        SpUtilsSever.put(app, "is_test_server", true);
        SpUtilsSever.put(app, "sever_whitch_ip", "127.0.0.1");
        SpUtilsSever.put(app, "sever_whitch_port", server.port());
        return server;
    }

    /** Opens the launcher activity, the user having granted the permissions the app asks for. */
    public AppHost launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's media player: every sound the app plays lasts a minute.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        current = Robolectric.buildActivity(com.evtenor.activity.SplashActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        return this;
    }

    /** Launches the app and taps through the first-run guide to the login screen. */
    public AppHost launchToLogin() throws Exception {
        launch();
        assertTrue("guide", runUntil(h -> Client.getInstance().isConnection()
                && h.current.findViewById(R.id.skip) != null, 20000));
        tap(R.id.skip);
        assertTrue("login screen", runUntil(h -> h.showing(LoginActivity.class), 10000));
        return this;
    }

    /** Launches the app and logs in as that (seeded) user: the home screen shows. */
    public AppHost signIn(String mobile, String password) throws Exception {
        launchToLogin().type(R.id.login_home_edit_username, mobile).type(R.id.login_home_edit_password, password)
                .tap(R.id.login_home_btn_login);
        assertTrue("home screen", runUntil(h -> h.showing(HomePageActivity.class), 20000));
        return this;
    }

    /** From the messages tab, through the contacts (first school, first class), opens the chat with that member. */
    public AppHost openChatWith(String member) throws Exception {
        tap(R.id.communiCate_layout);
        assertTrue(runUntil(h -> h.current.findViewById(R.id.tocontant) != null, 5000));
        tap(R.id.tocontant);
        assertTrue(runUntil(h -> h.showing(com.evtenor.activity.ContactActivity.class)
                && h.tapRow(R.id.contants_list, com.evtenor.dao.model.ContactSchoolModel.class, s -> true), 10000));
        assertTrue(runUntil(h -> h.tapRow(R.id.class_list, com.evtenor.dao.model.ContactClassModel.class, c -> true), 10000));
        assertTrue(runUntil(h -> h.tapRow(R.id.contants_list, com.evtenor.dao.model.ContactUserModelV2.class,
                u -> u.getUserName().equals(member)), 10000));
        assertTrue(runUntil(h -> h.showing(com.evtenor.activity.ChatActivity.class), 10000));
        return this;
    }

    /** Runs the app until the condition holds or the time is up; true when it held. */
    public boolean runUntil(Predicate<AppHost> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (done.test(this)) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Opens a screen as the app's own start would, e.g. the login screen after a log-out. */
    public AppHost open(Class<? extends Activity> screen) {
        current = Robolectric.buildActivity(screen).setup().get();
        return this;
    }

    /** Types into the text field with that id on the current screen. */
    public AppHost type(int id, String text) {
        ((android.widget.TextView) current.findViewById(id)).setText(text);
        return this;
    }

    public AppHost tap(int id) {
        current.findViewById(id).performClick();
        return this;
    }

    /** The rows of that type in the list view with that id on the current screen. */
    public <T> java.util.List<T> rows(int listId, Class<T> type) {
        android.widget.AdapterView<?> list = current.findViewById(listId);
        java.util.List<T> out = new java.util.ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                out.add(type.cast(list.getAdapter().getItem(i)));
            }
        }
        return out;
    }

    /** Taps the first row of that type that the condition picks; false when there is none. */
    public <T> boolean tapRow(int listId, Class<T> type, Predicate<T> pick) {
        android.widget.AdapterView<?> list = current.findViewById(listId);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (type.isInstance(row) && pick.test(type.cast(row))) {
                return list.performItemClick(null, i, i);
            }
        }
        return false;
    }

    public boolean showing(Class<? extends Activity> screen) {
        return current != null && screen.isInstance(current) && !current.isFinishing();
    }

    /** The app's own class that an intent names or resolves to; null for one outside the app. */
    private static String component(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        android.content.pm.ResolveInfo info = pm.resolveActivity(intent, 0);
        if (info == null) {
            info = pm.resolveService(intent, 0);
        }
        return info == null ? null : (info.activityInfo != null ? info.activityInfo : info.serviceInfo).name;
    }

    @SuppressWarnings("unchecked")
    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = component(intent);
            if (name != null && services.add(name)) {
                Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create()
                        .startCommand(0, 1);
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            String name = component(intent);
            if (name != null) {
                current = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent)
                        .setup().get();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Another user of the backend as a bare client (not the app, which is one process): signs in and
     * keeps every packet pushed to it.
     */
    public static final class Peer implements java.io.Closeable {
        private final java.net.Socket socket;
        private final java.io.DataInputStream in;
        private final java.util.List<Object[]> received = new java.util.concurrent.CopyOnWriteArrayList<>();

        public Peer(BackendServer backend, String mobile, String password) throws Exception {
            socket = new java.net.Socket("127.0.0.1", backend.port());
            in = new java.io.DataInputStream(socket.getInputStream());
            send(202, cn.velvodex.protocol.HfProtocol.AuthReq.newBuilder().setAuthValue(
                    cn.velvodex.protocol.HfProtocol.ConnectRes.parseFrom(read(217)).getAuthKey()).build());
            read(203);
            String md5 = String.format("%032x", new java.math.BigInteger(1,
                    java.security.MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))));
            send(519, cn.velvodex.protocol.HfProtocol.SigninV2Req.newBuilder().setMobile(mobile).setPassword(md5).build());
            read(520);
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        java.nio.ByteBuffer head = head();
                        received.add(new Object[]{head.getShort(2), body(head)});
                    }
                } catch (Exception end) {
                    // closed
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        private java.nio.ByteBuffer head() throws java.io.IOException {
            byte[] head = new byte[32];
            in.readFully(head);
            return java.nio.ByteBuffer.wrap(head).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        }

        private byte[] body(java.nio.ByteBuffer head) throws java.io.IOException {
            byte[] body = new byte[head.getInt(8) - 32];
            in.readFully(body);
            return body;
        }

        /** Reads until the packet with that cmd, during sign-in. */
        private byte[] read(int cmd) throws java.io.IOException {
            while (true) {
                java.nio.ByteBuffer head = head();
                byte[] body = body(head);
                if (head.getShort(2) == cmd) {
                    return body;
                }
            }
        }

        public void send(int cmd, com.google.protobuf.MessageLite message) throws java.io.IOException {
            byte[] body = message.toByteArray();
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(32 + body.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.putShort((short) 3).putShort((short) cmd).putInt(0).putInt(32 + body.length).put(new byte[20]).put(body);
            socket.getOutputStream().write(b.array());
        }

        /** The bodies of the packets with that cmd received so far. */
        public java.util.List<byte[]> received(int cmd) {
            java.util.List<byte[]> out = new java.util.ArrayList<>();
            for (Object[] packet : received) {
                if ((short) packet[0] == cmd) {
                    out.add((byte[]) packet[1]);
                }
            }
            return out;
        }

        @Override
        public void close() throws java.io.IOException {
            socket.close();
        }
    }
}
