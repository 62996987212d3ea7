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
    private final java.util.Map<String, Service> services = new java.util.HashMap<>();
    /** The activities open, oldest first: a finished one is destroyed, as Android does. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();
    private final Set<Object> stopped = new HashSet<>();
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
        // A service the app binds to is created and bound for real.
        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        current = started(Robolectric.buildActivity(com.evtenor.activity.SplashActivity.class,
                new Intent(Intent.ACTION_MAIN)));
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
        current = started(Robolectric.buildActivity(screen));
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

    public boolean showing(Class<? extends Activity> screen) {
        return current != null && screen.isInstance(current) && !current.isFinishing();
    }

    /** The first view under root (the current screen's window when null) that shows that text. */
    public android.view.View find(android.view.View root, String text) {
        if (root == null) {
            root = current.getWindow().getDecorView();
        }
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list with that id (on the current screen) that shows the text; null for none. */
    public android.view.View row(int listId, String text) {
        int at = rowAt(listId, text);
        android.widget.AdapterView<?> list = current.findViewById(listId);
        return at < 0 ? null : list.getAdapter().getView(at, null, list);
    }

    /** Taps the row of the list with that id that shows the text, as the list's item click. */
    public AppHost tapRow(int listId, String text) {
        int at = rowAt(listId, text);
        android.widget.AdapterView<?> list = current.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        return this;
    }

    private int rowAt(int listId, String text) {
        android.widget.AdapterView<?> list = current.findViewById(listId);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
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
        destroyFinished();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            String name = component(intent);
            if (name != null) {
                current = started(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent));
            }
        }
        destroyFinished();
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

    private void destroyFinished() {
        for (org.robolectric.android.controller.ActivityController<?> screen : new java.util.ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screens.remove(screen);
                if (!stopped.remove(screen)) {
                    screen.pause().stop();
                }
                screen.destroy();
            }
        }
    }

    /** Opens a screen over the one on top, which is paused and stopped, as Android does. */
    private Activity started(org.robolectric.android.controller.ActivityController<? extends Activity> screen) {
        org.robolectric.android.controller.ActivityController<?> below = top();
        screens.add(screen);
        screen.setup();
        if (below != null && stopped.add(below)) {
            below.pause().stop();
        }
        return screen.get();
    }

    private org.robolectric.android.controller.ActivityController<?> top() {
        org.robolectric.android.controller.ActivityController<?> top = null;
        for (org.robolectric.android.controller.ActivityController<?> screen : screens) {
            top = screen.get().isFinishing() ? top : screen;
        }
        return top;
    }

    /** Leaves the current screen (it finishes) for the one under it, which is resumed. */
    public AppHost back() {
        current.finish();
        return reveal();
    }

    /** Goes back from a screen started for a result, handing that result to the screen under it. */
    public AppHost result(int code, Intent data) {
        Intent request = current.getIntent();
        current.finish();
        shadowOf(top().get()).receiveResult(request, code, data);
        return reveal();
    }

    private AppHost reveal() {
        org.robolectric.android.controller.ActivityController<?> top = top();
        current = top.get();
        if (stopped.remove(top)) {
            top.restart().resume();
        }
        destroyFinished();
        return this;
    }
}
