package com.focussend;

/**
 * Stand-in for the mail service client: the body of a mail.
 */
public class FocusEmail {

    private String body;

    private boolean isBodyHtml;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean getIsBodyHtml() {
        return isBodyHtml;
    }

    public void setIsBodyHtml(boolean isBodyHtml) {
        this.isBodyHtml = isBodyHtml;
    }
}
