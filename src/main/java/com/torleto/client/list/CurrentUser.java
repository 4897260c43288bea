package com.torleto.client.list;

/** The local user's own body and occupation fields, as UserProfileDao.getSelfInfo reads them. */
public class CurrentUser {
    /** Occupation id (int13) and name (data3). */
    public long locationId;
    public String location;
    /** Height in cm (int14), weight in half-kilogram units (int15), revenue option index (data22). */
    public int heightCm;
    public int weight;
    public int jobIndex;
    /** Car text (data23). */
    public String carInfo;
    /** Bust size (data26) and cup letter (data27). */
    public int bustNumber;
    public char bustCup;
}
