package com.milaren.util;

public class StopWatch {

    /**
     * Set by start. stop without an earlier start measures from time 0.
     */
    long m_startTime;
    long m_duration;
    int laps;


    public StopWatch() {
        m_duration = 0;
        laps = 0;
    }


    /**
     * This method will reset the accumulated duration and start the watch.
     */
    public void resetAndStart() {
        reset();
        start();
    }
    /**
     * This method will reset the accumulated duration to 0. It will not stop
     * the watch if it is running.
     */
    public void reset() {
        m_duration = 0;
        laps = 0;
    }

    /**
     * This method will start the stop watch timing (presumably after it was
     * stopped and the duration accumulated).
     */
    public void start() {
        m_startTime = System.currentTimeMillis();
    }
    /**
                     * This method will stop the stop watch timing and accumulate the
                     * duration.
     */
    public void stop() {
        // Each stop adds the time since the last start, so start/stop twice over 100 ms and 50 ms
        // gives 150 with 2 laps.
        m_duration += System.currentTimeMillis() - m_startTime;
        laps++;
    }


    /**
     * This method will return the accumulated duration of the stop watch
     * timings.
     * @return the duration in milliseconds.
     */
    public long duration() {
        return m_duration;
    }
    public int laps(){
        return laps;
    }
}
