// Stand-in for the SMS gateway of the ZalleTec chat backend: instead of sending a text message
// it prints it to the console and keeps it in an outbox that tests can read.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SmsGateway {

    public static final String SENDER = "980000000000";

    /** Every SMS "sent", oldest first, as {mobile, text}. */
    public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<>());

    void send(String mobile, String text) {
        outbox.add(new String[]{mobile, text});
        System.out.println("SMS from " + SENDER + " to " + mobile + ":\n" + text);
    }

    /** The code (second line) of the last SMS sent to this mobile, or null. */
    public String lastCode(String mobile) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--)
                if (outbox.get(i)[0].equals(mobile)) return outbox.get(i)[1].split("\n")[1];
        }
        return null;
    }
}
