package com.torleto.client.list;

public class CurrentUser {
    public int locationId;
    public String location;
    public String carInfo;
    public String name;
    public String occupationId;
    public String companyId;
    public String code;
    public String level;
    public String rank;
    public String score;
    public String title;
    public String stars;
    public String initial;
}
