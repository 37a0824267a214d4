/*
 * Stand-in for the web application framework (com.iplanet.jato): the hook through which a view
 * writes its own HTML in the plain renderer (no JSPs exist for the pages). See PlainRenderer.
 */
package com.iplanet.jato.view.html;

import com.iplanet.jato.model.ModelControlException;

public interface PlainHtml {

    void writePlainHtml(PlainRenderer renderer) throws ModelControlException;
}
