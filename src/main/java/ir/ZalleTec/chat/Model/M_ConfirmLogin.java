/*
 * Holds a token string and an Integer user id, exposed only through getters.
 */
package ir.ZalleTec.chat.Model;

public class M_ConfirmLogin {

    String token;
    Integer userId;

    public String getToken() {
        return token;
    }

    public Integer getUserId() {
        return userId;
    }
}
