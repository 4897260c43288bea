package com.torleto.client.data.user;

public class RelationInfo {
    public boolean followed;
    public boolean follow;
    public int intimacy;
    public boolean invisible;
    public boolean black;
    public boolean friend;
    public boolean noDynamic;
    public boolean noDynamicMe;
    public boolean noLive;
    public boolean noGame;
    public boolean noDisturb;
    public String nickName;
    public String done;
    public int contact;
    public String name;
    public double ratio;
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
}
