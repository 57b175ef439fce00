/*
 * Wraps one partial wake lock, created from the application context under the given tag, behind
 * synchronized acquire and release calls that check isHeld first, so repeated acquires or releases
 * change nothing.
 */
package cn.com.bellarex.util;

import android.content.Context;
import android.os.PowerManager;

import cn.com.bellarex.DebugLog;

public class WakeLockHelper
{
  private final PowerManager.WakeLock wakeLock;
  private final String tag;

  public WakeLockHelper(Context context, String tag)
  {
    this.tag = tag;
    this.wakeLock = ((PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.tag);
  }

  public synchronized void acquire()
  {
    if (this.wakeLock != null)
    {
      if (DebugLog.enabled)
        DebugLog.log(this.tag, "acquireWakeLock.mWakeLock.isHeld() = " + this.wakeLock.isHeld());
      // Wake locks are reference-counted by default, so acquiring only when not held lets a single
      // release free it.
      if (!this.wakeLock.isHeld())
        this.wakeLock.acquire();
    }
  }

  public synchronized void release()
  {
    if (this.wakeLock != null)
    {
      if (DebugLog.enabled)
        DebugLog.log(this.tag, "releaseWakeLock.mWakeLock.isHeld() = " + this.wakeLock.isHeld());
      if (this.wakeLock.isHeld())
        this.wakeLock.release();
    }
  }
}
