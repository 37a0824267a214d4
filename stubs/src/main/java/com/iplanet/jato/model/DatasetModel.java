/*
 * Stand-in for the web application framework (com.iplanet.jato): a model of rows; getValue and
 * setValue work on the current row. Tiled views render their children once per row of it.
 */
package com.iplanet.jato.model;

public interface DatasetModel extends Model {

    int getNumRows();

    void setRowIndex(int index);
}
