/*
 * Holds one result row for a list: user id, display text and URL, plus selected, expanded and
 * visible flags. The strings are null and the flags false until set.
 */
package com.valrilia.www.models;

public class ResultRow {

    private String userId;
    private String text;
    private String url;
    private boolean selected;
    private boolean expanded;
    private boolean visible;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * The text is wrapped in HTML bold tags without escaping, so markup in text passes through,
     * and a null text yields "<b>null</b>".
     */
    public String getBoldText() {
        return "<b>" + text + "</b>";
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getUrl() {
        return url;
    }


    public boolean isSelected() {
        return selected;
    }


    public boolean isExpanded() {
        return expanded;
    }


    public boolean isVisible() {
        return visible;
    }

}
