// Stand-in for the horizontal list library's AdapterView: the base of its list views, holding the
// item-tap callback.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnItemClickListener {

        /** Called when the item at position is tapped. */
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
