// Stand-in for Realm (no JVM build of its native engine): a plain list field of a model.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public RealmList() {
        super();
    }
}
