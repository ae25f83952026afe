package ir.ZalleTec.chat.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;

import ir.ZalleTec.chat.AppTest;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.View.Identity.Login_Index;
import ir.ZalleTec.chat.View.Index.Index_Main;
import ir.ZalleTec.chat.View.Intro.Intro_main;

public class IdentityTest extends AppTest {

    @Test
    public void introNextNextStartOpensLogin() throws Exception {
        Intro_main intro = launch(Intro_main.class);
        TextView btn = intro.findViewById(R.id.btn_change);
        assertEquals(intro.getString(R.string.next), btn.getText().toString());
        btn.performClick();
        waitFor(() -> true);
        btn.performClick();
        waitFor(() -> btn.getText().toString().equals(intro.getString(R.string.start)));
        btn.performClick();
        assertTrue(next(intro) instanceof Login_Index);
    }

    @Test
    public void introWithSavedTokenGoesToChatList() throws Exception {
        loginApp(ALI);
        Intro_main intro = launch(Intro_main.class);
        assertEquals(Index_Main.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
