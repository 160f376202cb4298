/*
 * Holds one user entry: profile strings, an integer gender code and a distance kept as text, all
 * in public fields assigned once by the constructor without validation.
 */
package com.ralnetec.virtualworld.adapters.items;

public class UserItem {
    public String userId;
    public String userAccount;
    public String userName;
    public String userCover;
    public String userAvatar;
    public int userGender;
    public String userDistance;

    public UserItem(String userId, String userAccount, String userName, String userCover, String userAvatar, int userGender, String userDistance)
    {
        this.userId = userId;
        this.userAccount = userAccount;
        this.userName = userName;
        this.userCover = userCover;
        this.userAvatar = userAvatar;
        this.userGender = userGender;
        this.userDistance = userDistance;
    }
}
