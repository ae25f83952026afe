/*
 * Generic response wrapper holding a success flag, a message and a payload of type T, all read
 * through getters with no setters.
 */
package ir.ZalleTec.chat.Model;

public class api_model<T> {

    boolean isSuccess;
    String message;
    T data;

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
