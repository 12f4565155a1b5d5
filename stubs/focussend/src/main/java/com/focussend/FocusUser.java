package com.focussend;

/**
 * Stand-in for the mail service client: the account that sends (e-mail and SHA-1 hex password).
 */
public class FocusUser {

    private String email;

    private String password;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
