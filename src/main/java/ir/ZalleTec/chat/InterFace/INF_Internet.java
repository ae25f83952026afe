/*
 * Callback contract telling a listener whether the connection is present.
 */
package ir.ZalleTec.chat.InterFace;

public interface INF_Internet {

    void onChange_Internet(boolean connected);
}
