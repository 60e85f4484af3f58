// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): what a listener is given, the
// data at a location when the event happened, with values as the real client hands them out.
package com.google.firebase.database;

import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    /** Long, Double, String, Boolean, HashMap or ArrayList; null when nothing is here. */
    @Nullable
    public Object getValue() {
        return Nodes.toPlain(node);
    }

    /** The value mapped to valueType (a bean by its properties, or String, Long, Integer, Double, Boolean …). */
    @Nullable
    public <T> T getValue(Class<T> valueType) {
        return CustomClassMapper.convertToCustomClass(getValue(), valueType);
    }

    public DataSnapshot child(String path) {
        List<String> relative = Nodes.parsePath(path);
        return new DataSnapshot(ref.child(path), Nodes.at(node, relative));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    /** The children in order: by key, or in the query's order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                String key = (String) entry.getKey();
                children.add(new DataSnapshot(ref.child(key), entry.getValue()));
            }
        }
        return children;
    }
}
