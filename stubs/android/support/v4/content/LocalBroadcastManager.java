// Stands in for the support library's LocalBroadcastManager: broadcasts within the process, handed
// to the matching receivers on the main thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    /** One manager per application. */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context gets a new manager and loses the receivers registered on
        // the old one; the library keeps its first manager for the whole process.
        if (instance == null || instance.context != application) {
            instance = new LocalBroadcastManager(application);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        List<IntentFilter> filters = receivers.get(receiver);
        if (filters == null) {
            filters = new ArrayList<>();
            receivers.put(receiver, filters);
        }
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /** True when a receiver matches; they get the intent unless unregistered before it arrives. */
    public synchronized boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> matched = new ArrayList<>();
        for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
            for (IntentFilter filter : entry.getValue()) {
                if (filter.match(context.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                    matched.add(entry.getKey());
                    break;
                }
            }
        }
        for (final BroadcastReceiver receiver : matched) {
            mainHandler.post(() -> {
                boolean registered;
                synchronized (this) {
                    registered = receivers.containsKey(receiver);
                }
                if (registered) {
                    receiver.onReceive(context, intent);
                }
            });
        }
        return !matched.isEmpty();
    }
}
