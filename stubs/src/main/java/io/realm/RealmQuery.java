// Stand-in for Realm (no JVM build of its native engine): filters the stored objects of one class
// by field values read through reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private final Class<E> mClass;
    private final List<String> mFields = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, value);
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(find());
    }

    public long count() {
        return find().size();
    }

    private RealmQuery<E> addCondition(String fieldName, Object value) {
        findField(fieldName); // an unknown field fails here, as in Realm
        mFields.add(fieldName);
        mValues.add(value);
        return this;
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        for (E object : Realm.storedObjects(mClass)) {
            if (matches(object))
                found.add(object);
        }
        return found;
    }

    private boolean matches(E object) {
        for (int i = 0; i < mFields.size(); i++) {
            Object actual;
            try {
                actual = findField(mFields.get(i)).get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            Object expected = mValues.get(i);
            if (actual instanceof Number && expected instanceof Number) {
                if (((Number) actual).longValue() != ((Number) expected).longValue())
                    return false;
            } else if (actual == null ? expected != null : !actual.equals(expected)) {
                return false;
            }
        }
        return true;
    }

    private Field findField(String fieldName) {
        for (Class<?> c = mClass; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + mClass.getSimpleName() + "'.");
    }
}
