/*
 * Forwards each change event from the colour-map slider to the owning ScalePanel's
 * jsldColorMap_stateChanged, which passes it on to setValues.
 */
package SelroTix;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ScalePanel_jsldColorMap_changeAdapter implements
                ChangeListener {
    ScalePanel adaptee;

    ScalePanel_jsldColorMap_changeAdapter(final ScalePanel adaptee) {
        this.adaptee = adaptee;
    }

    public void stateChanged(final ChangeEvent e) {
        adaptee.jsldColorMap_stateChanged(e);
    }
}
