/*
 * Blocks a thread in lock(), polling a volatile flag every 500 ms, until another thread releases
 * it with an OK, cancel or forced-stop result code.
 */
package com.priterel.carpoold.UserUtil;

import android.os.SystemClock;

public class WaitLock {
	public static final int RESULT_OK = 0;
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_FORCED_STOP = 2;

	private volatile boolean m_bContinue = true;
	private volatile int m_iResult = RESULT_OK;

	public int lock() {
		// Entering lock() resets the flag, so a release made before the call is lost.
		m_bContinue = true;
		while (m_bContinue) {
			SystemClock.sleep(500);
		}
		return m_iResult;
	}

	public void releaseOK() {
		// The result is written before the flag is cleared, so lock() returns it.
		m_iResult = RESULT_OK;
		m_bContinue = false;
	}

	public void releaseCancel() {
		m_iResult = RESULT_CANCEL;
		m_bContinue = false;
	}

	public void forcedStop() {
		m_iResult = RESULT_FORCED_STOP;
		m_bContinue = false;
	}
}
