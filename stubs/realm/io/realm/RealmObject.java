/* Stand-in for Realm's base class of stored objects (see Realm.java). */
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
  public final void deleteFromRealm() {
    Realm.delete(this);
  }
}
