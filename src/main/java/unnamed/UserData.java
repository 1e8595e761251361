/*
 * Immutable value holder for a uid string, with equality, hashing and text form all based on that
 * uid.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class UserData {

  private final String uid;

  public UserData() {
    // Mask 1 sets bit 0, so the no-argument form creates a UserData with uid "".
    this(null, 1, null);
  }

  public UserData(String uid) {
    // Throws when uid is null, so every instance holds a non-null uid.
    Intrinsics.checkNotNullParameter(uid, "uid");
    this.uid = uid;
  }

  public UserData(String uid, int mask, kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
    // When bit 0 of mask is set, uid is replaced by "". Otherwise the given uid must be non-null.
    this((mask & 1) != 0 ? "" : uid);
  }

  public final String getUid() {
    return this.uid;
  }

  @Override
  public boolean equals(Object other) {
    if (this != other) {
      return other instanceof UserData && Intrinsics.areEqual(this.uid, ((UserData) other).uid);
    }

    return true;
  }

  @Override
  public int hashCode() {
    String uid = this.uid;
    // The null branch gives 0, but the constructors never let uid be null.
    return uid != null ? uid.hashCode() : 0;
  }

  @Override
  public String toString() {
    return "UserData(uid=" + this.uid + ")";
  }
}
