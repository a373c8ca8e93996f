/*
 * Mutable holder for a single int time value that reads 0 until it is set.
 */
package com.bradevex.picoscope;

public class TimeIndisposed {
    private int timeIndisposed = 0;

    public int getTimeIndisposed() {
        return timeIndisposed;
    }

    public void setTimeIndisposed(int time_indisposed) {
        this.timeIndisposed = time_indisposed;
    }

}
