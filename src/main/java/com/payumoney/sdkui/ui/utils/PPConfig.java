/*
 * Holds one process-wide set of payment UI options: three flags that switch off the wallet,
 * saved-card and net-banking choices, plus a first name, a last name and an address object.
 * Callers get the shared instance from getInstance, change it through the disable methods and
 * setUserDetails, and read it through the getters, so every caller sees the same values.
 */
package com.payumoney.sdkui.ui.utils;

import android.support.annotation.Keep;
import com.payumoney.core.entity.c.a_2;

@Keep
public class PPConfig {
    /**
     * Stays null until the first getInstance call creates it.
     */
    private static PPConfig ppConfigInstance;
    private String firstName;
    private String lastName;
    /**
     * All three flags start false, so every option stays enabled until a disable call passes true.
     */
    private boolean disableWallet = false;
    private boolean disableSavedCards = false;
    private boolean disableNetBanking = false;
    private a_2 address;

    private PPConfig() {

    }

    public static PPConfig getInstance() {
        if (ppConfigInstance == null) {
            //multi-threaded environment
            synchronized (PPConfig.class) {
                // This second check, inside the lock, stops two threads that both passed the first
                // check from each creating an instance.
                if (ppConfigInstance == null) {
                    ppConfigInstance = new PPConfig();
                }
            }
        }
        return ppConfigInstance;
    }

    private void resetUserDetails(){
        firstName = null;
        lastName = null;
        address = null;
    }

    public void disableNetBanking(boolean val) {
        this.disableNetBanking = val;
    }

    public void disableSavedCards(boolean val) {
        this.disableSavedCards = val;
    }

    public void disableWallet(boolean val) {
        this.disableWallet = val;
    }

    public a_2 getAddress() {
        return address;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isDisableNetBanking() {
        return disableNetBanking;
    }

    public boolean isDisableSavedCards() {
        return disableSavedCards;
    }

    public boolean isDisableWallet() {
        return disableWallet;
    }

    public void setUserDetails(String firstName, String lastName, a_2 address) {
        // All three user fields are replaced together, and a null argument leaves its field null.
        resetUserDetails();
        this.firstName = firstName;
        this.lastName = lastName;
        this.address = address;
    }
}
