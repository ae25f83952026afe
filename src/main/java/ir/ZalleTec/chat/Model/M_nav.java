/*
 * Holds a title, an int icon value and a hint text, set in the constructor; the title alone has a
 * setter, so it can be replaced after construction.
 */
package ir.ZalleTec.chat.Model;

public class M_nav {

    String mTitle;
    int mIcon;
    String hint;

    public M_nav(String title, int icon, String hint) {
        mTitle = title;
        mIcon = icon;
        this.hint = hint;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getmIcon() {
        return mIcon;
    }

    public String getHint() {
        return hint;
    }
}
