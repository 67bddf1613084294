package com.lordalix.hinotes.been;

/**
 * The signed-in user. Parsed by Gson from the account server, so field names are the JSON keys.
 */
public class UserInfo {
    int id;
    String phone;
    String email;
    String nickName;

    public UserInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
