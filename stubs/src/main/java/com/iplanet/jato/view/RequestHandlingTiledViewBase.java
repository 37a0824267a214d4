/*
 * Stand-in for the web application framework (com.iplanet.jato): a container whose children are
 * displayed once per row of its primary model.
 */
package com.iplanet.jato.view;

import com.iplanet.jato.model.DatasetModel;

public class RequestHandlingTiledViewBase extends RequestHandlingViewBase {

    private DatasetModel primaryModel;

    public RequestHandlingTiledViewBase(View parent, String name) {
        super(parent, name);
    }

    public void setPrimaryModel(DatasetModel model) {
        primaryModel = model;
    }

    public DatasetModel getPrimaryModel() {
        return primaryModel;
    }
}
