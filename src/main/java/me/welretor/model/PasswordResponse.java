package me.welretor.model;

/**
 * The one-time password that the server gives for a known email.
 */
public class PasswordResponse {

    private String password;

    public String getPassword() {
        return password;
    }
}
