// Stand-in for Realm (no JVM build of its native engine): keeps objects in memory, process-wide,
// shared by every instance; a transaction only brackets the writes.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Realm {
    private static final LinkedHashMap<Class<?>, List<Object>> STORE = new LinkedHashMap<>();

    private Realm() {
    }

    public static void init(Context context) {
        // nothing to open: the store lives in memory
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void close() {
        // nothing to release: the store lives in memory
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (STORE) {
            if (!STORE.containsKey(object.getClass())) STORE.put(object.getClass(), new ArrayList<>());
            STORE.get(object.getClass()).add(object);
        }
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (STORE) {
            STORE.remove(clazz);
        }
    }

    public void deleteAll() {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> storedObjects(Class<E> clazz) {
        synchronized (STORE) {
            List<Object> list = STORE.get(clazz);
            return list == null ? new ArrayList<E>() : new ArrayList<>((List<E>) list);
        }
    }
}
