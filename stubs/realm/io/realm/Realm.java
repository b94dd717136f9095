/*
 * Stand-in for Realm's Java database (io.realm), which cannot run on the JVM under Robolectric:
 * its library ships only Android-device native code and needs a Gradle byte-code transformer.
 * This keeps the members the app calls. Objects are stored per class in memory, queries compare
 * a named field, and every transaction writes the whole store with Java serialization to the
 * file that the configuration names under the app's files directory, so data survives a restart.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Realm {

  public interface Transaction {
    void execute(Realm realm);
  }

  static final Object LOCK = new Object();
  private static Context context;
  private static File file;
  private static HashMap<String, ArrayList<RealmObject>> store = new HashMap<>();

  public static void init(Context context) {
    Realm.context = context.getApplicationContext();
  }

  /** Opens the configuration's file and loads what an earlier run stored there. */
  @SuppressWarnings("unchecked")
  public static void setDefaultConfiguration(RealmConfiguration configuration) {
    synchronized (LOCK) {
      file = new File(context.getFilesDir(), configuration.name);
      store = new HashMap<>();
      if (file.exists()) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
          store = (HashMap<String, ArrayList<RealmObject>>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
          throw new IllegalStateException("Cannot read " + file, e);
        }
      }
    }
  }

  public static Realm getDefaultInstance() {
    if (file == null) {
      throw new IllegalStateException("Call Realm.init and setDefaultConfiguration first");
    }
    // Each call returns a new instance over one shared static store. Realm instead hands out a
    // cached, reference-counted instance that can only be used on its own thread.
    return new Realm();
  }

  public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
    return new RealmQuery<>(objectsOf(clazz));
  }

  public void executeTransaction(Transaction transaction) {
    synchronized (LOCK) {
      // If execute throws, its changes stay in the in-memory store but are not saved. Realm would
      // cancel the transaction and roll them back.
      transaction.execute(this);
      save();
    }
  }

  /** Stores the object unless it is stored already, and returns the stored object. */
  public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
    synchronized (LOCK) {
      ArrayList<RealmObject> objects = store.computeIfAbsent(object.getClass().getName(), k -> new ArrayList<>());
      // Matching is by identity only, and the argument comes back unchanged. Realm matches on the
      // primary key and returns a managed copy.
      if (objects.stream().noneMatch(o -> o == object)) {
        objects.add(object);
      }
      return object;
    }
  }

  public void close() {
  }

  @SuppressWarnings("unchecked")
  static <E extends RealmObject> List<E> objectsOf(Class<E> clazz) {
    synchronized (LOCK) {
      return new ArrayList<>((List<E>) store.getOrDefault(clazz.getName(), new ArrayList<>()));
    }
  }

  /** Removes the object from its class and from every stored RealmList. */
  static void delete(RealmObject object) {
    synchronized (LOCK) {
      for (ArrayList<RealmObject> objects : store.values()) {
        objects.removeIf(o -> o == object);
        for (RealmObject owner : objects) {
          for (Class<?> c = owner.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
              if (RealmList.class.isAssignableFrom(field.getType())) {
                ((RealmList<?>) RealmQuery.read(owner, field)).removeIf(o -> o == object);
              }
            }
          }
        }
      }
    }
  }

  private static void save() {
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
      out.writeObject(store);
    } catch (IOException e) {
      throw new IllegalStateException("Cannot write " + file, e);
    }
  }
}
