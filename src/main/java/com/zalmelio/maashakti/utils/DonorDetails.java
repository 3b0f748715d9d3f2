/*
 * Declares a public preferences-name string and private donor fields with preset default values.
 */
package com.zalmelio.maashakti.utils;

public class DonorDetails {

    public static String PREFS_NAME = "user_details";

    private String name = "Alex";
    private String phone = "0000000000";
    private String quantity = "1";
    private String email = "donor@mail.example";
    private String productInfoPrefix = "Donation by ";
    private boolean remember = false;

}
