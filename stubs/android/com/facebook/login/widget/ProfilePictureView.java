// Stand-in for com.facebook.login.widget.ProfilePictureView from the Facebook Android SDK
// (sign-in/social service). A plain empty view that shows no picture.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
    }
}
