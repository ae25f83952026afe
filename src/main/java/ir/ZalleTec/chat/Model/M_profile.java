/*
 * Holds a mobile number, full name, description and avatar behind getters; with no constructor or
 * setters, they stay null unless filled from outside.
 */
package ir.ZalleTec.chat.Model;

public class M_profile {

    String mobile;
    String fullName;
    String description;
    String avatar;

    public String getMobile() {
        return mobile;
    }

    public String getFullName() {
        return fullName;
    }

    public String getDescription() {
        return description;
    }

    public String getAvatar() {
        return avatar;
    }
}
