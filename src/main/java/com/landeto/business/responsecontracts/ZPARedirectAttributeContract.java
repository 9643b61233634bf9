/*
 * Holds first name, last name and email strings, each tagged with a key through the c_2
 * annotation.
 */
package com.landeto.business.responsecontracts;

import x6.c_2;

public class ZPARedirectAttributeContract {

    @c_2("FirstName")
    public String firstName;

    @c_2("LastName")
    public String lastName;

    @c_2("Email")
    public String email;

}
