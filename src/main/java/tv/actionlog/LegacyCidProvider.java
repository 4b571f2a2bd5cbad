/*
 * Deprecated CID access. The constructor still initializes the AnalyticsManager singleton, but
 * both getters log an error and return an empty array.
 */
package tv.actionlog;

import android.content.Context;

@Deprecated
public final class LegacyCidProvider {

  public LegacyCidProvider(Context context) {
    AnalyticsManager.getInstance(context);
  }

  @Deprecated
  public byte[] getCid() {
    Log2.error("Can not use. API Spec was changed.");
    return new byte[0];
  }

  @Deprecated
  public byte[] getPersistentCid() {
    Log2.error("Can not use. API Spec was changed.");
    return new byte[0];
  }
}
