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
    public boolean done;
    public int contact;
    public String name;
    public double ratio;
    public boolean flag4;
    public boolean flag3;
    public boolean flag2;
    public boolean flag1;
    public boolean flag9;
    public boolean flag5;
    public boolean flag6;
    public boolean flag7;
    public boolean flag8;
    public boolean flag11;
    public int flag12;
    public boolean verified;
}
