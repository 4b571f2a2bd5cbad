/*
 * Deprecated abstract hooks for a state value, start and stop.
 */
package tv.actionlog;

public abstract class LegacyCallback {

  @Deprecated
  public abstract void setState(int state);

  @Deprecated
  public abstract void start();

  @Deprecated
  public abstract void stop();
}
