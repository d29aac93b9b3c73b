/*
 * Plain stand-in for the Facebook SDK's LoginButton: a Button labelled "Continue with Facebook".
 * A press first runs the click listener the layout or code set (as the real button does), then
 * logs in through the stand-in LoginManager, or logs out when a token is current.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    private OnClickListener externalListener;
    private List<String> permissions;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This label never changes, while the SDK's button switches to a log-out label once a
        // token is current.
        if (getText() == null || getText().length() == 0) setText("Continue with Facebook");
        super.setOnClickListener(this::pressed);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Called by View's constructor for android:onClick, before this class's constructor runs.
        externalListener = listener;
    }

    public void setReadPermissions(List<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
    }

    public List<String> getPermissions() {
        return permissions == null ? new ArrayList<>() : new ArrayList<>(permissions);
    }

    private void pressed(View v) {
        if (externalListener != null) externalListener.onClick(v);
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            LoginManager.getInstance().logOut();
        } else {
            LoginManager.getInstance().logIn(activity(), getPermissions());
        }
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
