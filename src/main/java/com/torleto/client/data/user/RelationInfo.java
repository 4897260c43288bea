package com.torleto.client.data.user;

public class RelationInfo {
    public String follow;
    public int intimacy;
    public int invisible;
    public int black;
    public int friend;
    public int noDynamic;
    public int noDynamicMe;
    public int noLive;
    public int noGame;
    public int noDisturb;
    public String nickName;
    public int contact;
    public String done;
    public String name;
    public String ratio;
    public String flag4;
    public String flag3;
    public String flag2;
    public String flag1;
    public String flag9;
    public String flag5;
    public String flag6;
    public String flag7;
    public String flag8;
    public String flag11;
    public String flag12;
    public boolean followed;
}
