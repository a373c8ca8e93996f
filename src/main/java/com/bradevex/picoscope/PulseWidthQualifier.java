/*
 * Groups a condition count, direction, lower and upper bounds and type.
 */
package com.bradevex.picoscope;

public class PulseWidthQualifier {
    private short nConditions;
    private int direction;
    private int lower;
    private int upper;
    private int type;
}
