// Stand-in for the horizontal list library's item-tap callback.
package it.sephiroth.android.library.widget;

public interface u {

    /** Called when the item at position is tapped. */
    void a(int position);
}
