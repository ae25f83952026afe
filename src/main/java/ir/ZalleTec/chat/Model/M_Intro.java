/*
 * Holds a title, an int icon value and a hint text, set once in the constructor and read back
 * through getters with no setters.
 */
package ir.ZalleTec.chat.Model;

public class M_Intro {

    String mTitle;
    int mIcon;
    String hint;

    public M_Intro(String title, int icon, String hint) {
        mTitle = title;
        mIcon = icon;
        this.hint = hint;
    }

    public String getmTitle() {
        return mTitle;
    }

    public int getmIcon() {
        return mIcon;
    }

    public String getHint() {
        return hint;
    }
}
