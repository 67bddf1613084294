package com.lordalix.hinotes.been.netbeen;

/**
 * Data of OwnerApi.getUser: {"nickname":"..."}.
 */
public class OwnerUser {
    String nickname;

    public String getNickname() {
        return nickname;
    }
}
