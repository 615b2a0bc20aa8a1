/*
 * Lets one thread wait, up to a timeout, for another thread to set a volatile flag, checking it
 * every 20 ms.
 */
package com.priterel.carpoold.UserUtil;

public class WaitEvent {
    private volatile boolean m_bSet = false;

    public void setEvent() {
        m_bSet = true;
    }

    public void resetEvent() {
        m_bSet = false;
    }

    /**
     * Checks iTimeout/20 times and at least once, so 1000 ms gives 50 checks. Returns false on
     * timeout or interrupt.
     */
    public boolean  waitEvent(int iTimeout) {

        int iTime = iTimeout / 20;
        int i=0;
        do {
            try {
                Thread.sleep(20);
                i++;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }

            if (m_bSet) {
                return true;
            }

        } while (i < iTime);
        return false;
    }
}
