/*
 * Holds one server's display name and address, both fixed at construction, whether the user added
 * it, and a selected flag that can change later.
 */
package com.cyralin.dnschanger.model;

/**
 * One DNS server of the main list: a preset or one the user added.
 */
public class DnsEntry {

    private final String name;
    private final String value;
    private final boolean byUser;
    /**
     * The only mutable field; DnsAdapter reads it to show or hide the row's check icon.
     */
    private boolean selected;

    public DnsEntry(String name, String value, boolean byUser, boolean selected) {
        this.name = name;
        this.value = value;
        this.byUser = byUser;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isByUser() {
        return byUser;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
