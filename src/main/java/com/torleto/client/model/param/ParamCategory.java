/*
 * Holds a title and a category string, with one predicate per known category that compares the
 * category against a fixed literal. With a null or unknown category, every predicate returns
 * false, because the literal's equals gets null or a non-matching string.
 */
package com.torleto.client.model.param;

public class ParamCategory {

    private String title;

    private String category;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isCharm() {
        return "charm".equals(category);
    }

    public boolean isKnow() {
        return "know".equals(category);
    }

    public boolean isGodman() {
        return "godman".equals(category);
    }

    public boolean isStartup() {
        return "startup".equals(category);
    }

    public boolean isWealth() {
        return "wealth".equals(category);
    }

    public boolean isGoddess() {
        return "goddess".equals(category);
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }
}
