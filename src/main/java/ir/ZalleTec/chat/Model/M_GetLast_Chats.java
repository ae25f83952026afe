/*
 * Holds one row of a recent-chats list: id, numeric type, time and date as separate strings, name,
 * last message text, avatar, unread count, admin flag and description. The ten-argument
 * constructor fills everything, the empty one leaves every field null, and only getters read the
 * values back.
 */
package ir.ZalleTec.chat.Model;

public class M_GetLast_Chats {

    Integer id;
    Integer type;
    String time;
    String name;
    String lastMessage;
    String avatar;
    /**
     * Boxed count, so it is null rather than zero when the object was built empty.
     */
    Integer unreadMessageNo;
    String date;
    Boolean isAdmin;
    String description;

    public M_GetLast_Chats() {
    }

    public M_GetLast_Chats(Integer id, Integer type, String time, String name, String lastMessage, String avatar, Integer unreadMessageNo, String date, Boolean isAdmin, String description) {
        this.id = id;
        this.type = type;
        this.time = time;
        this.name = name;
        this.lastMessage = lastMessage;
        this.avatar = avatar;
        this.unreadMessageNo = unreadMessageNo;
        this.date = date;
        this.isAdmin = isAdmin;
        this.description = description;
    }

    public Integer getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getUnreadMessageNo() {
        return unreadMessageNo;
    }

    public String getDate() {
        return date;
    }

    public Boolean getAdmin() {
        return isAdmin;
    }

    public String getDescription() {
        return description;
    }
}
