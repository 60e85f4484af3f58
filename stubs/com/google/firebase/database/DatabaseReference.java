// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): a location in the tree, with
// child, push (time-ordered 20-character keys, made as the real client makes them), setValue,
// updateChildren and runTransaction.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandomChars = new int[12];

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, Nodes.append(path, Nodes.parsePath(pathString)));
    }

    /** A new child location with a unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return new DatabaseReference(database, Nodes.append(path, Collections.singletonList(pushKey())));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Writes value here (null deletes); objects are written by their bean properties. */
    public Task<Void> setValue(Object value) {
        database.write(path, Nodes.fromValue(value));
        return Tasks.forResult(null);
    }

    /** Writes each value at its path below here (null deletes) as one change; other children stay. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(Nodes.append(path, Nodes.parsePath(entry.getKey())), Nodes.fromValue(entry.getValue()));
        }
        database.write(writes);
        return Tasks.forResult(null);
    }

    /** Runs the handler on the data here and writes what it returns, with no other write between. */
    public void runTransaction(Transaction.Handler handler) {
        database.transact(this, handler);
    }

    /** 8 characters of the time in ms, then 12 random ones (incremented when the ms repeats). */
    private static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) {
                lastRandomChars[i] = 0;
                i--;
            }
            lastRandomChars[i]++;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        }
        return new String(key);
    }
}
