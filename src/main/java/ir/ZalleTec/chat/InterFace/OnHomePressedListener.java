/*
 * Listener contract with separate callbacks for a short and a long home press.
 */
package ir.ZalleTec.chat.InterFace;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
