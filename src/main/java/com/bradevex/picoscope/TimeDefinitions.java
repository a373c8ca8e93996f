/*
 * Millisecond counts as short constants; ONE_SECOND_MS is 1000 times ONE_MILLISECOND.
 */
package com.bradevex.picoscope;

public class TimeDefinitions {
    public static final short ONE_MILLISECOND = 1;
    public static final short TEN_MILLISECONDS = 10;
    public static final short ONE_HUNDRED_MILLISECONDS = 100;

    public static final short ONE_SECOND_MS = 1000;
}
