package com.zalvovan.charauth;

/** The character's access token, its lifetime in seconds and the player's user key. */
public class CharAuthToken {
    public String accessToken = "";
    public long expiresIn;
    public String userKey = "";
}
