/* Stand-in for Realm's RealmObject (see Realm.java): the base of every stored class. */
package io.realm;

public abstract class RealmObject {

    /** Set when a commit removes this row; transient, so neither copies nor JSON carry it. */
    transient boolean deleted;

    public boolean isValid() {
        return !deleted;
    }
}
