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

    /** The topic's id once the server created it (createTopic's answer). */
    public long id;

    public void setId(long id){this.id = id;}
    public long getId(){return id;}

    // A topic edit (TopicEditView) keeps its circle in userId, the title in nickname, the text in
    // avatar and the request step in age; createTopic reads them under these names.
    public long getCoterieId(){return userId;}
    public String getTitle(){return nickname;}
    public String getResume(){return avatar;}
    public int getStep(){return age;}
    /** The uploaded icon's address (the upload's answer sets url). */
    public String getUploadUrl(){return url;}
}
