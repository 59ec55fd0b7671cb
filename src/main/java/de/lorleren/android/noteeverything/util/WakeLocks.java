/*
 * Holds one static wake lock of each kind: CPU, dim screen and full screen. Each acquire method
 * does nothing while its lock is held. Otherwise it creates and acquires a new lock with no
 * timeout, so the lock lasts until the matching release method runs. Each release method releases
 * a held lock and clears its field; release() calls all three.
 */
package de.lorleren.android.noteeverything.util;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import unnamed.PreferencesHelper;

public class WakeLocks {
	private static WakeLock sCpuWakeLock;
	private static WakeLock sDimScreenWakeLock;
	private static WakeLock sFullScreenWakeLock;

	public static void acquireCpuWakeLock(Context context) {
		// Returning while the lock is held keeps repeated calls from stacking acquisitions, so one
		// release call is enough.
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) return;

		L.i("Acquiring cpu wake lock");
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// From API 17 on, a plain partial wake lock is used; older versions also get the wake-up
		// and on-after-release flags.
		if(PreferencesHelper.getSDK() >= 17){
			sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NoteEverything");
		}
		else sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "NoteEverything");
		sCpuWakeLock.acquire();
	}

	/**
	 * Acquire dim screen wake lock.
	 */
	public static void acquireDimScreenWakeLock(Context context){
		// Skips creating a new lock while the previous one is still held.
		if(sDimScreenWakeLock != null && sDimScreenWakeLock.isHeld()) return;

		L.i("Acquiring dim screen wake lock");
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sDimScreenWakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK,
				"NoteEverything");
		sDimScreenWakeLock.acquire();
	}

	public static void acquireFullScreenWakeLock(Context context){
		if(sFullScreenWakeLock != null && sFullScreenWakeLock.isHeld()) return;

		L.i("Acquiring full screen wake lock");
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sFullScreenWakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
				"NoteEverything");
		sFullScreenWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		if(sCpuWakeLock != null && sCpuWakeLock.isHeld()){
			L.i("Releasing cpu wake lock");
			sCpuWakeLock.release();
			// Clearing the field lets the next acquire call create a fresh lock.
			sCpuWakeLock = null;
		}
	}

	public static void releaseDimScreenLock(){
		if(sDimScreenWakeLock != null && sDimScreenWakeLock.isHeld()){
			L.i("Releasing screen wake lock");
			sDimScreenWakeLock.release();
			sDimScreenWakeLock = null;
		}
	}

	public static void releaseFullScreenLock(){
		if(sFullScreenWakeLock != null && sFullScreenWakeLock.isHeld()){
			L.i("Releasing screen wake lock");
			sFullScreenWakeLock.release();
			sFullScreenWakeLock = null;
		}
	}

	public static void release() {
		releaseCpuLock();
		releaseDimScreenLock();
		releaseFullScreenLock();
	}
}
