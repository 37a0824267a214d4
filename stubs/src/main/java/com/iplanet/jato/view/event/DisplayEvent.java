/*
 * Stand-in for the web application framework (com.iplanet.jato): passed to beginDisplay.
 */
package com.iplanet.jato.view.event;

import java.util.EventObject;

public class DisplayEvent extends EventObject {

    public DisplayEvent(Object source) {
        super(source);
    }
}
