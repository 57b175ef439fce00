/*
 * Runs the real app under Robolectric against a ReplacementServer on loopback, and drives it the
 * way the system would. The constructor starts the server, clears process-wide state and writes
 * the server's addresses into Config before any screen is built. pump hands every queued service
 * start to one controller per service class and then drains the main looper. await, awaitBroadcast
 * and openStarted poll by pumping and by moving the looper's clock. close must come last: it
 * destroys the services, stops the server, waits for the worker threads and drops the singletons.
 */
package cn.com.bellarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import cn.com.bellarex.activity.ContactAndConversationListActivity;
import cn.com.bellarex.image.ImageLoader2;
import cn.com.bellarex.image.SpeechRecognizerHelper;
import cn.com.bellarex.launcher.DeskManager;
import cn.com.bellarex.launcher.DrawerManager;
import cn.com.bellarex.launcher.Launcher;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.store.FetionDatabaseHelper;
import cn.com.bellarex.unite.activity.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import replacement.ReplacementServer;

/**
 * The program as Android runs it on one device: the real LauncherApplication from the manifest, the
 * services it starts created and handed their intents, the activities it starts opened, and the
 * replacement server on loopback with the client pointed at it.
 */
public final class AppHarness implements AutoCloseable {
    /** The icons of the conversation screens' "more" panel, in the order of the ability ids 0 to 7. */
    public static final List<Integer> ABILITY_ICONS = Arrays.asList(R.drawable.item_talk_poptoolbar_expression,
            R.drawable.item_talk_poptoolbar_image, R.drawable.item_talk_poptoolbar_camera,
            R.drawable.item_talk_poptoolbar_iv, R.drawable.item_talk_poptoolbar_position,
            R.drawable.item_talk_poptoolbar_vtt, R.drawable.talk_poptoolbar_add, R.drawable.item_talk_poptoolbar_sms);

    /**
     * Started first in the constructor, because the Config addresses written there come from it;
     * close stops it.
     */
    public final ReplacementServer server = new ReplacementServer();
    public final LauncherApplication app;
    /**
     * Keyed by the service's class name, so a second intent for the same service reaches the
     * instance already created (onStartCommand again, no new onCreate), as with a running service.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Only activities opened by openStarted are here, keyed by the activity instance, so that back
     * can drive the rest of that activity's lifecycle through its controller.
     */
    private final Map<Activity, ActivityController<?>> opened = new HashMap<>();
    /**
     * Shared by all services and pre-incremented, so the first start command gets id 1 and no two
     * get the same id.
     */
    private int startId;
    /**
     * Index into the application's broadcast list; broadcast() only looks at entries from here on.
     * The constructor sets it to the list's size, so broadcasts from before the harness existed
     * are never returned.
     */
    private int broadcastsSeen;

    /**
     * The order matters: the server must be running before its URLs are written, and the URLs must
     * be in Config before any activity or service of the app reads them.
     */
    public AppHarness() throws Exception {
        server.start();
        // The cast throws ClassCastException unless the manifest's application class is
        // LauncherApplication.
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        // A new process: what an earlier test left in memory of the account, and the screen a
        // shortcut asked to go on to after a login, are gone.
        AccountState.reset();
        Launcher.loginType = -1;
        // A new phone has sent no SMS yet (the shadow keeps the last one across tests).
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Global keys, so they stay in place across any later login and logout in the same test.
        Config.GlobalConfig.putString2("nav-url", server.navUrl());
        Config.GlobalConfig.putString2("weather-url", server.weatherUrl());
        Config.GlobalConfig.putString2("wallpaper-url", server.httpBase());
        Config.GlobalConfig.putString2("uni-url", server.httpBase() + "uni/");
        // Records how many broadcasts already exist at this point, so awaitBroadcast only returns
        // ones sent after construction.
        broadcastsSeen = shadowOf(app).getBroadcastIntents().size();
    }

