/* Stand-in for Realm's query (see Realm.java): filters the stored objects by a named field. */
package io.realm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class RealmQuery<E extends RealmObject> {
  private List<E> matches;

  RealmQuery(List<E> objects) {
    this.matches = objects;
  }

  public RealmQuery<E> equalTo(String fieldName, String value) {
    // Each filter runs at once on the current list, unlike Realm, which runs the query only at
    // findAll or findFirst.
    matches = matches.stream().filter(o -> Objects.equals(value(o, fieldName), value)).collect(Collectors.toList());
    return this;
  }

  public RealmQuery<E> notEqualTo(String fieldName, String value, Case casing) {
    matches = matches.stream().filter(o -> {
      Object v = value(o, fieldName);
      boolean same = casing == Case.INSENSITIVE && v instanceof String && value != null
          ? ((String) v).equalsIgnoreCase(value) : Objects.equals(v, value);
      return !same;
    }).collect(Collectors.toList());
    return this;
  }

  public RealmResults<E> findAll() {
    // The results are a fixed copy, unlike Realm's, which update as stored data changes.
    return new RealmResults<>(matches);
  }

  public E findFirst() {
    return matches.isEmpty() ? null : matches.get(0);
  }

  private static Object value(Object object, String fieldName) {
    for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
      try {
        return read(object, c.getDeclaredField(fieldName));
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass());
  }

  static Object read(Object object, Field field) {
    try {
      field.setAccessible(true);
      return field.get(object);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
