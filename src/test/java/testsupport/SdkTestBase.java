/*
 * Base for Robolectric tests that drive SdkManager the way Unity does. unityActivity builds a
 * plain Activity and publishes it as UnityPlayer.currentActivity; initSdk reuses that activity or
 * creates it, and initAndGuestLogin builds on initSdk. Both block in await, which idles the main
 * looper until a condition holds or 10 s pass. A server made by startServer is kept in a field so
 * that resetStatics, run after every test, closes it before resetting the static fields of every
 * class under target/classes by reflection.
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lordario.sdk.framework.SdkManager;
import com.lordario.sdk.framework.listener.IAuthLoginListener;
import com.lordario.sdk.framework.listener.ISdkInitializeListener;
import com.lordario.sdk.framework.utils.XmlUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GameServerStandIn;

/**
 * Runs each test the way Unity drives the plug-in: the app created from the manifest, an activity
 * Unity owns, calls on SdkManager. Static singletons of the project and the stand-ins are cleared
 * after each test, so the next app start builds them again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected ActivityController<Activity> controller;
    /**
     * Null until unityActivity runs; initSdk checks it so the activity is created at most once per
     * test.
     */
    protected Activity activity;
    /**
     * Set only by startServer; a server made any other way must be closed by whoever made it.
     */
    protected GameServerStandIn server;

    /** The activity Unity would own, resumed and set as UnityPlayer.currentActivity. */
    protected Activity unityActivity() {
        // setup() takes the activity through create, start and resume, so the SDK sees a running
        // activity.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    protected GameServerStandIn startServer() throws Exception {
        server = new GameServerStandIn(XmlUtils.getValueForKey("leyo_app_id"), XmlUtils.getValueForKey("leyo_secret_key"));
        return server;
    }

    /** initSDK as Unity calls it; waits for the listener's onSuccess. */
    protected void initSdk(boolean sdkLog) throws Exception {
        if (activity == null) {
            unityActivity();
        }
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals yet must flip the flag.
        boolean[] done = new boolean[1];
        SdkManager.getInstance().initSDK(activity, sdkLog, new ISdkInitializeListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailed(String code) {
                // onFailed never sets done, so after a failure await can only end through this
                // error or its timeout.
                throw new AssertionError("init failed: " + code);
            }
        });
        await(() -> done[0]);
    }

    /** initSDK, then a guest login; returns the server's user id. */
    protected String initAndGuestLogin() throws Exception {
        initSdk(false);
        String[] userId = new String[1];
        SdkManager.getInstance().login("1", new IAuthLoginListener() {
            @Override
            public void onSuccess(String openId, String token, long expire, int id) {
                userId[0] = openId;
            }

            @Override
            public void onFailed(int error, String message) {
                throw new AssertionError("login failed: " + error + " " + message);
            }
        });
        // If onSuccess passed a null openId, userId would still look unset and await would time
        // out.
        await(() -> userId[0] != null);
        return userId[0];
    }

    /** Idles the main looper until done holds, as background replies post to it. */
    public static void await(BooleanSupplier done) throws Exception {
        // 10_000_000_000 ns is 10 s; nanoTime is used because it only moves forward.
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met on the last pass
            // still returns; the 5 ms sleep gives background threads time to post their replies.
            if (System.nanoTime() > end) {
                throw new TimeoutException("condition not met in 10 s");
            }
            Thread.sleep(5);
        }
    }

    public static void idleFor(long seconds) {
        // Advances the paused main looper's clock by that many seconds and runs the tasks falling
        // due in that span, e.g. delayed retries or timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static void assertEventually(String what, BooleanSupplier done) throws Exception {
        try {
            await(done);
        } catch (TimeoutException e) {
            // Turns the timeout into an assertion failure whose message is what; any other
            // exception still propagates.
            assertTrue(what, false);
        }
    }

    @After
    public void resetStatics() throws Exception {
        if (server != null) {
            server.close();
        }
        // Resolved against the working directory, so tests must run from the project root; classes
        // outside this tree keep their statics.
        Path classes = new File("target/classes").toPath();
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classes)) {
            // Turns each relative path into a class name, e.g. com/x/Foo$1.class becomes
            // com.x.Foo$1 (6 is the length of ".class"); anything under android/ is skipped.
            files.map(p -> classes.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && !n.startsWith("android" + File.separator))
                    .forEach(n -> names.add(n.substring(0, n.length() - 6).replace(File.separatorChar, '.')));
        }
        for (String name : names) {
            // initialize is false, so static initializers do not run just to be reset; classes not
            // yet used are only loaded.
            Class<?> type = Class.forName(name, false, getClass().getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Instance fields are left alone, and so are synthetic statics such as an enum's
                // $VALUES.
                if (!Modifier.isStatic(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                // A final static cannot be reassigned, so only its contents are emptied when it is
                // a Collection or Map; enum constants and other final values stay as they are.
                if (Modifier.isFinal(modifiers)) {
                    Object value = field.get(null);
                    if (value instanceof Collection) {
                        ((Collection<?>) value).clear();
                    } else if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    }
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                } else if (field.getType().isPrimitive()) {
                    // Resets a primitive counter to zero, e.g. 5 becomes 0, just as booleans went
                    // to false above and references go to null below.
                    field.set(null, field.getType() == double.class ? (Object) 0d : field.getType() == long.class ? (Object) 0L : (Object) 0);
                } else {
                    field.set(null, null);
                }
            }
        }
    }
}
