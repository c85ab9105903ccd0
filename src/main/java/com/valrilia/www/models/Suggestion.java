/*
 * Models one autocomplete suggestion: type, id, name, label and the query that produced it.
 * setType and setLabel recompute the icon resource from type and label. getDisplayLabel and
 * getHighlightedName derive display text from the fields. Strings start as "" so the equals calls
 * here do not hit null unless a setter stores null.
 */
package com.valrilia.www.models;

import com.valrilia.R;

public class Suggestion {

    private String type = "";
    private String id = "";
    private String name = "";
    private String label = "";
    /**
     * Stays 0 until type and label are both non-empty and type is one of the four handled values.
     */
    private int iconRes;
    private String query = "";

    /**
     * The icon is set only once both fields are non-empty, so setType and setLabel may come in
     * either order, and an unmatched type leaves the previous icon. Type "tag" with label "type"
     * gives suggestion_type; any other label gives suggestion_specialty.
     */
    private void updateIcon() {
        if (!getType().equals("") && !getLabel().equals("")) {
            switch (getType()) {
                case "entity":
                    this.iconRes = R.drawable.suggestion_restaurant_multiple;
                    break;
                case "outlet":
                    this.iconRes = R.drawable.suggestion_restaurant_single;
                    break;
                case "collection":
                    this.iconRes = R.drawable.suggestion_collection;
                    break;
                case "tag":
                    this.iconRes = (getLabel().equals("type") ? R.drawable.suggestion_type : R.drawable.suggestion_specialty);
                    break;
            }
        }
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
        updateIcon();
    }

    /**
     * Compares all five string fields; iconRes is left out since it follows from type and label.
     */
    public boolean isSameAs(Suggestion other) {
        // return false if other is null
        if (other != null) {
            return this.id.equals(other.getId()) && this.type.equals(other.getType()) && this.name.equals(other.getName()) && this.label.equals(other.getLabel()) && this.query.equals(other.getQuery());
        }
        else {
            return false;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Matching ignores case, but the bolded text is cut from the name, so the name's casing is
     * kept. For query "pho" and name "Pho House", start is 0, the substring is "Pho", and the
     * result is "<b>Pho</b> House".
     */
    public String getHighlightedName() {

        String[] queryTerms = this.query.split(" ");
        String highlightedName = this.getName();

        // wraps the query's occurrences in the name in bold tags
        for (String term : queryTerms) {
            int start = highlightedName.toLowerCase().indexOf(this.getQuery().toLowerCase());
            if (start != -1) {
                highlightedName = highlightedName.replace(highlightedName.substring(start, query.length() + start), "<b>" + highlightedName.substring(start, query.length() + start) + "</b>");
            }
        }

        return highlightedName;

    }

    public void setLabel(String label) {
        this.label = label;
        updateIcon();
    }

    public String getLabel() {
        return label;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * For an outlet, label "Main St, North" shows as "MAIN ST". For an entity, label "3" shows as
     * "3 OUTLETS". Unknown types show the raw label.
     */
    public String getDisplayLabel() {
        String displayLabel = "";
        switch(this.type) {
            case "outlet":
                displayLabel = this.label.split(",")[0].toUpperCase();
                break;
            case "entity":
                displayLabel = this.label + " OUTLETS";
                break;
            case "collection":
                displayLabel = "COLLECTION";
                break;
            case "tag":
                displayLabel = (this.label.equals("type") ? "TYPE" : "SPECIALTY");
                break;
            default:
                displayLabel = this.label;
                break;
        }
        return displayLabel;
    }

    public String getQuery() {
        return query;
    }

}
