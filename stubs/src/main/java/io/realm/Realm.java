// Stand-in for Realm (no JVM build of its native engine): keeps objects in memory, process-wide,
// shared by every instance. A cancelled transaction restores the stored lists as they were when it
// began (changes made to the objects themselves are not undone).
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Object LOCK = new Object();
    private static final LinkedHashMap<Class<?>, List<Object>> STORE = new LinkedHashMap<>();
    private static LinkedHashMap<Class<?>, List<Object>> sSnapshot; // non-null while a transaction runs

    private boolean mClosed;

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
        synchronized (LOCK) {
            if (sSnapshot == null) // a nested begin keeps the first snapshot
                sSnapshot = copy(STORE);
        }
    }

    public void commitTransaction() {
        synchronized (LOCK) {
            sSnapshot = null;
        }
    }

    public void cancelTransaction() {
        synchronized (LOCK) {
            if (sSnapshot != null) {
                STORE.clear();
                STORE.putAll(sSnapshot);
                sSnapshot = null;
            }
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (LOCK) {
            listOf(object.getClass()).add(object);
        }
        return object;
    }

    /** Replaces the stored objects of the same class that equals() this one, else adds it. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (LOCK) {
            List<Object> list = listOf(object.getClass());
            int index = list.indexOf(object);
            if (index < 0) {
                list.add(object);
            } else {
                list.set(index, object);
                for (int i = list.size() - 1; i > index; i--) {
                    if (object.equals(list.get(i)))
                        list.remove(i);
                }
            }
        }
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (LOCK) {
            STORE.remove(clazz);
        }
    }

    public void deleteAll() {
        synchronized (LOCK) {
            STORE.clear();
        }
    }

    public void close() {
        mClosed = true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> storedObjects(Class<E> clazz) {
        synchronized (LOCK) {
            List<Object> list = STORE.get(clazz);
            return list == null ? new ArrayList<E>() : new ArrayList<>((List<E>) list);
        }
    }

    /** Removes these very objects (by identity); true when any was stored. */
    static boolean removeStored(Collection<?> objects) {
        boolean removed = false;
        synchronized (LOCK) {
            for (Object object : objects) {
                List<Object> list = STORE.get(object.getClass());
                if (list == null)
                    continue;
                for (Iterator<Object> it = list.iterator(); it.hasNext(); ) {
                    if (it.next() == object) {
                        it.remove();
                        removed = true;
                        break;
                    }
                }
            }
        }
        return removed;
    }

    private static List<Object> listOf(Class<?> clazz) {
        List<Object> list = STORE.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            STORE.put(clazz, list);
        }
        return list;
    }

    private static LinkedHashMap<Class<?>, List<Object>> copy(Map<Class<?>, List<Object>> store) {
        LinkedHashMap<Class<?>, List<Object>> copy = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<Object>> entry : store.entrySet())
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        return copy;
    }
}
