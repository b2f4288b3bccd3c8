// Plain stand-in for the Truecaller sign-in SDK's button: never usable here (no Truecaller app), and a press reports failure.
package com.truecaller.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * The "sign in with Truecaller" button. Callers hide it because it is not usable.
 */
public class TrueButton extends Button {

    public TrueButton(Context context) {
        super(context);
    }

    public TrueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Always false; the SDK's button is usable when the Truecaller app is installed.
     */
    public boolean isUsable() {
        return false;
    }

    public void setTrueClient(final TrueClient trueClient) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trueClient.getTruecallerUserProfile();
            }
        });
    }
}
