package com.torleto.client.model.param;

/**
 * Plain user summary. userId and age default to 0. avatar and nickname stay null until set.
 */
public class CountParams extends ParamsBase {
    public long userId;
    public String avatar;
    public int age;
    public String nickname;

    public void setAge(int age){this.age = age;}
    public void setUserId(long userId){this.userId = userId;}
    public void setAvatar(String avatar){this.avatar = avatar;}
    public void setNickname(String nickname){this.nickname = nickname;}

    public long getUserId(){return userId;}
    public String getAvatar(){return avatar;}
    public int getAge(){return age;}
    public String getNickname(){return nickname;}
}
