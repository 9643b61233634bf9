/*
 * Describes one row of a tray list view: a primary TrayAction with its display value, plus an
 * optional second action with a title and value. The primary pair is fixed at construction, and
 * the second title and value can be changed later through setters.
 */
package com.landeto.tray.modelobjects;

import app.codes.TrayAction;

public class ListViewItemObject {

    /**
     * The primary action and value are final; the other fields may stay null.
     */
    private final TrayAction listViewValueEnum;
    private final String displayValue;
    private String displayTitleTwo;
    private String displayTitle;
    private String displayValueTwo;
    private TrayAction listViewValueEnumTwo;

    /**
     * Single-entry row: the title, second action, second title and second value all stay null.
     */
    public ListViewItemObject(TrayAction listViewValueEnum, String displayValue) {
        this.listViewValueEnum = listViewValueEnum;
        this.displayValue = displayValue;
    }

    /**
     * Two-entry row; displayValueTwo is not among the arguments, so it stays null until
     * setDisplayValueTwo is called.
     */
    public ListViewItemObject(TrayAction listViewValueEnum, String displayValue, String displayTitle, TrayAction listViewValueEnumTwo, String displayTitleTwo) {
        this.listViewValueEnum = listViewValueEnum;
        this.displayValue = displayValue;
        this.displayTitle = displayTitle;
        this.listViewValueEnumTwo = listViewValueEnumTwo;
        this.displayTitleTwo = displayTitleTwo;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getDisplayTitleTwo() {
        return displayTitleTwo;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getDisplayValueTwo() {
        return displayValueTwo;
    }

    public TrayAction getListViewValueEnum() {
        return listViewValueEnum;
    }

    public TrayAction getListViewValueEnumTwo() {
        return listViewValueEnumTwo;
    }

    /**
     * Lets a caller relabel the second entry after construction without touching its action.
     */
    public void setDisplayTitleTwo(String displayTitleTwo) {
        this.displayTitleTwo = displayTitleTwo;
    }

    public void setDisplayValueTwo(String displayValueTwo) {
        this.displayValueTwo = displayValueTwo;
    }
}
