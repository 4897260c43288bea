package com.torleto.client.list;

/**
 * Holds three independent int counters, each with its own setter and getter. All start at zero,
 * and nothing links or validates them.
 */
public class CountTriple {

    private int firstCount;
    private int secondCount;
    private int thirdCount;

    public void setFirstCount(int count) {
        firstCount = count;
    }
    public void setSecondCount(int count) {
        secondCount = count;
    }
    public void setThirdCount(int count) {
        thirdCount = count;
    }

    public int getFirstCount() {
        return firstCount;
    }
    public int getSecondCount() {
        return secondCount;
    }
    public int getThirdCount() {
        return thirdCount;
    }

}
