// Stand-in for Realm (no JVM build of its native engine): the objects a query found.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    RealmResults(List<E> found) {
        super(found);
    }

    /** Removes these objects from the store; the results are then empty. */
    public boolean deleteAllFromRealm() {
        boolean deleted = Realm.removeStored(this);
        clear();
        return deleted;
    }
}
