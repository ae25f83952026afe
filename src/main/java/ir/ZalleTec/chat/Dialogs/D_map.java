/*
 * Shows a map dialog that either sends the point the user picks as a location message in the chat,
 * or opens the shown point in an external map app. The constructor builds the dialog, finds the
 * map fragment in the given fragment manager and asks for the map asynchronously, so mGoogleMap
 * stays null until onMapReady runs. user_map asks for location permissions and then takes one of
 * three paths. It reopens a stored point, gets one GPS fix through get_concurent_locatoin, or asks
 * Play services to turn location on through show_dialog_location. The confirm button reads the
 * camera centre rather than a marker, so the point sent or opened is wherever the user has panned.
 */
package ir.ZalleTec.chat.Dialogs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import ir.ZalleTec.chat.Model.M_Send_Massage;
import ir.ZalleTec.chat.R;
import ir.ZalleTec.chat.Util.AlertDialogCustom;
import ir.ZalleTec.chat.Util.Helper;
import ir.ZalleTec.chat.Util.keys;
import ir.ZalleTec.chat.View.Chat.Chat_Main;

import java.util.List;
import java.util.Locale;

public class D_map {
    Context context;
    AlertDialogCustom dialog_map;
    FusedLocationProviderClient mFusedLocationClient;
    public TextView btnConfirm;

    String name_class;


    GoogleMap mGoogleMap;
    SupportMapFragment mapFrag;
    public TextView alert_tv_addrequst;
    /**
     * An empty string here means no point is stored yet, and user_map checks for that. Only the
     * state-1 confirm click assigns these fields. After the first send, user_map reopens at that
     * point instead of asking for a new fix.
     */
    String latitude = "";
    String longitude = "";
    EditText edt;

    /**
     * A value of 1 makes confirm send the camera centre as a chat message, and any other value
     * makes it open a geo: intent instead. The field is public, and user_map resets it to 1.
     */
    public Integer state_click = 1;

    public D_map(Context context, FragmentManager childFragmentManager) {
        this.context = context;
        dialog_map = new AlertDialogCustom(context, R.layout.dialog_map);
        btnConfirm = dialog_map.getDialogView().findViewById(R.id.btnConfirm);
        alert_tv_addrequst = dialog_map.getDialogView().findViewById(R.id.alert_tv_addrequst);
        mFusedLocationClient =
                LocationServices.getFusedLocationProviderClient(context);
        // The map fragment must already be attached to childFragmentManager under this id.
        // Otherwise mapFrag is null and oncreate throws a NullPointerException.
        mapFrag = (SupportMapFragment) childFragmentManager.findFragmentById(R.id.alertDialog_mapGoogle);
        // The cast requires context to be an Activity. The state-1 confirm click further requires
        // it to be a Chat_Main.
        name_class = ((Activity) context).getLocalClassName();

        onclicks();
        oncreate();
    }

