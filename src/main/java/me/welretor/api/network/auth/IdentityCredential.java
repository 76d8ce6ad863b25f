package me.welretor.api.network.auth;

import com.google.gson.annotations.SerializedName;

/**
 * The token that the identity server gives for a right password.
 */
public class IdentityCredential {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
