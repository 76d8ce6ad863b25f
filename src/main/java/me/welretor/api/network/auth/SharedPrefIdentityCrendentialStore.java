/*
 * Keeps the credential as Gson JSON under one key in the private "identity" preferences file. Each
 * store() replaces the one before. Each instance opens the same file, so a fresh store object sees
 * credentials saved through another.
 */
package me.welretor.api.network.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SharedPrefIdentityCrendentialStore implements IdentityCredentialStore {

    private static final String PREFERENCES = "identity";
    private static final String CREDENTIAL_KEY = "credential";

    private final SharedPreferences mPreferences;

    public SharedPrefIdentityCrendentialStore(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    public void store(IdentityCredential identityCredential) {
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // a getCredential() right after returns the new value.
        mPreferences.edit().putString(CREDENTIAL_KEY, new Gson().toJson(identityCredential)).apply();
    }

    @Override
    public IdentityCredential getCredential() {
        String json = mPreferences.getString(CREDENTIAL_KEY, null);
        return json == null ? null : new Gson().fromJson(json, IdentityCredential.class);
    }
}
