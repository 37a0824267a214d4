/*
 * Stand-in for the web application framework (com.iplanet.jato): base of the tags that display one
 * field of the page.
 */
package com.iplanet.jato.taglib;

public class DisplayFieldTagBase extends TagBase {

    public DisplayFieldTagBase() {
        super();
    }
}
