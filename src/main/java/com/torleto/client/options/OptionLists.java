/*
 * Supplies lists of selectable options, each either read from a string-array resource through
 * ResUtils or generated as a numeric range in a loop. The class has no fields, so every getter is
 * independent: each call builds and returns a new list, and none of them has to be called before
 * another. Editing a returned list never affects later calls or the lists other getters return.
 */
package com.torleto.client.options;

import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

import app.core.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OptionLists {

    /**
     * Each getter copies into a new ArrayList because the Arrays.asList view is fixed-size.
     * Callers may add or remove entries freely.
     */
    public List<String> getChatTypes() {
        List<String> types = new ArrayList<>();
        // The resource array is read again on every call, so the list reflects whatever string
        // array the resources provide at that moment.
        types.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_chat_type)));
        return types;
    }

    public List<String> getFreebackOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_core_userfreeback)));
        return options;
    }

    public List<String> getReportOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_core_userreport)));
        return options;
    }

    public List<String> getContributeOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_coterie_paper_contribute)));
        return options;
    }

    public List<String> getDynamicContributeOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_dynamic_contribute)));
        return options;
    }

    public List<String> getFindUserTimeOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_find_user_time)));
        return options;
    }

    /**
     * The first entry is the "secrecy" label, followed by 41 ages from 70 through 110, for 42
     * items in total.
     */
    public List<String> getSecrecyAgeOptions() {
        List<String> ageOptions = new ArrayList<>();
        // The label is read through the application context rather than ResUtils, and it takes
        // index 0, which moves every age up one slot: index i holds age 69 + i, so index 1 is "70"
        // and index 41 is "110".
        ageOptions.add(AppContext.getApplication().getString(R.string.userinfo_edit_secrecy));
        int age = 70;
        // The counter i only limits the loop to 41 passes; the value added comes from the separate
        // age variable.
        for (int i = 1; i <= 41; i++) {
            ageOptions.add(String.valueOf(age));
            age++;
        }
        return ageOptions;
    }

    public List<String> getEduOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_userinfo_edu)));
        return options;
    }

    public List<String> getEmotionOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_userinfo_emotion)));
        return options;
    }

    /**
     * Holds 201 values from 50 through 250.
     */
    public List<Integer> getHeightOptions() {
        List<Integer> options = new ArrayList<>();
        int height = 50;
        // Index i holds height 50 + i, so index 0 is 50, index 120 is 170 and index 200 is 250.
        for (int i = 0; i <= 200; i++) {
            options.add(height);
            height++;
        }
        return options;
    }

    public List<String> getRevenueOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_userinfo_revenue)));
        return options;
    }

    public List<String> getSexCupOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_userinfo_sexcup)));
        return options;
    }

    public List<String> getTrystOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_userinfo_tryst)));
        return options;
    }

    /**
     * Holds 201 values from 25.0 through 125.0 in 0.5 steps. Adding 0.5 repeatedly stays exact in
     * binary floating point, so no rounding drift builds up.
     */
    public List<Double> getWeightOptions() {
        List<Double> options = new ArrayList<>();
        double weight = 25.0;
        // Index i holds 25.0 + 0.5 * i, so index 90 is 70.0 and index 200 is 125.0; the values are
        // boxed Doubles.
        for (int i = 0; i <= 200; i++) {
            options.add(weight);
            weight += 0.5;
        }
        return options;
    }

    public List<String> getCityOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_user_select_city)));
        return options;
    }

    public List<String> getSexOptions() {
        List<String> options = new ArrayList<>();
        options.addAll(Arrays.asList(ResUtils.getStringArray(R.array.array_user_sex)));
        return options;
    }

    /** Hometowns are picked from the same city list as getCityOptions. */
    public List<String> getHometownOptions() {
        // getCityOptions builds a new list on each call, so the hometown list and any city list
        // taken earlier are separate objects and can be edited independently.
        return getCityOptions();
    }

    public List<String> getCapitalOptions() {
        // The ArrayList copy constructor does in one step what the earlier getters do with an
        // empty list and addAll, and it also gives a mutable list.
        return new ArrayList<>(Arrays.asList(ResUtils.getStringArray(R.array.array_userinfo_capital)));
    }

    public List<String> getForwardOptions() {
        // Like the getter above, this returns a new mutable copy of the resource array on every
        // call.
        return new ArrayList<>(Arrays.asList(ResUtils.getStringArray(R.array.array_userinfo_forward)));
    }

    public List<String> getLikeRankOptions() {
        // This also returns a new mutable copy on every call, so the entries stay in the same
        // order as the resource array.
        return new ArrayList<>(Arrays.asList(ResUtils.getStringArray(R.array.array_userinfo_like_rank)));
    }
}
