/*
 * Holds one short value for each of channels A to D and ext.
 */
package com.bradevex.picoscope;

public class Directions {
    private short channelA;
    private short channelB;
    private short channelC;
    private short channelD;
    private short ext;

}
