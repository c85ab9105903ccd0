package com.valrilia.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;
import com.valrilia.www.activities.DashboardActivity;
import com.valrilia.www.activities.SplashActivity;
import com.valrilia.www.api.ApiClient;
import com.valrilia.www.api2.UserAccountManager;
import com.valrilia.www.callbacks.ActionCallback;
import com.valrilia.www.helpers.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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
    public void stopBackend() throws Exception {
        // A request still in flight would hand its answer to the main looper while the next test runs.
        Field client = ApiClient.class.getDeclaredField("client");
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(null)).cancelAllRequests(true);
        server.stop();
        System.clearProperty("api.base.url");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Restarts the stand-in server from the shipped seed with the test's own changes. */
    protected void restartServer(Consumer<JsonObject> change) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = BackendServer.start(file.getPath(), 0);
        System.setProperty("api.base.url", server.baseUrl());
    }

    /** Points the app at a server of its own that answers every call with this status and body (e.g. a proxy's HTML error page); the test stops it. */
    protected static HttpServer answering(int status, String contentType, String body) throws IOException {
        HttpServer answering = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answering.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        answering.start();
        System.setProperty("api.base.url", "http://localhost:" + answering.getAddress().getPort() + "/api/v4");
        return answering;
    }

    /** The device loses its network: the app's connection checks answer false. */
    protected static void offline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    /** Answers the picker that the activity started with a cloud provider's picture, which has no media store path. */
    protected static void pickACloudPhoto(Activity from) {
        ArrayList<Uri> picked = new ArrayList<>(Collections.singletonList(Uri.parse("content://com.example.cloud/photos/7")));
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("intent_path", picked));
    }

    /** Calls one of the server's operations with the app's session token (unless the path names one); answers the body. */
    protected String api(String method, String path) throws Exception {
        String tokenQuery = path.contains("api_token=") ? "" : (path.contains("?") ? "&" : "?") + "api_token=" + new UserPreferences(context()).getToken();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path + tokenQuery).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The launcher intent, aimed at the activity that the manifest gives it. */
    protected static Intent launcher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        return launcher.setClassName(context(), context().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
    }

    /** Opens the launcher as the home screen does (or a tray notification, with its data as extras). */
    protected static SplashActivity launch(Intent extras) {
        return Robolectric.buildActivity(SplashActivity.class, launcher().putExtras(extras)).setup().get();
    }

    /** The dashboard, opened as SplashActivity and LoginActivity open it. */
    protected static DashboardActivity dashboard() {
        return open(DashboardActivity.class);
    }

    /** Runs the main looper until the condition holds, for at most a minute (a slow machine's worst case). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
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

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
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
                && ((ListView) view).getAdapter().getItem(1) instanceof com.mikepenz.materialdrawer.model.interfaces.IDrawerItem) {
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

    /** Starts a screen with a plain intent, as the app's menus and buttons do. */
    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(context(), screen)).setup().get();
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

    /** The texts of the visible text views under the view, in order. */
    protected static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** The texts of the visible text views with that id under the root (0: all), in screen order. */
    protected static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && (id == 0 || root.getId() == id)) {
                texts.add(((TextView) root).getText().toString());
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** The first visible view under the root that shows exactly this text. */
    protected static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view that shows this text, or the nearest of its parents that takes taps. */
    protected static void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A list row, as its adapter binds it. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Lays the window out as a 1080x1920 screen, as the system does before the user sees it. */
    protected static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** A finger pulls the view down from its top, as the user does to refresh a list. */
    protected static void pull(View view) {
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
