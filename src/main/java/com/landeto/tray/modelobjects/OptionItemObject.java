/*
 * Describes one selectable option: a name given both as an int id and as a string, two icon ints
 * (one for the selected state, one for the unselected state) and a selected flag. Only the
 * selected flag can change after construction.
 */
package com.landeto.tray.modelobjects;

public class OptionItemObject {
    private int optionNameResId;
    private String optionName;
    private int optionSelectedIcon;
    private int optionUnSelectedIcon;
    private boolean selected;

    /**
     * The argument order (id, name, selected icon, unselected icon, flag) differs from the
     * assignment order below but maps one to one.
     */
    public OptionItemObject(int optionNameResId, String optionName, int optionSelectedIcon, int optionUnSelectedIcon, boolean selected) {
        this.optionName = optionName;
        this.optionSelectedIcon = optionSelectedIcon;
        this.optionUnSelectedIcon = optionUnSelectedIcon;
        this.selected = selected;
        this.optionNameResId = optionNameResId;
    }

    public String getOptionName() {
        return optionName;
    }

    public int getOptionNameResId() {
        return optionNameResId;
    }

    public int getOptionSelectedIcon() {
        return optionSelectedIcon;
    }

    public int getOptionUnSelectedIcon() {
        return optionUnSelectedIcon;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The only mutator; the name and icons stay as constructed.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
