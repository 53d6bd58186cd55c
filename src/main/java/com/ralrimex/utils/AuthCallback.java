/*
 * Reports a sign-in outcome per AuthType: a failure message, the signed-in user, or no network.
 */
package com.ralrimex.utils;

import com.parse.ParseUser;

public interface AuthCallback {
    void onAuthFail(AuthType type, String error);
    void onAuthSuccess(AuthType type, ParseUser user);
    void internetConnectionError();
}