    public void oncreate() {

        // The map arrives later through the callback. Until then mGoogleMap is null, and the
        // confirm click, show_map_location and get_concurent_locatoin all dereference it.
        mapFrag.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
            }
        });
    }


    public void user_map() {
        state_click = 1;
        btnConfirm.setText(R.string.ok_address);
        // allGranted is true only when both the fine and coarse location permissions are granted.
        // If either is refused, the user only sees the toast.
        PermissionX.init(((FragmentActivity) context))
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            // When no point is stored, the method gets a fix if the GPS provider
                            // is on. If GPS is off, it only shows the system prompt to enable
                            // location, and the map stays where it was.
                            if (latitude.equals("") || longitude.equals("")) {
                                if (((LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                    get_concurent_locatoin();
                                } else {
                                    show_dialog_location();
                                }
                            } else {
                                dialog_map.getAlertDialog().show();
                                show_map_location(latitude, longitude);
                            }

                            // The dialog is shown on every granted path. It opens even while a GPS
                            // fix or the settings prompt is still pending, with the map at its
                            // current camera position.
                            if (dialog_map.getAlertDialog().isShowing()) {
                            } else {
                                dialog_map.getAlertDialog().show();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.allow_per), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    private void onclicks() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (state_click == 1) {
                    // String concatenation gives Double's text form. For example, a centre at
                    // 35.6892, 51.389 becomes "35.6892" and "51.389".
                    latitude = mGoogleMap.getCameraPosition().target.latitude + "";
                    longitude = mGoogleMap.getCameraPosition().target.longitude + "";
                    // sends the map centre as a "latitude|longitude" message
                    ((Chat_Main)context).VM_Chats.Retrofit_SendMessage(context,new M_Send_Massage(keys.type_chat,keys.parentId,keys.destinationId, latitude + "|" + longitude,keys.TYPE_location));
                } else {
                    // Locale.ENGLISH keeps a dot as the decimal mark and ASCII digits. %f prints
                    // six decimals, so the same centre becomes "geo:35.689200,51.389000". The
                    // stored fields are not updated on this path.
                    String geoUriString = String.format(
                            Locale.ENGLISH,
                            "geo:%f,%f", mGoogleMap.getCameraPosition().target.latitude, mGoogleMap.getCameraPosition().target.longitude);

                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUriString));
                    context.startActivity(mapIntent);
                }
                // Both actions close the dialog after they run.
                dialog_map.getAlertDialog().cancel();
            }
        });
    }

    /**
     * The parameters shadow the fields, so centring here never changes the stored point. The catch
     * covers a null map, a null argument or unparsable text: it shows a format toast and closes
     * the dialog.
     */
    public void show_map_location(String latitude, String longitude) {
        try {
            mGoogleMap.clear();
            // Float.parseFloat narrows the value to about seven significant digits. For example,
            // "35.68921234" becomes roughly 35.689213.
            LatLng latlng = new LatLng(Float.parseFloat(latitude), Float.parseFloat(longitude));
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latlng)
                    .zoom(15)
                    .build();
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            if (dialog_map.getAlertDialog().isShowing()) {
            } else {
                dialog_map.getAlertDialog().show();
            }
        } catch (Exception e) {
            Helper.ShowToast(context, context.getString(R.string.no_ok_format_lat),false);
            dialog_map.getAlertDialog().cancel();
        }
    }


    public void show_dialog_location() {
        // The settings check asks whether the device can serve a high-accuracy request. This may
        // require GPS to be turned on.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> locationSettingsResponseTask = client.checkLocationSettings(builder.build());
        locationSettingsResponseTask.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult rethrows a failed check as ApiException. A successful check does
                    // nothing here.
                    task.getResult(ApiException.class);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // Only RESOLUTION_REQUIRED is handled. It starts the system dialog, and
                        // the activity receives the answer under request code keys.ACCESS_GPS.
                        // Every other status is silently ignored.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvableApiException = (ResolvableApiException) exception;
                                // The cast to Activity and the intent send can both fail. Both
                                // exceptions are swallowed, so the user then sees no prompt.
                                resolvableApiException.startResolutionForResult((Activity) context, keys.ACCESS_GPS);
                            } catch (IntentSender.SendIntentException ignored) {
                            } catch (ClassCastException ignored) {
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * The method re-checks the GPS provider itself, so calling it with GPS off does nothing. It
     * also does nothing when neither location permission is granted.
     */
    public void get_concurent_locatoin() {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Criteria criteria = new Criteria();
            // With coarse accuracy, Criteria may choose a provider other than GPS, even though
            // only GPS being enabled was checked.
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // setMyLocationEnabled needs a location permission, which is why it sits inside
                // this check. It draws the device's position on the map.
                mGoogleMap.setMyLocationEnabled(true);
                locationManager.requestSingleUpdate(criteria, new LocationListener() {
                    @Override
                    public void onLocationChanged(@NonNull Location location) {
                        // The fix only recentres the map. The latitude and longitude fields stay
                        // empty, so the next user_map call asks for a location again.
                        show_map_location(location.getLatitude() + "", location.getLongitude() + "");
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {

                    }

                    @Override
                    public void onProviderEnabled(@NonNull String provider) {
                    }

                    @Override
                    public void onProviderDisabled(@NonNull String provider) {

                    }
                }, null);
            }
        }
    }
}
