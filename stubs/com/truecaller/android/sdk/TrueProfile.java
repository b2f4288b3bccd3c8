// Plain stand-in for the Truecaller sign-in SDK: the profile a successful sign-in shares.
package com.truecaller.android.sdk;

/**
 * A shared user profile.
 */
public class TrueProfile {

    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String email;
}
