/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.model;

/**
 * One sort key of a Browse or Search, sent as "+prop" or "-prop".
 */
public class SortCriterion {

    private boolean ascending;
    private String propertyName;

    public SortCriterion(boolean ascending, String propertyName) {
        this.ascending = ascending;
        this.propertyName = propertyName;
    }

    /**
     * The SortCriteria argument for these keys ("" for none).
     */
    public static String toString(SortCriterion[] criteria) {
        StringBuilder sb = new StringBuilder();
        if (criteria != null) {
            for (SortCriterion criterion : criteria) {
                if (criterion == null) continue;
                if (sb.length() > 0) sb.append(',');
                sb.append(criterion);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return (ascending ? "+" : "-") + propertyName;
    }
}