    /** Hands each intent the app started for a service to that service, then runs the main looper. */
    @SuppressWarnings("unchecked")
    public void pump() {
        Intent intent;
        // getNextStartedService removes the intent from the queue. Services started from inside
        // startCommand join the same queue, so this loop also delivers them before it ends.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    // create() runs onCreate once, on first use only. A class name that cannot be
                    // loaded becomes an IllegalStateException.
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            // Each intent is delivered with flags 0 and the next start id, as the system's
            // onStartCommand would be called.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Runs what is due on the main looper. Services started by those tasks stay queued until
        // the next pump, which is why await pumps on every pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pumps until the condition gives something other than null or false, for up to ten seconds;
     * the main looper's clock moves on with the wait.
     */
    public <T> T await(Supplier<T> condition) {
        // Ten seconds of real time, not of the phone's clock.
        return await(condition, 10);
    }

    /** As await(condition), for up to the given seconds. */
    public <T> T await(Supplier<T> condition, int seconds) {
        // The long multiplication keeps a large seconds value from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            pump();
            T value = condition.get();
            // Any non-null value other than Boolean.FALSE counts as done. A Supplier<Boolean>
            // stops on TRUE, and a Supplier<String> stops on the first string it returns.
            if (value != null && !Boolean.FALSE.equals(value)) {
                // A second pump runs what the matching event set off, such as services started or
                // messages posted, before the caller checks the result.
                pump();
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Time passes on the phone as it does here, so what the app posts for later runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // AssertionError, so a timeout shows up as a test failure rather than an error.
        throw new AssertionError("timed out");
    }

    /** The next broadcast of the action sent since the last one this harness returned. */
    public Intent awaitBroadcast(String action) {
        return await(broadcast(action));
    }

    /** As awaitBroadcast, with the phone's clock a second further on at each look: for what the app sends later on its own. */
    public Intent awaitBroadcastLater(String action) {
        // Built once outside the loop, so every poll shares the same broadcastsSeen position.
        Supplier<Intent> sent = broadcast(action);
        return await(() -> {
            // Each poll moves the phone's clock a whole second, plus the 20 ms await adds. With 20
            // ms real sleeps, a ten-second wait can move the phone's clock by minutes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return sent.get();
        });
    }

    private Supplier<Intent> broadcast(String action) {
        // Scans only entries not yet consumed. On a match, everything up to and including the
        // match counts as seen. With broadcasts [A, B, A] and nothing seen, asking for A returns
        // the first A and sets the mark to 1, and asking for A again returns the last one and sets
        // it to 3. A later ask for B then finds nothing, because B lies behind the mark.
        return () -> {
            List<Intent> all = shadowOf(app).getBroadcastIntents();
            for (int i = broadcastsSeen; i < all.size(); i++) {
                if (action.equals(all.get(i).getAction())) {
                    broadcastsSeen = i + 1;
                    return all.get(i);
                }
            }
            return null;
        };
    }

    /** Opens the activity of the type that the app started last, as Android would; other starts are passed over. */
    public <T extends Activity> T openStarted(Class<T> type) {
        // Each look removes one started intent. Intents for other activity types are dropped for
        // good, not kept for a later call.
        Intent intent = await(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        // The started intent is passed on, so the activity sees its extras and action as sent.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // Registered before setup(), since get() already returns the instance that setup drives.
        // back needs this entry.
        opened.put(controller.get(), controller);
        // setup() runs create, start, postCreate, resume and makes the window visible.
        return controller.setup().get();
    }

    /** Leaves a screen that openStarted opened with the back key: it finishes, pauses, stops and goes, as Android does. */
    public void back(Activity screen) {
        // onBackPressed usually calls finish(); the controller then runs the callbacks the system
        // would after that.
        screen.onBackPressed();
        // The screen must have come from openStarted: otherwise remove gives null and this throws
        // NullPointerException. The entry is removed, so back on the same screen twice fails the
        // same way.
        opened.remove(screen).pause().stop().destroy();
    }

    /** Logs in from a login screen as the user does and returns the main screen it opens. */
    public ContactAndConversationListActivity login(String mobile, String password) {
        // The login screen is built directly, not through openStarted, so it is not tracked for
        // back.
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), mobile, password);
        return openStarted(ContactAndConversationListActivity.class);
    }

    /** Types the number and the password into the login screen and presses its login button. */
    public static void logIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.edittext_login_name)).setText(mobile);
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText(password);
        // Fields are filled before the click, since the click handler reads them.
        login.findViewById(R.id.button_login).performClick();
    }

    /** The column of the provider's first row that the selection picks, or null. */
    public String column(Uri uri, String column, String selection, String... args) {
        // Only the one column is asked for, so getString(0) is that column. try-with-resources
        // closes the cursor, and a null cursor is skipped.
        try (Cursor cursor = app.getContentResolver().query(uri, new String[] { column }, selection, args, null)) {
            // A null cursor or one with no rows gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Ends the process: besides the services and the server, the singletons this app made (its database, desk and
     * drawer, images, speech) go, so that the next test's app makes its own when it starts. Forgotten any later, the
     * next app's provider would already hold the old database while the rest of it opened a new one.
     */
    @Override
    public void close() throws Exception {
        // Services go first, while the server is still up for anything they do on the way down.
        for (ServiceController<? extends Service> each : services.values()) {
            each.destroy();
        }
        server.stop();
        // The app's worker threads finish their tasks first: a later test's service would take their
        // failures for its own (its crash monitor is the process's), and its database too.
        long end = System.currentTimeMillis() + 10000;
        // A "PriorityThreadFactory-" thread with getTask on its stack is an idle pool worker
        // waiting for work. Any such thread without it is still running a task. After ten seconds
        // the loop gives up and close carries on regardless.
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().entrySet().stream()
                .anyMatch(each -> each.getKey().getName().startsWith("PriorityThreadFactory-") && Arrays
                        .stream(each.getValue()).noneMatch(frame -> frame.getMethodName().equals("getTask")))) {
            Thread.sleep(20);
        }
        for (Class<?> each : new Class<?>[] { FetionDatabaseHelper.class, DeskManager.class, DrawerManager.class,
                ImageLoader.class, SpeechRecognizerHelper.class }) {
            // Each class must declare a static field named "instance"; otherwise
            // NoSuchFieldException ends close before the remaining classes are cleared.
            Field instance = each.getDeclaredField("instance");
            instance.setAccessible(true);
            // The static field is set to null, so the next getter call makes a new one in the next
            // test's app.
            instance.set(null, null);
        }
        // The portrait loader is made with its class: a new one, with no pictures and no server address of this app's.
        Field loader = ImageLoader2.class.getDeclaredField("instance");
        loader.setAccessible(true);
        // This one is replaced, not nulled, since it is built with its class rather than on first
        // use.
        loader.set(null, new ImageLoader2());
    }
}
