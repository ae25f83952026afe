/*
 * Callback contract delivering one String value, the otp parameter, to an implementer.
 */
package ir.ZalleTec.chat.InterFace;

public interface INF_SmsReceiver {

    void get_sms_receiver(String otp);
     
}
