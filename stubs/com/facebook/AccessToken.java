package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token: the token string and the user that it was
 * given for. getCurrentAccessToken() is the current token, null when no one is signed in;
 * getToken() is the token string.
 */
public class AccessToken {
    private static AccessToken current;

    private final String token;
    final String userId;
    final String userName;
    final String pictureUrl;

    public AccessToken(String token, String userId, String userName, String pictureUrl) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.pictureUrl = pictureUrl;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only sets the field; the SDK's setter also saves the token and broadcasts the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
