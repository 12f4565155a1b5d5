package com.focussend;

/**
 * Stand-in for the mail service client: one receiver of a task.
 */
public class FocusReceiver {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
