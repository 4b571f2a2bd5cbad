/*
 * Deprecated capability check; isSupported returns false on every call.
 */
package tv.actionlog;

@Deprecated
public final class LegacyCapability {
  public boolean isSupported() {
    return false;
  }
}
