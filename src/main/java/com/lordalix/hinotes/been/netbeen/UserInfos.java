package com.lordalix.hinotes.been.netbeen;

import com.lordalix.hinotes.been.UserInfo;

import java.util.List;

/**
 * Data of ApiService.getUserInfo: {"userInfo":[{id, phone, email, nickName}]}. Only the first
 * entry is used.
 */
public class UserInfos {
    List<UserInfo> userInfo;

    public List<UserInfo> getUserInfo() {
        return userInfo;
    }
}
