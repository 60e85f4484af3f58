// Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): the JSON tree's nodes and how
// the real client orders, stores and returns them.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A node is null (nothing there), a Boolean, a Long (whole numbers), a Double, a String, or a
 * non-empty Map of child nodes: a TreeMap in key order, or a LinkedHashMap in a query's order.
 * Nodes are never changed once made.
 */
final class Nodes {

    private Nodes() {
    }

    /** Keys that are 32-bit integers first, in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value < Integer.MIN_VALUE || value > Integer.MAX_VALUE ? null : (int) value;
    }

    static List<String> parsePath(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(checkKey(segment, path));
            }
        }
        return segments;
    }

    static String checkKey(String key, String path) {
        for (char c : key.toCharArray()) {
            if (c == '/' || c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
        return key;
    }

    static List<String> append(List<String> path, List<String> more) {
        List<String> result = new ArrayList<>(path);
        result.addAll(more);
        return result;
    }

    /** A leaf or tree for a plain value: numbers made Long when whole, Lists keyed 0..n-1, empty containers gone. */
    static Object fromValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
                return number.longValue();
            }
            double d = number.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.2e18) {
                return (long) d;
            }
            return d;
        }
        Map<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                String key = checkKey((String) entry.getKey(), (String) entry.getKey());
                Object child = fromValue(entry.getValue());
                if (child != null) {
                    children.put(key, child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = fromValue(list.get(i));
                if (child != null) {
                    children.put(String.valueOf(i), child);
                }
            }
        } else {
            return fromValue(CustomClassMapper.serialize(value));
        }
        return children.isEmpty() ? null : children;
    }

    /** The value the real client hands out: HashMaps, ArrayLists (keys 0..n, not too sparse), leaves. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> children = (Map<?, ?>) node;
        int maxKey = -1;
        boolean allIntegerKeys = true;
        for (Object key : children.keySet()) {
            Integer index = intKey((String) key);
            if (index == null || index < 0) {
                allIntegerKeys = false;
                break;
            }
            maxKey = Math.max(maxKey, index);
        }
        if (allIntegerKeys && maxKey < 2 * children.size()) {
            List<Object> list = new ArrayList<>(Arrays.asList(new Object[maxKey + 1]));
            for (Map.Entry<?, ?> entry : children.entrySet()) {
                list.set(Integer.parseInt((String) entry.getKey()), toPlain(entry.getValue()));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            map.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A copy of node with the value at path (from index i on) replaced; parents left empty disappear. */
    static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                children.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(i);
        Object child = setAt(children.get(key), path, i + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Whether a change at one path can change what is seen at the other. */
    static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The real client's order of values: missing, false, true, numbers, strings, then objects (all equal). */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object node) {
        if (node == null) {
            return 0;
        }
        if (node instanceof Boolean) {
            return (Boolean) node ? 2 : 1;
        }
        if (node instanceof Number) {
            return 3;
        }
        if (node instanceof String) {
            return 4;
        }
        return 5;
    }
}
