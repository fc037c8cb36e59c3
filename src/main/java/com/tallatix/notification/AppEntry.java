/*
 * Mutable label and package pair. The no-argument constructor lets an entry start empty and be
 * filled through the setters.
 */
package com.tallatix.notification;

/**
 * An installed app as the app lists show it: its label and its package name.
 */
public class AppEntry {

    private String label;
    private String packageName;

    public AppEntry() {
    }

    public AppEntry(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the same value as getLabel, since both read the one label field.
     */
    public String getName() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
