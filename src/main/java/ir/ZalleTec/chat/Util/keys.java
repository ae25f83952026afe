/*
 * Gathers constants and shared static state for the app: preference key names, numeric request
 * codes, chat-kind and message-type codes, server address prefixes, storage folder fragments, hub
 * method names and key strings. Fields marked final are fixed at compile time. The others are
 * plain public statics, so any class may reassign them and every later reader sees the new value.
 * record_voice, for one, joins file_save and file_record_voice onto the external storage root and
 * passes audio as its request code.
 */
package ir.ZalleTec.chat.Util;

import android.net.Uri;

public class keys {

    // Prefs keys
    public static final String Prefs_token = "Prefs_token";
    public static final String Prefs_userId_me = "Prefs_userId_me";
    public static String Prefs_my_avatar = "Prefs_my_avatar";
    public static String Prefs_my_fullName = "Prefs_my_fullName";
    public static String Prefs_my_mobile = "Prefs_my_mobile";
    public static String Prefs_my_description = "Prefs_my_description";
    public static String Prefs_my_email = "Prefs_my_email";
    public static String Prefs_PhoneState = "Prefs_PhoneState";


    public static final String number_phone = "number_phone";
    // request codes
    public final static int camera = 1025;
    /**
     * These request codes differ from one another and from the 180 that play_mp3 passes to
     * startActivityForResult, so a callback can tell which request it is answering.
     */
    public final static int galary = 1024;
    public final static int FILES_ACCESS = 120;
    public final static int audio = 1028;
    public final static int file = 1027;
    public final static int download = 1026;

    /**
     * Chat kinds are numbered 1 private, 2 group and 3 channel, and are declared highest first.
     */
    public static final int ChanelChat = 3;
    public static final int GroupChat = 2;
    public static final int PrivateChat = 1;
    // chat message types
    public static final int TYPE_text = 1;
    /**
     * Message type codes run from 1 to 8 with no gaps or repeats.
     */
    public static final int TYPE_image = 2;
    public static final int TYPE_audio = 3;
    public static final int TYPE_video = 4;
    public static final int TYPE_file = 5;
    public static final int TYPE_location = 6;
    public static final int TYPE_call = 7;
    public static final int TYPE_call_ok = 8;

    public static final int ACCESS_GPS = 600;

    // links
    public static String baseUrl = "https://chat.example/api/";
    public static String url_hub = "https://chat.example/chathub";
    /**
     * Every media link prefix here names the same images/ folder and ends in a slash, so a
     * relative name can be appended as is. Unlike the image and video prefixes, link_audio and
     * link_file are not final and can be reassigned.
     */
    public static final String link_download_image = "https://chat.example/images/";
    public static String link_audio = "https://chat.example/images/";
    public static final String link_video = "https://chat.example/images/";
    public static String link_file = "https://chat.example/images/";
    public static String link_update_app = "https://chat.example/App/";

    /**
     * file_save starts and ends with a slash, and each subfolder name ends with one; record_voice
     * appends file_save and then file_record_voice to the external storage root.
     */
    public static final String file_save = "/ZalleTec/";
    public static final String file_pic = "picture/";
    public static final String file_aduio = "audio/";
    public static final String file_video = "video/";
    public static final String file_file = "file/";
    public static final String file_record_voice = "record_voice/";


    public static Uri save_uri;
    public static Uri save_uri_shareing;

    public static final String SMS_NUMBER = "980000000000";


    // SignalR
    public static String getConnectionStatus_R = "getConnectionStatus";
    public static String enterChat_R = "enterChat";
    public static String getNewMessage_R = "getNewMessage";
    public static String exitChat_R = "exitChat";
    public static String updateOnlineState_R = "updateOnlineState";
    public static String isOnline_R = "isOnline";
    public static String DeleteMessage_R = "deleteMessage";
    public static String updateCurrentId_R = "updateCurrentId";
    public static String homeChange_R = "homeChange";
    public static String getMembers_R = "getMembers";
    public static String call_voice = "تماس صوتی";
    public static String call_video = "تماس تصویری";

    /**
     * destinationId starts at -1, while parentId and type_chat start as null Integers, so unboxing
     * either to int before it is set throws NullPointerException.
     */
    public static Integer destinationId = -1;
    public static int pos_navigation;
    public static String image_select_chat = "";

    public static Integer parentId = null;
    public static Integer type_chat = null;

    public static String name_select_chat = "";
    public static Boolean isAdmin_chat = true;
    public static Boolean notif = false;


    public static String put_state_call = "put_state_call";
    public static String put_type_call = "put_type_call";
    public static String put_name_call = "put_name_call";
    public static String put_disId_call = "put_disId_call";
    public static String put_pic_call = "put_pic_call";
    public static String put_call_ok = "put_call_ok";

}
