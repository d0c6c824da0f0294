// Stand-in for com.facebook.share.widget.LikeView from the Facebook Android SDK
// (sign-in/social service). A plain empty view that ignores its settings.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LikeView extends View {

    public enum Style {
        STANDARD
    }

    public enum AuxiliaryViewPosition {
        INLINE
    }

    public enum ObjectType {
        PAGE
    }

    public LikeView(Context context) {
        super(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLikeViewStyle(Style likeViewStyle) {
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition auxiliaryViewPosition) {
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
    }
}
