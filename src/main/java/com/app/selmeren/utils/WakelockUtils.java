/*
 * Lazily creates a single process-wide partial wake lock, which keeps the CPU running, and
 * acquires or releases it only after checking isHeld. Because the lock is not reference-counted,
 * one release frees it no matter how many acquires came before.
 */
package com.app.selmeren.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakelockUtils {

private static WakelockUtils wakelockUtils = null;
private static PowerManager.WakeLock wakeLock;
    /**
     * The context is used only on the first call, when the lock is created.
     */
    public static WakelockUtils getInstance( Context context){
        if(wakelockUtils == null){
            wakelockUtils = new WakelockUtils();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lock");
            wakeLock.setReferenceCounted(false);
        }
        return  wakelockUtils;
    }
    public void acquireLock(){
        if(wakeLock != null && !wakeLock.isHeld()) {
            // The lock frees itself after 10000 ms even without a release, and acquiring while it
            // is held does not extend that time.
            wakeLock.acquire(10000);
        }
    }
    public void releaseLock(){
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

}
