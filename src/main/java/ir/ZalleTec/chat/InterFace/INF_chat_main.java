/*
 * Parameterless callback contract that implementers run when chat_main_change is invoked.
 */
package ir.ZalleTec.chat.InterFace;

public interface INF_chat_main {

    void chat_main_change();
     
}
