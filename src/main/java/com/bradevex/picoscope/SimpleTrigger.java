/*
 * SimpleTrigger is a mutable holder for one trigger setting: a channel given as any enum constant,
 * a float threshold, a short direction and a float delay. The constructor sets all four, and each
 * has a getter and setter that store or return the value unchanged.
 */
package com.bradevex.picoscope;

public class SimpleTrigger {

    private Enum channel;
    /**
     * threshold, direction and delay have package access, so classes in this package can read them
     * without the getters.
     */
    float threshold;
    short direction;
    float delay;

    //~ Constructors------------------------------------------------------------------------------

    public SimpleTrigger(Enum st_channel, float st_threshold, short st_direction, float st_delay) {
        this.channel = st_channel;
        this.threshold = st_threshold;
        this.direction = st_direction;
        this.delay = st_delay;
    }

    //~ Methods-----------------------------------------------------------------------------------

    public Enum getChannel() {
        return channel;
    }

    public void setChannel(Enum st_channel) {
        this.channel = st_channel;
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float st_delay) {
        this.delay = st_delay;
    }

    public short getDirection() {
        return direction;
    }

    public void setDirection(short st_direction) {
        this.direction = st_direction;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float st_threshold) {
        this.threshold = st_threshold;
    }
}
