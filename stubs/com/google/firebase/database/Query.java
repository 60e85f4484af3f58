// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): a location, or its children
// ordered by a child's value and/or limited to the last n, with the listeners the app uses.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final List<String> orderByChild;
    private final int limitToLast;

    Query(FirebaseDatabase database, List<String> path, List<String> orderByChild, int limitToLast) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.limitToLast = limitToLast;
    }

    public Query orderByChild(String path) {
        if (orderByChild != null) {
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        }
        return new Query(database, this.path, Nodes.parsePath(path), limitToLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        if (limitToLast != 0) {
            throw new IllegalArgumentException("Can't call limitToLast on query with previously set limit!");
        }
        return new Query(database, path, orderByChild, limit);
    }

    /** Calls the listener now and again after every change of what this query sees. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    /** Stops calling a listener added here. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(this, listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(database, path);
    }

    /** What this query sees of the tree: the node, or its children in the query's order. */
    Object view(Object root) {
        Object node = Nodes.at(root, path);
        if (!(node instanceof Map) || (orderByChild == null && limitToLast == 0)) {
            return node;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            children.add(new java.util.AbstractMap.SimpleImmutableEntry<>((String) entry.getKey(), entry.getValue()));
        }
        if (orderByChild != null) {
            Comparator<Map.Entry<String, Object>> byChild = (a, b) ->
                    Nodes.compareValues(Nodes.at(a.getValue(), orderByChild), Nodes.at(b.getValue(), orderByChild));
            children.sort(byChild.thenComparing(Map.Entry::getKey, Nodes.KEY_ORDER));
        }
        int from = limitToLast == 0 ? 0 : Math.max(0, children.size() - limitToLast);
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : children.subList(from, children.size())) {
            view.put(entry.getKey(), entry.getValue());
        }
        return view;
    }
}
