package com.valrilia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrilia.www.api2.UserAccountManager;
import com.valrilia.www.callbacks.ActionCallback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What the jobs' tests share: the stand-in backend started from the shipped seed on a free port, the
 * app pointed at it through the api.base.url setting, and a wait for answers, which the HTTP library
 * posts to the main looper from its own threads.
 */
public abstract class AppRun {

    protected BackendServer server;

    @Before
    public void startBackend() {
        server = BackendServer.start("stubs/backend/seed.json", 0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
        System.clearProperty("api.base.url");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs in through UserAccountManager as the login screen does, waits for its whole chain and
     * returns the message it ended with ("Successful" when signed in).
     */
    protected static String logIn(String email, String password) {
        final String[] result = new String[1];
        UserAccountManager accountManager = new UserAccountManager(context());
        accountManager.setLoginListener(new ActionCallback() {
            @Override
            public void onError(String message) {
                result[0] = message;
            }

            @Override
            public void onSuccess(String message) {
                result[0] = message;
            }

            @Override
            public void onFailure(String message) {
                result[0] = message;
            }
        });
        accountManager.login(email, password);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Waits until the activity starts another screen, checks which, and starts it as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The navigation drawer's list (header at position 0, items from 1). */
    protected static ListView drawer(Activity activity) {
        return drawer(activity.getWindow().getDecorView());
    }

    private static ListView drawer(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter().getCount() > 1
                && ((ListView) view).getAdapter().getItem(1) instanceof com.mikepenz.materialdrawer.d.a.c_2) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = drawer(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a drawer item; the drawer acts 200 ms later, once it has closed. */
    protected static void tapDrawer(Activity activity, int position) {
        drawer(activity).performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** The first view of the given class in the tree. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
