package me.welretor.api.network.auth;

public interface IdentityCredentialStore {

    void store(IdentityCredential identityCredential);

    /**
     * Null until a credential is stored.
     */
    IdentityCredential getCredential();
}
