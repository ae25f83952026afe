/*
 * Callback for a click on a chat item, giving its position and a type string.
 */
package ir.ZalleTec.chat.InterFace;

public interface INF_click_chat {

    void click_item_chat(Integer pos, String type);

}
