// Stand-in for com.meetme.android.horizontallistview.HorizontalListView (MeetMe's
// HorizontalListView library, served by no package registry). The platform Gallery already lays
// its adapter's items out in one horizontal row and reports taps to its OnItemClickListener.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
