/*
 * A mutable set of registration answers shared through AppSession. The first step fills name,
 * gender, mobile, email and date of birth; the second step fills the address fields. Only dob has
 * a getter. The tests read the other fields by reflection on their names, so renaming a field
 * breaks them.
 */
package com.zalmelio.maashakti.data;

/**
 * What the registration steps collect.
 */
public class UserProfile {

    private String firstName;
    private String lastName;
    private String gender;
    private String mobileNo;
    private String email;
    /**
     * RegistrationTest expects dashes here, as two-digit year, month and day, unlike the
     * day/month/year text shown in the field.
     */
    private String dob;
    private String houseNo;
    private String streetName;
    private String landmark;
    private String area;
    /**
     * RegistrationTest expects this to come from the last word of the area text. It stays
     * unchanged when the area is a single word.
     */
    private String pincode;
    private String city;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
