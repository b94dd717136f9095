/* Stand-in for Realm's list field of stored objects (see Realm.java). */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
  /** Moves the element at from to position to; the others keep their order. */
  public void move(int from, int to) {
    add(to, remove(from));
  }
}
