/* Stand-in for Realm's configuration (see Realm.java): the store's file name and schema version. */
package io.realm;

public final class RealmConfiguration {
  final String name;
  /**
   * The stub stores this but never reads it, so no migration check is made, unlike Realm.
   */
  final long schemaVersion;

  private RealmConfiguration(String name, long schemaVersion) {
    this.name = name;
    this.schemaVersion = schemaVersion;
  }

  public static final class Builder {
    private String name = "default.realm";
    private long schemaVersion;

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder schemaVersion(long schemaVersion) {
      this.schemaVersion = schemaVersion;
      return this;
    }

    public RealmConfiguration build() {
      return new RealmConfiguration(name, schemaVersion);
    }
  }
}
