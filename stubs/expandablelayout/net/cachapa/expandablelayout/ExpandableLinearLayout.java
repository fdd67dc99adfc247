// Stand-in for the expandable layout library (net.cachapa.expandablelayout.ExpandableLinearLayout, not
// served): the tree only binds it as a container, so it is a plain LinearLayout that shows its children.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout {

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
