/*
 * Binds a list of chat messages to a RecyclerView, choosing one of six row layouts from each
 * message's type and filling in the sender side, day header, caption, reply preview and selection
 * radio for every row. Media rows look for a downloaded copy in a fixed folder under external
 * storage. Without one, a tap starts Download_File; with one, it opens the zoom dialog, the video
 * dialog, an outside viewer through FileProvider, or the shared play_mp3 player. Long presses
 * report the row position to the host through INF_click_chat; for media rows keys.save_uri is set
 * first. Selected message ids live in the static Index_Main.items_radio list, so the context must
 * be an INF_click_chat and, for map and reply taps, a Chat_Main.
 */
package ir.ZalleTec.chat.View.Chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aghajari.emojiview.view.AXEmojiTextView;

import ir.ZalleTec.chat.Dialogs.D_Zoom_Image_Chat;
import ir.ZalleTec.chat.Dialogs.D_show_video;
import ir.ZalleTec.chat.InterFace.INF_click_chat;
import ir.ZalleTec.chat.Model.M_GetChats;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Download_File;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.Util.play_mp3;
import ir.ZalleTec.chat.View.Index.Index_Main;

import java.io.File;
import java.util.List;

/**
 * Uses the base ViewHolder type so one adapter can return six holder classes; onBindViewHolder
 * then dispatches on the holder's runtime class.
 */
