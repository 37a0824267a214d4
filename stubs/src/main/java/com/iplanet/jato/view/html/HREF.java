/*
 * Stand-in for the web application framework (com.iplanet.jato): a link; clicking it sends its
 * qualified name with its value as a command of the page.
 */
package com.iplanet.jato.view.html;

import com.iplanet.jato.view.BasicDisplayField;
import com.iplanet.jato.view.View;

public class HREF extends BasicDisplayField {

    private String extraHtml;

    public HREF(View parent, String name, Object value) {
        super(parent, name, value);
    }

    /**
     * Attribute text written into the link tag.
     */
    public void setExtraHtml(String html) {
        extraHtml = html;
    }

    public String getExtraHtml() {
        return extraHtml;
    }
}
