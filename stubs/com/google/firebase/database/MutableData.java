// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): the data a transaction's
// handler reads and changes, at its location or at a child of it.
package com.google.firebase.database;

import androidx.annotation.Nullable;
import java.util.List;

public class MutableData {

    /** The transaction's whole node, shared by the location and its children. */
    private final Object[] node;
    private final List<String> path;

    MutableData(Object[] node, List<String> path) {
        this.node = node;
        this.path = path;
    }

    public MutableData child(String path) {
        return new MutableData(node, Nodes.append(this.path, Nodes.parsePath(path)));
    }

    @Nullable
    public Object getValue() {
        return Nodes.toPlain(Nodes.at(node[0], path));
    }

    /** Writes value here (null deletes); objects are written by their bean properties. */
    public void setValue(@Nullable Object value) {
        node[0] = Nodes.setAt(node[0], path, 0, Nodes.fromValue(value));
    }
}
