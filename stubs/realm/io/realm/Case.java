/* Stand-in for Realm's Case (see Realm.java): how a string comparison treats letter case. */
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
