package com.bradevex.picoscope;

/**
 * Holds the conditions of an advanced trigger; no accessors are declared.
 */
public class AdvancedTrigger {
    private Directions directions;
    private PulseWidthQualifier pulseWidthQualifier;
    private int delay;
}
