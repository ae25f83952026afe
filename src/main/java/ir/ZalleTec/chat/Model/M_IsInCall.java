/*
 * Holds a type, title, avatar and destination id behind getters; no constructor sets them, so they
 * stay null unless same-package code or reflection fills them.
 */
package ir.ZalleTec.chat.Model;

public class M_IsInCall {

    Integer type;
    String title;
    String avatar;
    Integer destinationId;

    public Integer getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public Integer getDestinationId() {
        return destinationId;
    }
}
