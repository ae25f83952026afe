/*
 * Enumerates profile fields, pairing each with a string resource id (STR) and a fixed integer
 * index (INT).
 */
package ir.ZalleTec.chat.Model.Enum_model;

import ir.ZalleTec.chat.R;

public enum enum_profile {

    /**
     * Indexes run 0 to 3 in declaration order, matching ordinal().
     */
    phone(R.string.phone_profile,0),
    full_name(R.string.name_profile,1),
    email(R.string.email_profile,2),
    status(R.string.status,3);


    Integer stringValue;
    Integer intValue;



    private enum_profile(Integer stringValue, Integer intValue) {
        this.stringValue = stringValue;
        this.intValue = intValue;
    }

    public Integer STR() {
        return stringValue;
    }

    public Integer INT() {
        return intValue;
    }



}
