/*
 * Holds the values for one list view row: a primary enum and display value, an optional title, and
 * an optional second enum and title. Three constructors fill progressively more fields, and
 * anything a constructor does not take stays null.
 */
package com.landeto.modelobjects;

import enums.ListViewValueEnum;

public class ListViewItemObject
{

    private String displayValue;

    private String displayTitle;

    private String displayTitleTwo;

    private ListViewValueEnum listViewValueEnum;

    /**
     * Set only by the five-argument constructor, together with displayTitleTwo.
     */
    private ListViewValueEnum listViewValueEnumTwo;


    /**
     * Sets only the enum and display value; both titles and the second enum stay null.
     */
    public ListViewItemObject(ListViewValueEnum listViewValueEnum, String displayValue)
    {
        this.listViewValueEnum = listViewValueEnum;
        this.displayValue = displayValue;
    }


    /**
     * Adds the first title; listViewValueEnumTwo and displayTitleTwo stay null.
     */
    public ListViewItemObject(ListViewValueEnum listViewValueEnum, String displayValue, String displayTitle)
    {
        this.listViewValueEnum = listViewValueEnum;
        this.displayValue = displayValue;
        this.displayTitle = displayTitle;
    }


    public ListViewItemObject(ListViewValueEnum listViewValueEnum, String displayValue, String displayTitle,
        ListViewValueEnum listViewValueEnumTwo, String displayTitleTwo)
    {
        this.listViewValueEnum = listViewValueEnum;
        this.displayValue = displayValue;
        this.displayTitle = displayTitle;
        this.listViewValueEnumTwo = listViewValueEnumTwo;
        this.displayTitleTwo = displayTitleTwo;
    }


    public String getDisplayTitle()
    {
        return displayTitle;
    }


    public String getDisplayTitleTwo()
    {
        return displayTitleTwo;
    }


    public String getDisplayValue()
    {
        return displayValue;
    }


    public ListViewValueEnum getListViewValueEnum()
    {
        return listViewValueEnum;
    }

}
