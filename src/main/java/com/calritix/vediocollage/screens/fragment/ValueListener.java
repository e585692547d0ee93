/*
 * Declares a single callback that receives an int value.
 */
package com.calritix.vediocollage.screens.fragment;

public interface ValueListener {

    void onValueChanged(int value);

}
