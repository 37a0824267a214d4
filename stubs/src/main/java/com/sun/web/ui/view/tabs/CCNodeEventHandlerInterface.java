/*
 * Stand-in for the UI component library's tab event interface
 * (com.sun.web.ui.view.tabs.CCNodeEventHandlerInterface): the parent of a tab set is told which
 * tab was clicked.
 */
package com.sun.web.ui.view.tabs;

import com.iplanet.jato.view.event.RequestInvocationEvent;

public interface CCNodeEventHandlerInterface {

    void nodeClicked(RequestInvocationEvent event, int nodeId);
}
