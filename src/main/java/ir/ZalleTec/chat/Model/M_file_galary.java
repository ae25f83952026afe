/*
 * Holds a name with separate time and date strings, all set in the constructor and read back
 * through getters with no setters.
 */
package ir.ZalleTec.chat.Model;

public class M_file_galary {

    String name;
    String time;
    String date;

    public M_file_galary(String name, String time, String date) {
        this.name = name;
        this.time = time;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }
}
