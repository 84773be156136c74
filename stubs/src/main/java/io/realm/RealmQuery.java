// Stand-in for Realm (no JVM build of its native engine): finds the stored objects of one class.
package io.realm;

import java.util.List;

public class RealmQuery<E> {
    private final Class<E> mClass;

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
    }

    public E findFirst() {
        List<E> found = Realm.storedObjects(mClass);
        return found.isEmpty() ? null : found.get(0);
    }
}
