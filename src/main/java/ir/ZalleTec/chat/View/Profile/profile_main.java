/*
 * Shows and edits the signed-in user's profile under the shared top bar: saved Prefs values fill
 * both avatar images and four rows in profile_adapter, and the avatar can be replaced through
 * ImagePicker. A picked image becomes a multipart Avatar part in onActivityResult and waits in
 * imagePart until the update button sends it, with the status row's text, through VM_Contacts,
 * which answers on this class's INF_get_UpdateUserInfo callbacks. The load indicator is shown
 * before the request and hidden by either callback.
 */
package ir.ZalleTec.chat.View.Profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pixplicity.easyprefs.library.Prefs;

import ir.ZalleTec.chat.Model.Enum_model.enum_profile;
import ir.ZalleTec.chat.Model.M_nav;
import ir.ZalleTec.chat.Model.api_model;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.Util.top_bar;
import ir.ZalleTec.chat.View.Index.Index_Main;
import ir.ZalleTec.chat.ViewModel.VM_Contacts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class profile_main extends top_bar implements VM_Contacts.INF_get_UpdateUserInfo {
    Integer user_id_me;
    VM_Contacts VM_Contacts;
    List<M_nav> mNavItems = new ArrayList<>();
    profile_adapter profile_adapter;
    RecyclerView recycler_profile;
    RoundedImageView image_center, image_logo;
    TextView btn_no, btn_yes;
    /**
     * Stays null until an image is picked with RESULT_OK, so an update without a new picture sends
     * a null part.
     */
    MultipartBody.Part imagePart = null;
    View load_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_main);
        casting();
        Operetion();
        onclicks();
    }

    private void onclicks() {
        image_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePicker.with(profile_main.this)
                        .cropSquare()                    //Crop square image, its same as crop(1f, 1f)
                        .compress(1024)            //Final image size will be less than 1 MB(Optional)
                        .maxResultSize(1024, 1024)    //Final image resolution will be less than 1024 x 1024(Optional)
                        .start();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_btn.setVisibility(View.VISIBLE);
                // The status text is read from the row at enum_profile.status.INT(), so the order
                // of rows added in Operetion must keep that index pointing at the status row.
                VM_Contacts.Retrofit_UpdateUserInfo(profile_main.this, mNavItems.get(enum_profile.status.INT()).getmTitle(), imagePart);
            }
        });
    }

    private void Operetion() {
        btn_search.setVisibility(View.INVISIBLE);
        user_id_me = Prefs.getInt("Prefs_userId_me", 0);
        Helper.image_load(this, Prefs.getString(keys.Prefs_my_avatar, ""), null, null, image_center, 1024);
        Helper.image_load(this, Prefs.getString(keys.Prefs_my_avatar, ""), null, null, image_logo, 1024);
        // Rows are added in the order phone, full name, email, status; each takes its value from
        // Prefs, with an empty string when nothing is saved.
        mNavItems.add(new M_nav(Prefs.getString(keys.Prefs_my_mobile, ""), R.drawable.ic_phonefff, getString(enum_profile.phone.STR())));
        mNavItems.add(new M_nav(Prefs.getString(keys.Prefs_my_fullName, ""), R.drawable.ic_login_ttt, getString(enum_profile.full_name.STR())));
        mNavItems.add(new M_nav(Prefs.getString(keys.Prefs_my_email, ""), R.drawable.ic_email, getString(enum_profile.email.STR())));
        mNavItems.add(new M_nav(Prefs.getString(keys.Prefs_my_description, ""), R.drawable.ic_edit_team, getString(enum_profile.status.STR())));
        profile_adapter = new profile_adapter(this, mNavItems);
        recycler_profile.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        recycler_profile.setAdapter(profile_adapter);

    }

    private void casting() {
        top_bar_menu(this);
        Helper.Create_Toast(this);
        VM_Contacts = new ViewModelProvider(this).get(VM_Contacts.class);
        recycler_profile = findViewById(R.id.recycler_profile);
        image_center = findViewById(R.id.image_center);
        image_logo = findViewById(R.id.image_logo);
        btn_no = findViewById(R.id.btn_no);
        btn_yes = findViewById(R.id.btn_yes);
        load_btn = findViewById(R.id.load_btn);
        btn_yes.setText(getString(R.string.update));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replaces the previews and imagePart; a cancelled pick leaves any earlier
        // selection in place, and RESULT_ERROR just shows the picker's error text.
        if (resultCode == Activity.RESULT_OK) {
            //Image Uri will not be null for RESULT_OK
            Uri uri = data.getData();
            image_logo.setImageURI(uri);
            image_center.setImageURI(uri);
            // The Uri path is opened as a local file, and the part is sent under the form field
            // Avatar as image/jpeg with the file name passed through Helper.en_number.
            File file = new File(uri.getPath());//create path from uri
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file);
            imagePart = MultipartBody.Part.createFormData("Avatar", Helper.en_number(file.getName()), requestFile);


        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        change_item_munu(1);
        keys.notif = true;
        // Exceptions from the hub send are discarded, so the connection cannot make the screen's
        // start fail.
        try {
            Index_Main.hubConnection.send(keys.updateOnlineState_R, true);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        keys.notif = false;
    }


    @Override
    public void onSuccess_INF_UpdateUserInfo(Response<api_model<Object>> data) {
        // The screen closes only when Helper.cheak_code accepts the response; otherwise it stays
        // open, and in both cases the load indicator is hidden afterwards.
        if (Helper.cheak_code(data, this)) {
            Helper.ShowToast(this, "با موفقیت انجام شد", false);
            Helper.closeKeyboard2(this);
            finish();
        }
        load_btn.setVisibility(View.GONE);
    }

    @Override
    public void onError_INF_get_UpdateUserInfo(String error) {
        load_btn.setVisibility(View.GONE);
        // Without a network connection a fixed no-internet message is shown in place of the error
        // text passed from VM_Contacts.
        if (!Helper.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.state_internet), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "" + error, Toast.LENGTH_SHORT).show();
        }

    }
}
