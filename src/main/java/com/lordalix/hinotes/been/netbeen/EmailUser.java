/*
 * Read-only Gson holder; without setters, both fields are filled only by parsing.
 */
package com.lordalix.hinotes.been.netbeen;

/**
 * Data of ForeignApi.getUserInfo: {"id":1,"email":"a@b.c"}.
 */
public class EmailUser {
    int id;
    String email;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }
}
