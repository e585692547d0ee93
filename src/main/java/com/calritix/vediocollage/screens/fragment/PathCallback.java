/*
 * Declares a single callback that receives the selected MediaCell.
 */
package com.calritix.vediocollage.screens.fragment;

import com.calritix.cell.MediaCell;

public interface PathCallback {

    void onCellSelected(MediaCell mediaCell);
}
