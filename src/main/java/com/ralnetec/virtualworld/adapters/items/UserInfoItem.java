/*
 * Wraps a single user information string in a public field.
 */
package com.ralnetec.virtualworld.adapters.items;

public class UserInfoItem {
    public String userInfo;

    public UserInfoItem(String userInfo)
    {
        this.userInfo = userInfo;
    }
}
