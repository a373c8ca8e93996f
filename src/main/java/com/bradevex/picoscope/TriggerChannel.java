/*
 * TriggerChannel pairs a SimpleTrigger with an AdvancedTrigger for one channel. Each of the two
 * references can be read or replaced on its own through its getter and setter.
 */
package com.bradevex.picoscope;

public class TriggerChannel {

    //~Instances---------------------------------------------------------------------------------
    private SimpleTrigger simpleTrigger;
    private AdvancedTrigger advancedTrigger;

    //~Constructors------------------------------------------------------------------------------

    public TriggerChannel(SimpleTrigger simple_trigger, AdvancedTrigger advanced_trigger) {
        this.simpleTrigger = simple_trigger;
        this.advancedTrigger = advanced_trigger;
    }

    /**
     * Leaves both triggers null; the getters return null until the matching setter is called.
     */
    public TriggerChannel() {

    }

    //~Methods-----------------------------------------------------------------------------------

    public AdvancedTrigger getAdvancedTrigger() {
        return advancedTrigger;
    }

    public void setAdvancedTrigger(AdvancedTrigger advanced_trigger) {
        this.advancedTrigger = advanced_trigger;
    }

    public SimpleTrigger getSimpleTrigger() {
        return simpleTrigger;
    }

    public void setSimpleTrigger(SimpleTrigger simple_trigger) {
        this.simpleTrigger = simple_trigger;
    }

}
