package com.sun.cluster.spm.common;

import com.iplanet.jato.view.View;

/**
 * A plug-in panel shown on the status pages. The class named for a page
 * in Odyssey.properties implements it and has a public (View parent,
 * String name) constructor.
 */
public interface OdysseyContainer extends View {

    /**
     * Text naming what the panel finds faulted, added to the status
     * alert; null when nothing is faulted.
     */
    String getInvalidMessage();
}
