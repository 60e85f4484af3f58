// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which is not served
// here and whose server can't be reached. One in-process JSON tree per process; the starting tree is read
// from the JSON file named by the system property "firebase.database" (else the tree starts empty).
// Listeners are called on the main looper, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The tree: null, Boolean, Long, Double, String or a sorted Map of children; never changed once stored. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private boolean persistenceEnabled;

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(Nodes.fromValue(load(System.getProperty("firebase.database"))));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Nodes.parsePath(path));
    }

    /**
     * The flag is only stored and nothing here reads it, unlike the real client, where enabling
     * persistence caches data on disk so it survives app restarts.
     */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        persistenceEnabled = isEnabled;
    }

    private static Object load(String file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return fromJson(new JSONTokener(text).nextValue());
        } catch (IOException | org.json.JSONException e) {
            throw new DatabaseException("Can't read the starting tree from " + file + ": " + e.getMessage(), e);
        }
    }

    private static Object fromJson(Object json) throws org.json.JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    // ---- used by Query, DatabaseReference ----

    synchronized Object read(Query query) {
        return query.view(root);
    }

    synchronized void write(List<String> path, Object node) {
        write(Collections.singletonMap(path, node));
    }

    /** Several writes as one change: listeners hear only the state after all of them. */
    synchronized void write(Map<List<String>, Object> writes) {
        for (Map.Entry<List<String>, Object> entry : writes.entrySet()) {
            root = Nodes.setAt(root, entry.getKey(), 0, entry.getValue());
        }
        prune();
        for (Registration registration : registrations) {
            if (writes.keySet().stream().anyMatch(path -> Nodes.related(registration.query.path, path))) {
                Object view = registration.query.view(root);
                if (!Nodes.same(view, registration.last)) {
                    registration.last = view;
                    post(registration, view);
                }
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        prune();
        Registration registration = new Registration(query, listener, once, currentApplication());
        registration.last = query.view(root);
        if (!once) {
            registrations.add(registration);
        }
        post(registration, registration.last);
    }

    synchronized void unlisten(Query query, ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener && registration.query.path.equals(query.path));
    }

    synchronized void transact(DatabaseReference ref, Transaction.Handler handler) {
        // The handler runs exactly once, on the current data, and onComplete always reports no
        // error and committed true. The real client may call doTransaction several times, possibly
        // first on cached or null data, and retries when the server's value differs.
        Transaction.Result result = handler.doTransaction(new MutableData(new Object[] {read(ref)}, new ArrayList<>()));
        write(ref.path, Nodes.fromValue(result.node));
        DataSnapshot snapshot = new DataSnapshot(ref, read(ref));
        new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(null, true, snapshot));
    }

    private void post(Registration registration, Object view) {
        DataSnapshot snapshot = new DataSnapshot(registration.query.ref(), view);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registration.once || isRegistered(registration)) {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration) && registration.app == currentApplication();
    }

    /**
     * A new Application is a new process of the app: listeners of an earlier one are gone (the data,
     * kept by the server in the real service, stays).
     */
    private void prune() {
        Object app = currentApplication();
        registrations.removeIf(registration -> registration.app != app);
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        final Object app;
        Object last;

        Registration(Query query, ValueEventListener listener, boolean once, Object app) {
            this.query = query;
            this.listener = listener;
            this.once = once;
            this.app = app;
        }
    }
}