public class Chat_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for toasts, intents, image loading, FileProvider lookups and the casts to
     * INF_click_chat and Chat_Main, so it must be the hosting activity rather than an application
     * context.
     */
    Context context;
    /**
     * Written only by the long-press listener in click_view, which picks the folder by message
     * type before testing existence; being a shared field, each long press overwrites the path
     * left by the previous one.
     */
    File file;

    /**
     * Public and replaced wholesale by change_list; listeners read this field when the user acts,
     * not when the row was bound, so they always see the current list.
     */
    public List<M_GetChats> items;
    /**
     * One player shared by all audio rows; its name_mp3 holds the message string of the clip it
     * last loaded, which class_mp3 compares against to tell whether a row is the one playing.
     */
    public play_mp3 play_mp3;

    public Download_File Download_File;
    public D_Zoom_Image_Chat D_Zoom_Image_Chat;
    public D_show_video D_show_video;
    /**
     * Screen size read once at construction; Layout_Sender uses an eighth of its width as the
     * bubble's side padding.
     */
    Point size = new Point(Helper.getScreenSize().x, Helper.getScreenSize().y);
    /**
     * Host callback; the constructor casts the context to it, so a host that does not implement it
     * fails with ClassCastException as soon as the adapter is built.
     */
    INF_click_chat INF_click_chat;
    public String date = "";
    public Integer date_pos = 0;
    /**
     * Selection mode flag, read only while binding; after changing it the rows must be rebound,
     * for example with notifyDataSetChanged, before radios appear or disappear.
     */
    public boolean show_radio = false;

    /**
     * Creates the zoom dialog, video dialog, downloader and player once per adapter, all with the
     * same context; the fragmentManager argument is not kept.
     */
    public Chat_Adapter(Context context, FragmentManager fragmentManager, List<M_GetChats> items) {
        this.context = context;
        this.items = items;
        this.D_Zoom_Image_Chat = new D_Zoom_Image_Chat(context);
        this.D_show_video = new D_show_video(context);
        this.Download_File = new Download_File(context);
        this.INF_click_chat = (INF_click_chat) context;
        this.play_mp3 = new play_mp3();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Maps the codes from getItemViewType to layouts: 1 text, 2 image or location, 3 audio, 4
        // video, 5 file, 7 or 8 call. Any other code reaches the exception at the end.
        if (viewType == 1) {
            //text
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_adapter_text,
                    parent, false);
            return new view_text(itemView);
        } else if (viewType == 2) {
            //image
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_adapter_image,
                    parent, false);
            return new view_image(itemView);
        } else if (viewType == 5) {
            //file
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_adapter_file,
                    parent, false);
            return new view_file(itemView);
        } else if (viewType == 3) {
            //audio
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_adapter_audio,
                    parent, false);
            return new view_mp3(itemView);
        } else if (viewType == 4) {
            //video
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_adapter_video,
                    parent, false);
            return new view_video(itemView);
        } else if (viewType == 7 | viewType == 8) {
            //call
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_adapter_call,
                    parent, false);
            return new view_call(itemView);
        } else {
            // Reached only if getItemViewType returns a code not handled above; the shown
            // getItemViewType returns only 1, 2, 3, 4, 5 or 7.
            throw new RuntimeException("there is no type that matches the type " + viewType
                    + " + make sure your using types correctly");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Locations share the image layout and both call types share the call layout; an
        // unrecognised type falls back to the text layout, so it still binds and shows the raw
        // message string.
        if (items.get(position).getType() == keys.TYPE_text) {
            return 1; //text
        } else if (items.get(position).getType() == keys.TYPE_image | items.get(position).getType() == keys.TYPE_location) {
            return 2;//image
        } else if (items.get(position).getType() == keys.TYPE_file) {
            return 5;//file
        } else if (items.get(position).getType() == keys.TYPE_audio) {
            return 3;//audio
        } else if (items.get(position).getType() == keys.TYPE_video) {
            return 4;//video
        } else if (items.get(position).getType() == keys.TYPE_call | items.get(position).getType() == keys.TYPE_call_ok) {
            return 7;//call
        } else {
            return 1; // text
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Dispatching on the holder class works because each view type above creates exactly one
        // holder class, with codes 7 and 8 both giving view_call.
        if (holder instanceof view_text) {//text
            class_txt(position, (view_text) holder);
        } else if (holder instanceof view_image) { //image
            class_image(position, (view_image) holder);
        } else if (holder instanceof view_file) {//file
            class_file(position, (view_file) holder);
        } else if (holder instanceof view_mp3) {
            // audio
            class_mp3(position, (view_mp3) holder);
        } else if (holder instanceof view_video) {
            // video
            class_video(position, (view_video) holder);
        } else if (holder instanceof view_call) {
            // call
            class_call(position, (view_call) holder);
        }
    }

    /**
     * Binds an audio row: the name and type are parsed from the message URL, then either playback
     * controls are shown when the file exists in the audio folder or a download button when it
     * does not.
     */
    private void class_mp3(int position, view_mp3 holder) {
        Layout_date(position, holder.date, holder.txt_date);
        Layout_Sender(position, holder.ll_user, holder.card, holder.img_tick, holder.name);
        holder.txt_message.setTextColor(Color.parseColor("#000000"));
        // Everything is made visible first because a recycled holder may carry the hidden state of
        // a previous row; the existence check further down then hides what does not apply.
        holder.txt_file_name.setVisibility(View.VISIBLE);
        holder.image_download.setVisibility(View.VISIBLE);
        holder.timer_total.setVisibility(View.VISIBLE);
        holder.text_timer.setVisibility(View.VISIBLE);
        holder.seek_bar.setVisibility(View.VISIBLE);
        holder.text_view.setVisibility(View.VISIBLE);

        // The message holds the file URL; removing keys.link_audio leaves the file name, for
        // example song.mp3.
        String mp3_name = items.get(position).getMessage().replace(keys.link_audio,
                "");
        if (!mp3_name.contains(".")) mp3_name += "."; // a name without a dot has an empty type
        // A caption is shown only when the description is non-null, non-empty and not the literal
        // text null, which is treated the same as a missing caption.
        if (items.get(position).getDescription() != null &&
                !items.get(position).getDescription().equals("") &&
                !items.get(position).getDescription().equals("null")) {
            holder.txt_message.setVisibility(View.VISIBLE);
            holder.txt_message.setText(items.get(position).getDescription());
        } else {
            holder.txt_message.setVisibility(View.GONE);
        }

        // Removes the extension: for song.mp3 the substring from the last dot is .mp3, and
        // deleting it leaves song; a name padded to voice. gives voice here and an empty type
        // below.
        String file_name = mp3_name.replace(mp3_name.substring(mp3_name.lastIndexOf(".")), "");
        holder.txt_file_name.setText(file_name);
        // Type line is the text after the last dot plus the size, for example mp3 followed by a
        // bar and the size value.
        holder.txt_file_type.setText(mp3_name.substring(mp3_name.lastIndexOf(".") + 1) + " | " + items.get(position).getFileSize());

        File root = Environment.getExternalStorageDirectory();
        // The local copy is named by local_file_name, the last path segment of the message URL,
        // inside ZalleTec/audio under the external storage root; the click handler and click_view
        // build the same path.
        File file = new File(root.getAbsolutePath() + "/ZalleTec/audio/" +
                local_file_name(items.get(position).getMessage()));

        if (file.exists()) {
            // Only the row whose message equals the player's name_mp3 while it is playing gets the
            // pause icon, and its timers, seek bar and button are handed to onchane so the playing
            // clip is tied to the row now showing it.
            if ((play_mp3.mediaPlayer != null) &&
                    (items.get(position).getMessage().equals(play_mp3.name_mp3)) &&
                    (play_mp3.mediaPlayer.isPlaying())) {
                holder.image_download.setImageResource(R.drawable.ic_puse);
                play_mp3.onchane(context, holder.timer_total, holder.text_timer,
                        holder.seek_bar, holder.image_download,
                        items.get(position).getMessage());
            } else {
                // Any other downloaded row shows play and resets its progress views, clearing
                // values a recycled holder may still show.
                holder.image_download.setImageResource(R.drawable.ic_play);
                holder.seek_bar.setProgress(0);
                holder.text_timer.setText("0:0");
                holder.timer_total.setText("0:0");
            }
            // Once downloaded, the type and size line gives way to the timers and seek bar.
            holder.txt_file_type.setVisibility(View.INVISIBLE);
            holder.seek_bar.setVisibility(View.VISIBLE);
            holder.text_timer.setVisibility(View.VISIBLE);
            holder.text_view.setVisibility(View.VISIBLE);
            holder.timer_total.setVisibility(View.VISIBLE);
        } else {
            // Not yet downloaded: only the download icon and the type and size line stay visible,
            // the playback views are removed from the layout.
            holder.image_download.setImageResource(R.drawable.ic_dwn_bottom);
            holder.txt_file_type.setVisibility(View.VISIBLE);
            holder.seek_bar.setVisibility(View.GONE);
            holder.text_timer.setVisibility(View.GONE);
            holder.text_view.setVisibility(View.GONE);
            holder.timer_total.setVisibility(View.GONE);
        }

        // Registers the card's tap and long-press handlers for the audio type; click_view has no
        // tap branch for audio, so a plain tap on the card does nothing.
        click_view(position, holder.card, keys.TYPE_audio);
        // A long press on the button calls the card's click listener through callOnClick, which
        // runs onClick and not onLongClick.
        holder.image_download.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.card.callOnClick();
                return true;
            }
        });
        // The path is rebuilt at tap time because a download may have finished since the row was
        // bound.
        holder.image_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File root = Environment.getExternalStorageDirectory();
                File file = new File(root.getAbsolutePath() + "/ZalleTec/audio/" +
                        local_file_name(items.get(position).getMessage()));
                if (file.exists()) {
                    Uri uri = Uri.fromFile(new File(root.getAbsolutePath() + "/ZalleTec/audio/" +
                            local_file_name(items.get(position).getMessage())));
                    // Three cases on the shared player: none exists yet, so one is created for
                    // this clip; another clip is loaded, so it is stopped and a new one created;
                    // the same clip is loaded, so this row's views are passed again and playback
                    // toggles between play and pause.
                    if (play_mp3.mediaPlayer == null) {
                        play_mp3.oncreate(context, holder.timer_total, holder.text_timer,
                                holder.seek_bar, holder.image_download, uri,
                                items.get(position).getMessage());
                    } else if (!items.get(position).getMessage().equals(play_mp3.name_mp3)) {
                        play_mp3.stop();
                        play_mp3.oncreate(context, holder.timer_total, holder.text_timer,
                                holder.seek_bar, holder.image_download, uri,
                                items.get(position).getMessage());
                    } else {
                        play_mp3.onchane(context, holder.timer_total, holder.text_timer,
                                holder.seek_bar, holder.image_download,
                                items.get(position).getMessage());
                        if (!play_mp3.mediaPlayer.isPlaying()) {
                            play_mp3.play();
                        } else {
                            play_mp3.pause();
                        }
                    }

                } else {
                    // Missing file: the download starts with the URL, the local name, the audio
                    // type and the row position.
                    Download_File.oncreate(items.get(position).getMessage(),
                            local_file_name(items.get(position).getMessage()),
                            keys.TYPE_audio, position);
                }

            }
        });
        show_Layout_reply(position, holder.Layout_reply, holder.reply_name, holder.reply_title, holder.reply_iamge);
        click_radio(holder.radio, holder.ll_click_radio, position);
    }

    /**
     * Binds a generic file row: name and extension from the URL, a file icon once the copy exists
     * in ZalleTec/file, and a button that either opens it in another app or downloads it.
     */
    private void class_file(int position, view_file holder) {
        Layout_date(position, holder.date, holder.txt_date);
        Layout_Sender(position, holder.ll_user, holder.card, holder.img_tick, holder.name);

        holder.txt_file_name.setVisibility(View.VISIBLE);
        holder.txt_file_type.setVisibility(View.VISIBLE);
        holder.image_download.setVisibility(View.VISIBLE);
        holder.txt_message.setTextColor(Color.parseColor("#000000"));

        if (items.get(position).getDescription() != null &&
                !items.get(position).getDescription().equals("") &&
                !items.get(position).getDescription().equals("null")) {
            holder.txt_message.setVisibility(View.VISIBLE);
            holder.txt_message.setText(items.get(position).getDescription());
        } else {
            holder.txt_message.setVisibility(View.GONE);
        }

        String file_name = items.get(position).getMessage().replace(keys.link_file,
                "");
        if (!file_name.contains(".")) file_name += "."; // a name without a dot has an empty type
        // Same parsing as the audio row after stripping keys.link_file, so report.pdf shows report
        // as the name and pdf as the type.
        holder.txt_file_name.setText(file_name.replace(file_name.substring(file_name.lastIndexOf(".")), ""));
        holder.txt_file_type.setText(file_name.substring(file_name.lastIndexOf(".") + 1)
                + " | " + items.get(position).getFileSize());

        File root = Environment.getExternalStorageDirectory();
        File file = new File(root.getAbsolutePath() + "/ZalleTec/file/" +
                local_file_name(items.get(position).getMessage()));
        // The icon only signals whether a local copy exists; the click handler checks again when
        // tapped.
        if (file.exists()) {
            holder.image_download.setImageResource(R.drawable.ic_file);
        } else {
            holder.image_download.setImageResource(R.drawable.ic_dwn_bottom);
        }
        click_view(position, holder.card, keys.TYPE_file);

        holder.image_download.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.card.callOnClick();
                return true;
            }
        });
        holder.image_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File root = Environment.getExternalStorageDirectory();
                File file = new File(root.getAbsolutePath() + "/ZalleTec/file/" +
                        local_file_name(items.get(position).getMessage()));
                if (file.exists()) {
                    // FileProvider turns the storage path into a content URI; the authority string
                    // must match a provider declared in the app manifest, otherwise getUriForFile
                    // throws IllegalArgumentException.
                    Uri photoUri = FileProvider.getUriForFile(context, "ir.ZalleTec.chat.fileProvider",
                            file);
                    // The MIME type comes from the provider, which derives it from the file's
                    // extension, so the chooser only offers apps that accept that type.
                    String mime = context.getContentResolver().getType(photoUri);
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(photoUri, mime);
                    // Grants the receiving app read access to this one content URI; without it the
                    // viewer could not open the file.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // When no installed app handles the type, a toast is shown instead of letting
                    // ActivityNotFoundException escape.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Helper.ShowToast(context, context.getString(R.string.no_app_open), false);
                    }
                } else {
                    Download_File.oncreate(items.get(position).getMessage(),
                            local_file_name(items.get(position).getMessage()),
                            keys.TYPE_file, position);
                }
            }
        });
        show_Layout_reply(position, holder.Layout_reply, holder.reply_name, holder.reply_title, holder.reply_iamge);
        click_radio(holder.radio, holder.ll_click_radio, position);
    }

    /**
     * Binds image and location rows, which share one layout: images load from the message URL with
     * the download button shown until a local copy exists, while locations show a fixed map
     * drawable.
     */
    private void class_image(int position, view_image holder) {
        Layout_date(position, holder.date, holder.txt_date);
        Layout_Sender(position, holder.ll_user, holder.card, holder.img_tick, holder.name);

        if (items.get(position).getDescription() != null &&
                !items.get(position).getDescription().equals("") &&
                !items.get(position).getDescription().equals("null")) {
            holder.txt_message.setVisibility(View.VISIBLE);
            holder.txt_message.setText("" + items.get(position).getDescription());

        } else {
            holder.txt_message.setVisibility(View.GONE);
        }
        // Only real images check the picture folder; locations carry coordinates rather than a
        // URL, so no file lookup is made for them.
        if (items.get(position).getType() == keys.TYPE_image) {
            File root = Environment.getExternalStorageDirectory();
            File file = new File(root.getAbsolutePath() + "/ZalleTec/picture/" +
                    local_file_name(items.get(position).getMessage()));

            // Passes 400 to image_load once the picture exists locally and 30 before that, with
            // the same URL in both cases.
            if (file.exists()) {
                holder.image_download.setVisibility(View.GONE);
                Helper.image_load(context, "" + items.get(position).getMessage(), null, null,
                        holder.image, 400);
            } else {
                holder.image_download.setVisibility(View.VISIBLE);
                Helper.image_load(context, "" + items.get(position).getMessage(), null, null,
                        holder.image, 30);
            }
            click_view(position, holder.card, keys.TYPE_image);
        } else if (items.get(position).getType() == keys.TYPE_location) {
            // Locations have nothing to download, so the button is removed and the card tap goes
            // to the map branch of click_view.
            holder.image_download.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.map);
            click_view(position, holder.card, keys.TYPE_location);
        }
        // Forced visible because the layout is shared and recycled between image and location
        // rows.
        holder.image.setVisibility(View.VISIBLE);
        // The button is hidden for locations and downloaded images, so this tap is reachable only
        // while the picture is still missing.
        holder.image_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Download_File.oncreate(items.get(position).getMessage(),
                        local_file_name(items.get(position).getMessage()),
                        keys.TYPE_image, position);
            }
        });
        show_Layout_reply(position, holder.Layout_reply, holder.reply_name, holder.reply_title, holder.reply_iamge);
        click_radio(holder.radio, holder.ll_click_radio, position);
    }

    /**
     * Text rows show the message itself, with no caption check, and their card tap opens the same
     * chat dialog as a long press.
     */
    private void class_txt(int position, view_text holder) {

        Layout_date(position, holder.date, holder.txt_date);
        Layout_Sender(position, holder.ll_user, holder.card, holder.img_tick, holder.name);
        holder.txt_message.setText("" + items.get(position).getMessage());
        holder.txt_message.setVisibility(View.VISIBLE);
        click_view(position, holder.card, keys.TYPE_text);
        show_Layout_reply(position, holder.Layout_reply, holder.reply_name, holder.reply_title, holder.reply_iamge);
        click_radio(holder.radio, holder.ll_click_radio, position);
    }

    /**
     * Shows or hides the radio from show_radio and checks it when the message id is in the shared
     * Index_Main.items_radio list, so a selection survives recycling and list swaps.
     */
    private void click_radio(RadioButton radio, ConstraintLayout ll_click_radio, int position) {
        if (show_radio) {
            radio.setVisibility(View.VISIBLE);
            ll_click_radio.setVisibility(View.VISIBLE);
        } else {
            radio.setVisibility(View.GONE);
            ll_click_radio.setVisibility(View.GONE);
        }
        radio.setChecked(Index_Main.items_radio.contains(items.get(position).getId()));

        // Toggling edits the shared list directly: unchecking removes the first entry equal to
        // this id, checking appends it; the checked state set from the list at bind time keeps
        // additions and removals matched.
        ll_click_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (radio.isChecked()) {
                    radio.setChecked(false);
                    for (int i = 0; i < Index_Main.items_radio.size(); i++) {
                        // Only the first match is removed, then the loop stops.
                        if (Index_Main.items_radio.get(i).equals(items.get(position).getId())) {
                            Index_Main.items_radio.remove(i);
                            break;
                        }
                    }
                } else {
                    radio.setChecked(true);
                    Index_Main.items_radio.add(items.get(position).getId());
                }
            }
        });
    }

    /**
     * Call rows have no sender, tick, caption, reply strip or radio; Layout_date gets null for the
     * time view, so only the day header is set.
     */
    private void class_call(int position, view_call holder) {
        Layout_date(position, holder.date, null);
        holder.txt_message.setText(items.get(position).getMessage());
        // TYPE_call shows the missed-call icon and TYPE_call_ok the answered one, both drawn to
        // the right of the text since the third drawable slot is the right edge.
        if (items.get(position).getType() == keys.TYPE_call) {
            //miscall
            holder.txt_message.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(context, R.drawable.ic_miss_call), null);
        } else {
            //ok call
            holder.txt_message.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(context, R.drawable.ic_ok_call), null);

        }
    }

    /**
     * Binds a video row: the thumbnail comes from the message URL, with a play icon once the file
     * exists in ZalleTec/video and a download icon before.
     */
    private void class_video(int position, view_video holder) {
        Layout_date(position, holder.date, holder.txt_date);
        Layout_Sender(position, holder.ll_user, holder.card, holder.img_tick, holder.name);

        if (items.get(position).getDescription() != null &&
                !items.get(position).getDescription().equals("") &&
                !items.get(position).getDescription().equals("null")) {
            holder.txt_message.setVisibility(View.VISIBLE);
            holder.txt_message.setText(items.get(position).getDescription());
        } else {
            holder.txt_message.setVisibility(View.GONE);
        }

        // Same folder and name rule as click_view's video branch, so the icon here and the dialog
        // there agree on whether the file exists.
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root.getAbsolutePath() + "/ZalleTec/video/" +
                local_file_name(items.get(position).getMessage()));

        if (file.exists()) {
            holder.image_download.setImageResource(R.drawable.ic_play);
            // When downloaded, the local file is also passed to image_load, and 400 is used
            // instead of 30.
            Helper.image_load(context, "" + items.get(position).getMessage(), file, null, holder.image,
                    400);
        } else {
            holder.image_download.setImageResource(R.drawable.ic_download);
            Helper.image_load(context, "" + items.get(position).getMessage(), null, null, holder.image,
                    30);
        }
        // Forced visible since a recycled holder may have had it changed by a previous bind.
        holder.image.setVisibility(View.VISIBLE);
        click_view(position, holder.card, keys.TYPE_video);
        // Downloads a missing video; once it exists the button forwards to the card's tap, which
        // opens the video dialog through click_view.
        holder.image_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File root = Environment.getExternalStorageDirectory();
                File file = new File(root.getAbsolutePath() + "/ZalleTec/video/" +
                        local_file_name(items.get(position).getMessage()));
                if (!file.exists()) {
                    Download_File.oncreate(items.get(position).getMessage(),
                            local_file_name(items.get(position).getMessage()),
                            keys.TYPE_video, position);
                } else {
                    holder.card.callOnClick();
                }
            }
        });
        show_Layout_reply(position, holder.Layout_reply, holder.reply_name, holder.reply_title, holder.reply_iamge);
        click_radio(holder.radio, holder.ll_click_radio, position);
    }

    @Override
    public int getItemCount() {
        // The count follows whichever list change_list last installed.
        return items.size();
    }

    /**
     * Drops the server image prefix, then keeps only the last path segment, so the prefix plus
     * a/b.mp3 gives b.mp3 and a plain name comes back unchanged. Every local path in this adapter
     * is built from this result.
     */
    private String local_file_name(String message) {
        return new File(message.replace("http://chat.server.example/images/", "")).getName();
    }

    /**
     * Installs the card's long-press and tap handlers for one message type; pos is fixed when the
     * row is bound, and the message is read again from items when the user acts.
     */
    private void click_view(Integer pos, View view, Integer type) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // For media types the long press first stores the local copy in keys.save_uri, or
                // null when not downloaded, so the host's dialog can use the file; text and
                // location leave save_uri unchanged.
                if (type != keys.TYPE_text && type != keys.TYPE_location) {
                   File root = Environment.getExternalStorageDirectory();
                    if (type == keys.TYPE_image) {
                        file = new File(root.getAbsolutePath() + "/ZalleTec/picture/" +
                                local_file_name(items.get(pos).getMessage()));
                    } else if (type == keys.TYPE_file) {
                        file = new File(root.getAbsolutePath() + "/ZalleTec/file/" +
                                local_file_name(items.get(pos).getMessage()));
                    } else if (type == keys.TYPE_audio) {
                        file = new File(root.getAbsolutePath() + "/ZalleTec/audio/" +
                                local_file_name(items.get(pos).getMessage()));
                    } else if (type == keys.TYPE_video) {
                        file = new File(root.getAbsolutePath() + "/ZalleTec/video/" +
                                local_file_name(items.get(pos).getMessage()));
                    }
                    if (file.exists()) {
                        keys.save_uri = Uri.fromFile(file);
                    } else {
                        keys.save_uri = null;
                    }
                    // Every long press, whatever the type, reports the position with the same
                    // dialog_chat tag.
                    INF_click_chat.click_item_chat(pos, "dialog_chat");
                } else {
                    INF_click_chat.click_item_chat(pos, "dialog_chat");
                }
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps differ by type: text opens the chat dialog, images the zoom dialog, videos
                // the video dialog, files an outside viewer and locations the map. Media branches
                // need a local copy, so a tap on a missing file does nothing here.
                if (type == keys.TYPE_text) {

                    INF_click_chat.click_item_chat(pos, "dialog_chat");

                } else if (type == keys.TYPE_image) {
                    File root = Environment.getExternalStorageDirectory();
                    File file = new File(root.getAbsolutePath() + "/ZalleTec/picture/" +

                            local_file_name(items.get(pos).getMessage()));
                    if (file.exists()) {
                        // The zoom dialog's image view is loaded from the local file at 1024
                        // before the dialog is opened with the file URI and name.
                        Helper.image_load(context, "" + items.get(pos).getMessage(), file, null,
                                D_Zoom_Image_Chat.image_zoom, 1024);
                        Uri uri = Uri.fromFile(new File(root.getAbsolutePath() + "/ZalleTec/picture/" +
                                local_file_name(items.get(pos).getMessage())));
                        D_Zoom_Image_Chat.oncreate(uri,
                                local_file_name(items.get(pos).getMessage()));
                    }
                } else if (type == keys.TYPE_video) {
                    File root = Environment.getExternalStorageDirectory();
                    File file = new File(root.getAbsolutePath() + "/ZalleTec/video/" +
                            local_file_name(items.get(pos).getMessage()));
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(new File(root.getAbsolutePath() + "/ZalleTec/video/" +
                                local_file_name(items.get(pos).getMessage())));
                        D_show_video.oncreate(uri,
                                local_file_name(items.get(pos).getMessage()));
                    }
                } else if (type == keys.TYPE_file) {
                    // file
                    File root = Environment.getExternalStorageDirectory();
                    File file = new File(root.getAbsolutePath() + "/ZalleTec/file/" +
                            local_file_name(items.get(pos).getMessage()));
                    if (file.exists()) {

                        // Same FileProvider and ACTION_VIEW sequence as the file row's button, so
                        // the card and the button open files the same way.
                        Uri photoUri = FileProvider.getUriForFile(context, "ir.ZalleTec.chat.fileProvider",
                                file);
                        String mime = context.getContentResolver().getType(photoUri);
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setDataAndType(photoUri, mime);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Helper.ShowToast(context, context.getString(R.string.no_app_open), false);
                        }
                    }
                } else if (type == keys.TYPE_location) {
                    //map
                    String[] list = items.get(pos).getMessage().split("\\|");
                    // Location messages hold latitude and longitude separated by a pipe; split
                    // takes a regular expression, so the pipe is escaped. For 10.5|20.25, lat is
                    // 10.5 and lon is 20.25.
                    String lat = String.valueOf(list[0]);
                    // A message without a pipe leaves only one element, so this index needs the
                    // separator to be present.
                    String lon = String.valueOf(list[1]);
                    ((Chat_Main) context).D_attach.D_map.btnConfirm.setText(R.string.go_map);
                    ((Chat_Main) context).D_attach.D_map.state_click = 2;
                    ((Chat_Main) context).D_attach.D_map.show_map_location(lat, lon);
                }
            }
        });
    }

    /**
     * Own messages go right-to-left with the sent background, a tick and left padding; others go
     * left-to-right with the received background and right padding, and show the sender name only
     * in group or channel chats.
     */
    private void Layout_Sender(Integer position, ConstraintLayout ll_user, ConstraintLayout card,
                               ImageView img_tick, TextView name) {
        if (items.get(position).isMeSender()) {
            ll_user.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            card.setBackgroundResource(R.drawable.strok_chats);
            // Two ticks need both the read flag and a one-to-one chat; in group and channel chats
            // an own message always shows a single tick.
            if (items.get(position).isRead() && keys.type_chat != keys.GroupChat && keys.type_chat != keys.ChanelChat) {
                img_tick.setImageResource(R.drawable.two_tick);
            } else {
                img_tick.setImageResource(R.drawable.one_tick);
            }
            name.setVisibility(View.GONE);
            img_tick.setVisibility(View.VISIBLE);
            // An eighth of the screen width keeps the bubble off the far side; a 1080 px wide
            // screen gives 135 px.
            ll_user.setPadding(size.x / 8, 0, 0, 0);
        } else {
            // The sender's name is needed only where several people post, so one-to-one chats hide
            // it.
            if (keys.type_chat == keys.GroupChat | keys.type_chat == keys.ChanelChat) {
                name.setText(items.get(position).getSourceName());
                name.setVisibility(View.VISIBLE);
            } else {
                name.setVisibility(View.GONE);
            }
            ll_user.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            card.setBackgroundResource(R.drawable.strok_chats_s);
            ll_user.setPadding(0, 0, size.x / 8, 0);
            img_tick.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the day header when this message's date differs from the next item's. The last item
     * has no next item, so get(position + 1) throws and the catch shows its header; likewise any
     * other exception shows it. If rows 4 and 5 fall on different days, row 4 shows its date.
     */
    private void Layout_date(Integer position, TextView date, TextView txt_date) {

        try {
            if (!Helper.SimpleDate(items.get(position).getDateTime()).equals(
                    Helper.SimpleDate(items.get(position + 1).getDateTime())
            )) {
                date.setText(Helper.change_date("" + Helper.SimpleDate(items.get(position).getDateTime())));
                date.setVisibility(View.VISIBLE);
            } else {
                date.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            date.setText(Helper.change_date("" + Helper.SimpleDate(items.get(position).getDateTime())));
            date.setVisibility(View.VISIBLE);
        }
        // Only rows with a time view get the time; call rows pass null.
        if (txt_date != null) {
            txt_date.setText("" + Helper.SimpleTime(items.get(position).getDateTime()));
        }
    }

    /**
     * Fills the quoted-message strip when the message has a parent: the parent's sender name plus
     * its text, or a label with a thumbnail for image, location and video parents.
     */
    private void show_Layout_reply(Integer pos, View view, TextView txt_name, TextView txt_title, ImageView
            image) {
        // Forced left-to-right so the strip does not inherit the right-to-left direction
        // Layout_Sender sets for own messages.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        if (items.get(pos).getParent() != null) {
            view.setVisibility(View.VISIBLE);

            txt_name.setText(items.get(pos).getParent().getSourceName());
            if (items.get(pos).getParent().getType() == keys.TYPE_text |
                    items.get(pos).getParent().getType() == keys.TYPE_audio |
                    items.get(pos).getParent().getType() == keys.TYPE_file) {

                // Text, audio and file parents show the parent message with keys.link_file
                // removed, which shortens file links to their names.
                txt_title.setText(items.get(pos).getParent().getMessage()
                        .replace(keys.link_file, ""));
                image.setVisibility(View.GONE);
            } else if (items.get(pos).getParent().getType() == keys.TYPE_image) {
                txt_title.setText("Photo");

                // Image and video parents load a preview from the parent's message URL with 200 as
                // the size argument.
                Helper.image_load(context, "" + items.get(pos).getParent().getMessage(), null, null,
                        image, 200);
                image.setVisibility(View.VISIBLE);

            } else if (items.get(pos).getParent().getType() == keys.TYPE_location) {
                txt_title.setText("Location");
                image.setImageResource(R.drawable.map);
                image.setVisibility(View.VISIBLE);
            } else if (items.get(pos).getParent().getType() == keys.TYPE_video) {
                txt_title.setText("Video");
                Helper.image_load(context, "" + items.get(pos).getParent().getMessage(), null, null,
                        image, 200);
                image.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(View.GONE);
        }
        // The tap scans items for the parent's id and scrolls the host's recycler to the first
        // match.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = -1;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getId().equals(items.get(pos).getParent().getId())) {
                        position = i;
                        break;
                    }
                }
                ((Chat_Main) context).recycler.scrollToPosition(position);
            }
        });
    }

    /**
     * Swaps in the new list reference rather than a copy and redraws every row; listeners bound
     * earlier read the new list when tapped because they read the field.
     */
    public void change_list(List<M_GetChats> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Audio row views, looked up once so binding avoids repeated findViewById; class_mp3 writes
     * all of them except ll.
     */
    public class view_mp3 extends RecyclerView.ViewHolder {
        TextView date;
        TextView txt_message;
        ConstraintLayout card;
        ConstraintLayout ll;
        TextView txt_date;
        ImageView img_tick;
        ConstraintLayout ll_user;
        TextView name;
        TextView txt_file_name;
        TextView txt_file_type;
        ImageView image_download;
        SeekBar seek_bar;
        TextView text_timer;
        TextView text_view;
        TextView timer_total;
        ConstraintLayout Layout_reply;
        ImageView reply_iamge;
        TextView reply_name;
        AXEmojiTextView reply_title;
        ConstraintLayout ll_click_radio;
        RadioButton radio;

        /**
         * Every id must exist in the audio layout; findViewById returns null for a missing one and
         * the bind methods would then fail on it.
         */
        public view_mp3(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            txt_message = itemView.findViewById(R.id.txt_message);
            card = itemView.findViewById(R.id.card);
            ll = itemView.findViewById(R.id.ll);
            txt_date = itemView.findViewById(R.id.txt_date);
            img_tick = itemView.findViewById(R.id.img_tick);
            ll_user = itemView.findViewById(R.id.ll_user);
            name = itemView.findViewById(R.id.name);
            txt_file_name = itemView.findViewById(R.id.txt_file_name);
            txt_file_type = itemView.findViewById(R.id.txt_file_type);
            image_download = itemView.findViewById(R.id.image_download);

            seek_bar = itemView.findViewById(R.id.seek_bar);
            text_timer = itemView.findViewById(R.id.text_timer);
            text_view = itemView.findViewById(R.id.text_view);
            timer_total = itemView.findViewById(R.id.timer_total);
            Layout_reply = itemView.findViewById(R.id.Layout_reply);
            reply_iamge = itemView.findViewById(R.id.reply_iamge);
            reply_name = itemView.findViewById(R.id.reply_name);
            reply_title = itemView.findViewById(R.id.reply_title);

            radio = itemView.findViewById(R.id.radio);
            ll_click_radio = itemView.findViewById(R.id.ll_click_radio);
        }

    }

    /**
     * Video row views: thumbnail, overlay button, caption, sender parts, reply strip and radio.
     */
    public class view_video extends RecyclerView.ViewHolder {
        TextView date;
        TextView txt_message;
        ConstraintLayout card;
        ConstraintLayout ll;
        TextView txt_date;
        ImageView img_tick;
        ConstraintLayout ll_user;
        TextView name;

        ImageView image;
        ImageView image_download;
        ConstraintLayout Layout_reply;
        ImageView reply_iamge;
        TextView reply_name;
        AXEmojiTextView reply_title;
        ConstraintLayout ll_click_radio;
        RadioButton radio;

        public view_video(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            txt_message = itemView.findViewById(R.id.txt_message);
            card = itemView.findViewById(R.id.card);
            ll = itemView.findViewById(R.id.ll);
            txt_date = itemView.findViewById(R.id.txt_date);
            img_tick = itemView.findViewById(R.id.img_tick);
            ll_user = itemView.findViewById(R.id.ll_user);
            name = itemView.findViewById(R.id.name);
            image = itemView.findViewById(R.id.image);
            image_download = itemView.findViewById(R.id.image_download);
            Layout_reply = itemView.findViewById(R.id.Layout_reply);
            reply_iamge = itemView.findViewById(R.id.reply_iamge);
            reply_name = itemView.findViewById(R.id.reply_name);
            reply_title = itemView.findViewById(R.id.reply_title);
            radio = itemView.findViewById(R.id.radio);
            ll_click_radio = itemView.findViewById(R.id.ll_click_radio);
        }
    }

    /**
     * Shared by image and location rows; same fields as the video holder, looked up in the image
     * layout.
     */
    public class view_image extends RecyclerView.ViewHolder {
        TextView date;
        TextView txt_message;
        ConstraintLayout card;
        ConstraintLayout ll;
        TextView txt_date;
        ImageView img_tick;
        ConstraintLayout ll_user;
        TextView name;
        ImageView image;
        ImageView image_download;
        ConstraintLayout Layout_reply;
        ImageView reply_iamge;
        TextView reply_name;
        AXEmojiTextView reply_title;
        ConstraintLayout ll_click_radio;
        RadioButton radio;

        public view_image(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            txt_message = itemView.findViewById(R.id.txt_message);
            card = itemView.findViewById(R.id.card);
            ll = itemView.findViewById(R.id.ll);
            txt_date = itemView.findViewById(R.id.txt_date);
            img_tick = itemView.findViewById(R.id.img_tick);
            ll_user = itemView.findViewById(R.id.ll_user);
            name = itemView.findViewById(R.id.name);
            image = itemView.findViewById(R.id.image);
            image_download = itemView.findViewById(R.id.image_download);
            Layout_reply = itemView.findViewById(R.id.Layout_reply);
            reply_iamge = itemView.findViewById(R.id.reply_iamge);
            reply_name = itemView.findViewById(R.id.reply_name);
            reply_title = itemView.findViewById(R.id.reply_title);
            radio = itemView.findViewById(R.id.radio);
            ll_click_radio = itemView.findViewById(R.id.ll_click_radio);
        }
    }

    /**
     * File row views, with name and type text in place of a thumbnail.
     */
    public class view_file extends RecyclerView.ViewHolder {
        TextView date;
        TextView txt_message;
        ConstraintLayout card;
        ConstraintLayout ll;
        TextView txt_date;
        ImageView img_tick;
        ConstraintLayout ll_user;
        TextView name;
        TextView txt_file_name;
        TextView txt_file_type;
        ImageView image_download;

        ConstraintLayout Layout_reply;
        ImageView reply_iamge;
        TextView reply_name;
        AXEmojiTextView reply_title;
        ConstraintLayout ll_click_radio;
        RadioButton radio;

        public view_file(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            txt_message = itemView.findViewById(R.id.txt_message);
            card = itemView.findViewById(R.id.card);
            ll = itemView.findViewById(R.id.ll);
            txt_date = itemView.findViewById(R.id.txt_date);
            img_tick = itemView.findViewById(R.id.img_tick);
            ll_user = itemView.findViewById(R.id.ll_user);
            name = itemView.findViewById(R.id.name);
            txt_file_name = itemView.findViewById(R.id.txt_file_name);
            txt_file_type = itemView.findViewById(R.id.txt_file_type);
            image_download = itemView.findViewById(R.id.image_download);
            // reply
            Layout_reply = itemView.findViewById(R.id.Layout_reply);
            reply_iamge = itemView.findViewById(R.id.reply_iamge);
            reply_name = itemView.findViewById(R.id.reply_name);
            reply_title = itemView.findViewById(R.id.reply_title);
            // radio
            radio = itemView.findViewById(R.id.radio);
            ll_click_radio = itemView.findViewById(R.id.ll_click_radio);
        }
    }

    /**
     * Text row views; txt_message is an AXEmojiTextView from the emojiview library, which renders
     * emoji in the message.
     */
    public class view_text extends RecyclerView.ViewHolder {
        AXEmojiTextView txt_message;
        ConstraintLayout card;
        ConstraintLayout ll;
        TextView txt_date;
        ImageView img_tick;
        ConstraintLayout ll_user;
        TextView date;
        TextView name;
        // reply
        ConstraintLayout Layout_reply;
        ImageView reply_iamge;
        TextView reply_name;
        AXEmojiTextView reply_title;
        ConstraintLayout ll_click_radio;
        RadioButton radio;


        public view_text(@NonNull View itemView) {
            super(itemView);
            txt_message = itemView.findViewById(R.id.txt_message);
            card = itemView.findViewById(R.id.card);
            ll = itemView.findViewById(R.id.ll);
            txt_date = itemView.findViewById(R.id.txt_date);
            img_tick = itemView.findViewById(R.id.img_tick);
            ll_user = itemView.findViewById(R.id.ll_user);
            date = itemView.findViewById(R.id.date);
            name = itemView.findViewById(R.id.name);
            Layout_reply = itemView.findViewById(R.id.Layout_reply);
            reply_iamge = itemView.findViewById(R.id.reply_iamge);
            reply_name = itemView.findViewById(R.id.reply_name);
            reply_title = itemView.findViewById(R.id.reply_title);
            radio = itemView.findViewById(R.id.radio);
            ll_click_radio = itemView.findViewById(R.id.ll_click_radio);

        }
    }

    /**
     * Call row views; class_call writes only txt_message and date.
     */
    public class view_call extends RecyclerView.ViewHolder {
        TextView txt_message;
        TextView date;
        ConstraintLayout card;
        ConstraintLayout ll;
        ConstraintLayout ll_user;

        public view_call(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            txt_message = itemView.findViewById(R.id.txt_message);
            card = itemView.findViewById(R.id.card);
            ll = itemView.findViewById(R.id.ll);
            ll_user = itemView.findViewById(R.id.ll_user);
        }
    }

}
