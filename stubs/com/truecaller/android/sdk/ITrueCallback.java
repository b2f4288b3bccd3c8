// Plain stand-in for the Truecaller sign-in SDK: the callback that hears whether a profile was shared.
package com.truecaller.android.sdk;

/**
 * Told the outcome of a Truecaller sign-in.
 */
public interface ITrueCallback {

    void onSuccesProfileShared(TrueProfile trueProfile);

    void onFailureProfileShared(TrueError trueError);
}
