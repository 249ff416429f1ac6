/*
 * Holds a navigation speed value and a ring buffer of up to 64 frame timestamps, from which
 * getFrameRate works out frames per second over about the last second. markFrame appends a time
 * and clearFrameMarks resets the buffer. Those two methods and getFrameRate are synchronized on
 * the instance; the navigation speed accessors are not.
 */
package com.syrofen.cortonaj3d.core;

public final class ViewerStatistics {
    private float m_navigationSpeed;

    public float getNavigationSpeed() {
        return m_navigationSpeed;
    }

    public void setNavigationSpeed(float value) {
        m_navigationSpeed = value;
    }

    /**
     * Request the last model frame rate. The frame rate has an average of 1 seconds computation.
     *
     * @return the last model frame rate.
     */
    public synchronized float getFrameRate() {
        if (m_frameMarkCount < 2) {
            return 0;
        }
        // Walks backward from the newest mark while marks are newer than newest minus 1, with i
        // counting them. Example: marks 10.0, 10.5, 10.8 and 11.2 give min 10.2; the walk counts
        // 10.8 and 10.5 (i=3), then stops at 10.0. The span is 11.2-10.0=1.2, so the rate is
        // 3/1.2=2.5.
        int i = 1;
        int j = m_frameMarkPosition;
        double min = m_frameMarks[m_frameMarkPosition] - 1;
        for (; ; ) {
            if (j == 0) {
                if (m_frameMarkCount < kFrameMarkCount) {
                    break;
                }
                j = kFrameMarkCount;
            }
            --j;
            if (m_frameMarks[j] > min) {
                ++i;
            } else {
                break;
            }
            if (i >= m_frameMarkCount) {
                break;
            }
        }
        double sec = m_frameMarks[m_frameMarkPosition] - m_frameMarks[j];
        if (sec == 0) {
            return 0;
        }
        return (float) (i / sec);
    }

    synchronized void clearFrameMarks() {
        m_frameMarkPosition = -1;
        m_frameMarkCount = 0;
    }

    synchronized void markFrame(double time) {
        // A time equal to the newest mark is dropped, so repeated calls with one time count as one
        // frame.
        if ((m_frameMarkCount > 0) && (m_frameMarks[m_frameMarkPosition] == time)) {
            return;
        }
        // The position starts at -1, so the first mark goes to slot 0. After 64 marks it wraps and
        // overwrites the oldest, and the count stays capped at 64.
        m_frameMarkPosition = (m_frameMarkPosition + 1) % kFrameMarkCount;
        if (m_frameMarkCount < kFrameMarkCount) {
            ++m_frameMarkCount;
        }
        m_frameMarks[m_frameMarkPosition] = time;
    }

    private final int kFrameMarkCount = 64;
    private final double[] m_frameMarks = new double[kFrameMarkCount];
    private int m_frameMarkPosition = -1;
    private int m_frameMarkCount = 0;
}
