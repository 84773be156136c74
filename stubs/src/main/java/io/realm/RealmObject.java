// Stand-in for Realm (no JVM build of its native engine): base class of the stored models.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
    private static final long serialVersionUID = 1L;
}
