package com.torleto.client.list;

/**
 * Read-only card data for a profile: identity and type, a float score, display texts and icon, two
 * links with their captions, a description, and coin and point balances. The class offers getters
 * only, no setters or logic, so every value reads back exactly as stored, and unset fields return
 * zero or null.
 */
public class ProfileInfo {

    /**
     * id and type are ints and score a float; numeric fields default to zero.
     */
    private int id;
    private int type;
    private float score;

    private String title;
    private String url;

    private String name;
    private String icon;
    private String summary;
    private String extra;

    // the card's two links with their texts, the description and the balances it shows
    private String firstLink;
    private String firstLinkText;
    private String secondLink;
    private String secondLinkText;
    private String description;
    /**
     * Both balances are plain ints with no bounds checking in this class.
     */
    private int coins;
    private int points;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }


    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
    public String getIcon() {
        return icon;
    }
    public String getSummary() {
        return summary;
    }



    public String getExtra() {
        return extra;
    }


    public float getScore() {
        return score;
    }

    public String getFirstLink() {
        return firstLink;
    }

    public String getFirstLinkText() {
        return firstLinkText;
    }

    public String getSecondLink() {
        return secondLink;
    }

    public String getSecondLinkText() {
        return secondLinkText;
    }

    public String getDescription() {
        return description;
    }

    public int getCoins() {
        return coins;
    }

    public int getPoints() {
        return points;
    }
}
