package com.amazon.whisperplay.thrift;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in of the WhisperPlay Thrift runtime (not shipped with the SDK): the orderings and the
 * binary printing used by generated structs. Structs order by their own compareTo(Object).
 */
public final class TBaseHelper {
    private TBaseHelper() {
    }

    public static int compareTo(boolean a, boolean b) {
        return Boolean.compare(a, b);
    }

    public static int compareTo(long a, long b) {
        return Long.compare(a, b);
    }

    public static <T extends Comparable<T>> int compareTo(T a, T b) {
        return a.compareTo(b);
    }

    public static int compareTo(byte[] a, byte[] b) {
        int c = compareTo(a.length, b.length);
        for (int i = 0; c == 0 && i < a.length; i++) {
            c = Byte.compare(a[i], b[i]);
        }
        return c;
    }

    public static int compareTo(List<?> a, List<?> b) {
        int c = compareTo(a.size(), b.size());
        for (int i = 0; c == 0 && i < a.size(); i++) {
            c = compareElements(a.get(i), b.get(i));
        }
        return c;
    }

    public static int compareTo(Map<?, ?> a, Map<?, ?> b) {
        int c = compareTo(a.size(), b.size());
        Iterator<? extends Map.Entry<?, ?>> i = new TreeMap<>(a).entrySet().iterator();
        Iterator<? extends Map.Entry<?, ?>> j = new TreeMap<>(b).entrySet().iterator();
        while (c == 0 && i.hasNext()) {
            Map.Entry<?, ?> x = i.next();
            Map.Entry<?, ?> y = j.next();
            c = compareElements(x.getKey(), y.getKey());
            if (c == 0) {
                c = compareElements(x.getValue(), y.getValue());
            }
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private static int compareElements(Object a, Object b) {
        if (a instanceof Comparable) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        try {
            return (Integer) a.getClass().getMethod("compareTo", Object.class).invoke(a, b);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Not comparable: " + a.getClass(), e);
        }
    }

    /** Prints the bytes as space-separated hex pairs. */
    public static void toString(byte[] bytes, StringBuffer sb) {
        for (int i = 0; i < bytes.length; i++) {
            sb.append(i == 0 ? "" : " ").append(String.format("%02X", bytes[i]));
        }
    }
}
