package com.landeto.tray.business.responsecontracts;

import w3.c_2;

/**
 * Each attribute stays null until assigned.
 */
public class ZPARedirectAttributeContract {

    @c_2("FirstName")
    public String firstName;

    @c_2("LastName")
    public String lastName;

    @c_2("Email")
    public String email;

}
