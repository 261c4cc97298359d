package com.facebook.login;

/** Stand-in for the Facebook SDK's login result; the signed-in user's token is AccessToken.getCurrentAccessToken(). */
public class LoginResult {
}
