/*
 * Lists the five navigation entries, each pairing a string resource id with a position number from
 * 0 to 4; STR returns the resource id and INT returns the position.
 */
package ir.ZalleTec.chat.Model.Enum_model;

import ir.ZalleTec.chat.R;

public enum enum_navigation {

    nav_home(R.string.home_nav,0),
    nav_profile(R.string.profile_nav,1),
    nav_phone(R.string.phone_nav,2),
    nav_info(R.string.info_nav,3),
    nav_exit(R.string.exit_nav,4);


    Integer stringValue;
    Integer intValue;



    private enum_navigation(Integer stringValue, Integer intValue) {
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
