/* Stand-in for Realm's query results (see Realm.java): a snapshot of the matching objects. */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
  RealmResults(List<E> matches) {
    super(matches);
  }

  /**
   * Returns nothing, unlike Realm's, which returns whether anything was deleted.
   */
  public void deleteAllFromRealm() {
    for (E object : this) {
      object.deleteFromRealm();
    }
    clear();
  }
}
