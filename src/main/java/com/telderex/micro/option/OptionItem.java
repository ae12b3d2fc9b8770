/*
 * Mutable model of one multi-account card with six public fields. All are set through the
 * constructor in declaration order and can be changed afterwards. toString prints every field for
 * logs. The placeholder flag tells the create-new card apart from a sub-account card.
 */
package com.telderex.micro.option;

/**
 * One card of the multi-account panel: a sub-account (title, label, snapshot, active, failed) or
 * the placeholder card that creates a new one.
 */
public class OptionItem {
    public String title;
    public String text;
    public String imagePath;
    public boolean active;
    public boolean placeholder;
    public boolean failed;

    public OptionItem(String title, String text, String imagePath, boolean active, boolean placeholder, boolean failed) {
        this.title = title;
        this.text = text;
        this.imagePath = imagePath;
        this.active = active;
        this.placeholder = placeholder;
        this.failed = failed;
    }

    @Override
    public String toString() {
        return "OptionItem{title=" + title + ", text=" + text + ", imagePath=" + imagePath + ", active=" + active
                + ", placeholder=" + placeholder + ", failed=" + failed + "}";
    }
}
