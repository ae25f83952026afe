/*
 * Holds one contact's user id, name, avatar, last-online text, admin flag and description. The
 * six-argument constructor fills every field, the empty one leaves them null, and getters read
 * them back with no setters.
 */
package ir.ZalleTec.chat.Model;

public class M_Contacts {

    Integer userId;
    String name;
    String avatar;
    String lastOnline;
    Boolean isAdmin;
    String description;

    public M_Contacts() {
    }

    public M_Contacts(Integer userId, String name, String avatar, String lastOnline, Boolean isAdmin, String description) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
        this.lastOnline = lastOnline;
        this.isAdmin = isAdmin;
        this.description = description;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLastOnline() {
        return lastOnline;
    }

    /**
     * Returns the boxed flag, so it is null for an object built by the empty constructor and
     * unboxing it then throws.
     */
    public Boolean getAdmin() {
        return isAdmin;
    }

    public String getDescription() {
        return description;
    }
}
