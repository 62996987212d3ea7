package com.evtenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import cn.velvodex.protocol.ProtoIncPB;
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
    private final java.util.Map<String, Service> services = new java.util.HashMap<>();
    /** The activities shown, as Android stacks them: a new one covers the one that opened it. */
    private final java.util.List<Screen> stack = new java.util.ArrayList<>();
    private static volatile boolean exitRequested;
    public Activity current;
    /** The last request for a result that went to an app outside this one (a gallery, a camera), and its opener. */
    private org.robolectric.shadows.ShadowActivity.IntentForResult outside;
    private Activity outsideOpener;

    /** True once the app has asked to end its process (System.exit): the host notes it and keeps the JVM. */
    public static boolean exitRequested() {
        return exitRequested;
    }

    /** Starts the backend stand-in on a free port and points the app's server setting at it. */
    public static BackendServer startBackend() throws Exception {
        return startBackend(Paths.get("stubs/backend/seed.txt"));
    }

    /** The same, with that seed. */
    public static BackendServer startBackend(java.nio.file.Path seed) throws Exception {
        BackendServer server = new BackendServer(0, seed);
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
        // A service the app binds to is created and bound for real.
        System.setProperty("robolectric.bindRealServices", "true");
        // The device's media player: every sound the app plays lasts a minute, a video (.mp4) shows its
        // first frame as it starts; one it can't load fails.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo info = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0);
            if (org.robolectric.util.ReflectionHelpers.<String>getField(source, "dataSource").endsWith(".mp4")) {
                info.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
            return loads(source) ? info : null;
        });
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission permission) {
                }

                @Override
                public void checkPermission(java.security.Permission permission, Object context) {
                }

                @Override
                public void checkExit(int status) {
                    StackTraceElement[] frames = Thread.currentThread().getStackTrace();
                    int i = 0;
                    while (i < frames.length && !frames[i].getClassName().equals("java.lang.Runtime")) {
                        i++;
                    }
                    while (i < frames.length && frames[i].getClassName().matches("java\\.lang\\.(Runtime|System)")) {
                        i++;
                    }
                    // Only the app's own System.exit: the test runner's exit goes through.
                    if (i < frames.length && frames[i].getClassName().startsWith("com.evtenor.")) {
                        exitRequested = true;
                        throw new SecurityException("the app's process ends here");
                    }
                }
            });
        }
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        show(com.evtenor.activity.SplashActivity.class, new Intent(Intent.ACTION_MAIN), -1);
        return this;
    }

    /** False for an address on this machine that answers no file. */
    private static boolean loads(org.robolectric.shadows.util.DataSource source) {
        String at = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
        try {
            return !at.startsWith("http://127.0.0.1:")
                    || ((java.net.HttpURLConnection) new java.net.URL(at).openConnection()).getResponseCode() == 200;
        } catch (java.io.IOException e) {
            return false;
        }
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
        return open(screen, null);
    }

    /** Opens a screen with the extras its opener would give. */
    public AppHost open(Class<? extends Activity> screen, Intent intent) {
        show(screen, intent, -1);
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

    /** Waits until the list with that id shows a row holding that text, then taps the row. */
    public AppHost tapRow(int listId, String text) throws Exception {
        assertTrue(text, runUntil(h -> h.rowOf(listId, text) >= 0, 20000));
        android.widget.AdapterView<?> list = current.findViewById(listId);
        int row = rowOf(listId, text);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        return this;
    }

    /** The position of the row of that list holding that text; -1 when none does (yet). */
    public int rowOf(int listId, String text) {
        android.widget.AdapterView<?> list = current == null ? null : current.findViewById(listId);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Leaves the current screen, as the back key does, for the one under it. */
    public AppHost back() throws Exception {
        current.finish();
        step();
        return this;
    }

    /** Goes back from a screen started for a result, handing that result to the screen under it. */
    public AppHost result(int code, Intent data) throws Exception {
        current.setResult(code, data);
        return back();
    }

    /** The row of the list with that id (on the current screen) that shows the text; null for none. */
    public android.view.View row(int listId, String text) {
        int at = rowOf(listId, text);
        android.widget.AdapterView<?> list = current.findViewById(listId);
        return at < 0 ? null : list.getAdapter().getView(at, null, list);
    }

    /** Goes back, as the back key does, until that screen shows again. */
    public AppHost backTo(Activity screen) throws Exception {
        while (current != screen) {
            current.finish();
            step();
        }
        return this;
    }

    /** Answers the last request that went to an app outside this one, as that app (a gallery, say) would. */
    public AppHost answer(int resultCode, Intent data) throws Exception {
        step();
        shadowOf(outsideOpener).receiveResult(outside.intent, resultCode, data);
        return this;
    }

    /** Whether a text view on the current screen shows exactly that text. */
    public boolean shows(String text) {
        return find(current.getWindow().getDecorView(), text) != null;
    }

    /** Taps the view on the current screen that shows exactly that text, e.g. a tab. */
    public AppHost tapText(String text) {
        find(current.getWindow().getDecorView(), text).performClick();
        return this;
    }

    /** Drags a finger up across the view, as a user pulls a list up to load more. */
    public static void pullUp(android.view.View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 600, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, 0, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, 0, 0));
    }

    /** The view under root showing that text, or null. */
    public static android.view.View find(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
            if (name == null) {
                continue;
            }
            // one instance a service: a start reaches the running one, or the one the app bound to
            Service service = services.containsKey(name) ? services.get(name) : bound(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get();
            }
            services.put(name, service);
            service.onStartCommand(intent, 0, services.size());
        }
        java.util.Map<Intent, Integer> requestCodes = new java.util.IdentityHashMap<>();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult;
        while (current != null && (forResult = shadowOf(current).getNextStartedActivityForResult()) != null) {
            requestCodes.put(forResult.intent, forResult.requestCode);
            if (component(forResult.intent) == null) {
                outside = forResult;
                outsideOpener = current;
            }
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            String name = component(intent);
            if (name != null) {
                show((Class<? extends Activity>) Class.forName(name), intent, requestCodes.getOrDefault(intent, -1));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Finished activities go, the top first; one started for a result hands it back to its
        // opener (which may finish in turn). The top one left shows again.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (screen.controller.get().isFinishing()) {
                stack.remove(i);
                if (screen.requestCode >= 0 && stack.contains(screen.opener)) {
                    shadowOf(screen.opener.controller.get()).receiveResult(screen.intent,
                            shadowOf(screen.controller.get()).getResultCode(), shadowOf(screen.controller.get()).getResultIntent());
                }
                (screen.shown ? screen.controller.pause().stop() : screen.controller).destroy();
            }
        }
        Screen top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.shown) {
            top.controller.restart().resume();
            top.shown = true;
            current = top.controller.get();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The instance Robolectric made of a service the app bound to (robolectric.bindRealServices). */
    private static Service bound(String name) throws Exception {
        Object shadow = org.robolectric.shadow.api.Shadow.extract(
                org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
        java.lang.reflect.Field field = shadow.getClass().getDeclaredField("realBoundServices");
        field.setAccessible(true);
        Object real = field.get(shadow);
        field = real.getClass().getDeclaredField("records");
        field.setAccessible(true);
        for (java.util.Map.Entry<?, ?> record : ((java.util.Map<?, ?>) field.get(real)).entrySet()) {
            if (((android.content.ComponentName) record.getKey()).getClassName().equals(name)) {
                field = record.getValue().getClass().getDeclaredField("service");
                field.setAccessible(true);
                return (Service) field.get(record.getValue());
            }
        }
        return null;
    }

    /** Opens an activity over the one showing, which stops. */
    private void show(Class<? extends Activity> type, Intent intent, int requestCode) {
        Screen screen = new Screen();
        if (!stack.isEmpty()) {
            screen.opener = stack.get(stack.size() - 1);
            if (screen.opener.shown) {
                screen.opener.controller.pause().stop();
                screen.opener.shown = false;
            }
        }
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.controller = (intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent)).setup();
        screen.shown = true;
        stack.add(screen);
        current = screen.controller.get();
    }

    private static final class Screen {
        org.robolectric.android.controller.ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Screen opener;
        boolean shown;
    }

    /**
     * Puts a picture (a colour with a camera's grain, so its file spans several upload blocks) where the device's camera keeps its photos and enters it in the
     * device's MediaStore, where the app's photo pickers look. Returns its path.
     */
    public static String devicePhoto(String name, int color) throws Exception {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(640, 480, android.graphics.Bitmap.Config.ARGB_8888);
        java.util.Random grain = new java.util.Random(color);
        int[] pixels = new int[640 * 480];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = color ^ (grain.nextInt() & 0x3f3f3f);
        }
        bitmap.setPixels(pixels, 0, 640, 0, 0, 640, 480);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (MediaStoreImages.rows.isEmpty()) {
            Robolectric.buildContentProvider(MediaStoreImages.class).create(android.provider.MediaStore.AUTHORITY);
        }
        MediaStoreImages.rows.add(new Object[]{MediaStoreImages.rows.size() + 1, "Camera".hashCode(), "Camera",
                file.getPath(), System.currentTimeMillis(), name});
        return file.getPath();
    }

    /** The device's MediaStore of images: queried by bucket name or whole, newest first. */
    public static final class MediaStoreImages extends android.content.ContentProvider {
        static final java.util.List<Object[]> rows = new java.util.ArrayList<>();
        static final String[] COLUMNS = {"_id", "bucket_id", "bucket_display_name", "_data", "datetaken", "_display_name"};

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection == null ? COLUMNS : projection);
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = rows.get(i);
                if (args == null || args.length == 0 || args[0].equals(row[2])) {
                    Object[] values = new Object[cursor.getColumnCount()];
                    for (int c = 0; c < values.length; c++) {
                        values[c] = row[java.util.Arrays.asList(COLUMNS).indexOf(cursor.getColumnName(c))];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return "image/jpeg";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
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
            send(ProtoIncPB.CMD_AuthReq, cn.velvodex.protocol.HfProtocol.AuthReq.newBuilder().setAuthValue(
                    cn.velvodex.protocol.HfProtocol.ConnectRes.parseFrom(read(ProtoIncPB.CMD_ConnectRes)).getAuthKey()).build());
            read(ProtoIncPB.CMD_AuthRes);
            String md5 = String.format("%032x", new java.math.BigInteger(1,
                    java.security.MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"))));
            send(ProtoIncPB.CMD_SigninV2Req, cn.velvodex.protocol.HfProtocol.SigninV2Req.newBuilder().setMobile(mobile).setPassword(md5).build());
            read(ProtoIncPB.CMD_SigninV2Res);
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
