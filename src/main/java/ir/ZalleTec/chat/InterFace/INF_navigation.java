/*
 * Callback contract receiving the int position of a clicked navigation item.
 */
package ir.ZalleTec.chat.InterFace;

public interface INF_navigation {

    void click_item_navigation(int position);

}
