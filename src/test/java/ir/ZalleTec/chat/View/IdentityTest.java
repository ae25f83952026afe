/*
 * Covers the path from the intro pages through phone login to SMS code verification, using the
 * codes the stub server records. The intro test steps through the pages with one button whose
 * label changes. The login test checks the empty-number toast and that a real number makes the
 * server issue a code. Verification is tested twice: by typing the digits one per box, and by
 * sending a hand-built SMS broadcast whose PDU the app parses. Both paths end in
 * assertStoredAndChatListStarted, which checks the stored user id, the Bearer token and the next
 * activity.
 */
package ir.ZalleTec.chat.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import ir.ZalleTec.chat.AppTest;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Identity.Login_Index;
import ir.ZalleTec.chat.View.Identity.Verfication;
import ir.ZalleTec.chat.View.Index.Index_Main;
import ir.ZalleTec.chat.View.Intro.Intro_main;

public class IdentityTest extends AppTest {

    @Test
    public void introNextNextStartOpensLogin() throws Exception {
        Intro_main intro = launch(Intro_main.class);
        TextView btn = intro.findViewById(R.id.btn_change);
        assertEquals(intro.getString(R.string.next), btn.getText().toString());
        btn.performClick();
        // The always-true condition only lets the main looper run, so the page change settles
        // before the second click.
        waitFor(() -> true);
        btn.performClick();
        // After two pages the label switches to the start text, and the third click leaves the
        // intro.
        waitFor(() -> btn.getText().toString().equals(intro.getString(R.string.start)));
        btn.performClick();
        assertTrue(next(intro) instanceof Login_Index);
    }

    @Test
    public void introWithSavedTokenGoesToChatList() throws Exception {
        // With a token already saved, Intro_main moves on to the chat list without any click.
        loginApp(ALI);
        Intro_main intro = launch(Intro_main.class);
        assertEquals(Index_Main.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginSendsSmsCodeAndOpensVerification() throws Exception {
        Login_Index login = launch(Login_Index.class);
        TextView btn = login.findViewById(R.id.btn_login);
        btn.performClick();
        // With no number typed the app shows a toast, and the screen stays open.
        assertEquals(login.getString(R.string.not_phone), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.number_phone)).setText(SARA);
        btn.performClick();
        waitFor(login::isFinishing);
        // A code recorded for that number shows that the login request reached the server.
        assertNotNull(server.lastCode(SARA));
        assertTrue(next(login) instanceof Verfication);
    }

    @Test
    public void typedCodeStoresTokenAndOpensChatList() throws Exception {
        Verfication ver = verfication(SARA);
        TextView btn = ver.findViewById(R.id.btn_ver);
        btn.performClick();
        assertEquals(ver.getString(R.string.no_input), ShadowToast.getTextOfLatestToast());

        String code = server.lastCode(SARA);
        // A wrong code is built from the real one: five nines, or five zeros if the real code
        // starts with 9. Its first digit therefore always differs; for example "91234" gives
        // "00000".
        type(ver, code.charAt(0) == '9' ? "00000" : "99999");
        btn.performClick();
        // The server's error text is toasted as it comes.
        waitFor(() -> "The code is not correct".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ver.isFinishing());
        // A failed attempt must not leave a token behind.
        assertEquals("", Prefs.getString("Prefs_token", ""));

        type(ver, code);
        btn.performClick();
        waitFor(ver::isFinishing);
        assertStoredAndChatListStarted(ver);
    }

    @Test
    public void smsFromGatewayFillsCodeAndSubmits() throws Exception {
        Verfication ver = verfication(REZA);
        String code = server.lastCode(REZA);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(keys.SMS_NUMBER, "ZalleTec\n" + code)});
        // Robolectric sends as the app: give it the permission the phone's SMS service holds
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BROADCAST_SMS);
        // The broadcast carries the PDU under "pdus", the extra the platform uses for incoming
        // SMS.
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        waitFor(ver::isFinishing);
        ViewGroup ll = ver.findViewById(R.id.ll_code);
        // The fifth box holds the code's fifth digit, showing that the SMS filled the boxes and
        // did not only submit.
        assertEquals(String.valueOf(code.charAt(4)), ((EditText) ll.getChildAt(4)).getText().toString());
        assertStoredAndChatListStarted(ver);
    }

    /** Verfication as Login_Index leaves it: the number saved and a code sent to it. */
    private static Verfication verfication(String mobile) throws Exception {
        // Same key that Login_Index writes the number under.
        Prefs.putString("number_phone", mobile);
        // A real login call makes the server generate the code that lastCode later returns.
        api().Login(mobile).execute();
        return launch(Verfication.class);
    }

    private static void type(Activity ver, String code) {
        ViewGroup ll = ver.findViewById(R.id.ll_code);
        // One character goes into each EditText child of ll_code, in order; a shorter code leaves
        // the later boxes as they were.
        for (int i = 0; i < code.length(); i++) ((EditText) ll.getChildAt(i)).setText(code.substring(i, i + 1));
    }

    private void assertStoredAndChatListStarted(Activity ver) {
        String mobile = Prefs.getString("number_phone", "");
        // The stored id must match the server's id for the saved number; the default of 0 makes a
        // missing id fail.
        assertEquals((int) server.userId(mobile), Prefs.getInt("Prefs_userId_me", 0));
        assertTrue(Prefs.getString("Prefs_token", "").startsWith("Bearer "));
        assertEquals(Index_Main.class.getName(), shadowOf(ver).getNextStartedActivity().getComponent().getClassName());
    }

    /** A GSM SMS-DELIVER PDU (7-bit text) as the radio hands it over. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);                                  // no SMSC
        b.write(4);                                  // SMS-DELIVER
        // The address length counts digits, not bytes.
        b.write(from.length());
        b.write(0x81);                               // national number: no "+"
        // Semi-octets: two digits go in each byte, the first in the low nibble, and an odd last
        // digit is paired with 15 as filler. For example "0912" gives 0x90 then 0x21.
        for (int i = 0; i < from.length(); i += 2)
            b.write((from.charAt(i) - '0') | (i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15) << 4);
        b.writeBytes(new byte[]{0, 0, 0x62, 0x21, 0x01, 0x21, 0, 0, 0});   // PID, DCS 7-bit, time 26-12-10 12:00
        // The user-data length is the number of septets, one for each character.
        b.write(text.length());
        int acc = 0, bits = 0;
        // 7-bit packing: each character's 7 bits are OR'ed above the bits still pending, and every
        // full byte is written lowest first. The first character leaves 7 pending bits and writes
        // nothing; the second makes 14, writes one byte and leaves 6.
        for (char c : text.toCharArray()) {          // letters, digits and \n are the same in the GSM alphabet
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) b.write(acc & 0xFF);
        }
        // Any remaining partial byte goes out with its high bits zero.
        if (bits > 0) b.write(acc);
        return b.toByteArray();
    }
}
