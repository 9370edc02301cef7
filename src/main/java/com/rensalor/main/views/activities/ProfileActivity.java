/*
 * Shows the signed-in user's profile, with name, email, account type and photo, above a list of
 * actions: change name, change photo, change password, upgrade and log out. A ProfileViewModel
 * exposes three LiveData streams (profile fetch, picture upload or delete, logout), which
 * initializeViewModels observes. Each update toggles a progress bar, shows or clears an error, and
 * redraws the screen from the user info stored in UserInfoManager rather than from the resource
 * payload. A photo change first checks storage and camera permissions, then shows a bottom sheet,
 * then opens the camera or gallery; the result is shown locally and uploaded. The cameraFilePath
 * field carries the capture target from launch to onActivityResult and across recreation, and
 * sentToSettings links the trip to system settings with onResume.
 */
package com.rensalor.main.views.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rensalor.main.R;
import com.rensalor.main.helpers.DeviceSharedPreferenceHelper;
import com.rensalor.main.helpers.SoundsManager;
import com.rensalor.main.helpers.UserInfoManager;
import com.rensalor.main.helpers.tracking.TrackingManager;
import com.rensalor.main.models.data.APIUserInfo;
import com.rensalor.main.models.resources.Resource;
import com.rensalor.main.models.ui.ProfileItemModel;
import com.rensalor.main.viewModels.ProfileViewModel;
import com.rensalor.main.views.adapters.ProfileRecyclerAdapter;
import com.rensalor.main.views.custom_views.BaseErrorView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import okhttp3.ResponseBody;

public class ProfileActivity extends BaseActivity implements View.OnClickListener , ProfileRecyclerAdapter.ProfileRecyclerAdapterListener{

    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick; they
     * are distinct from the permission and settings codes (100 and 101).
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 200;
    private static final int GALLRY_CAPTURE_IMAGE_REQUEST_CODE = 201;

    private ImageView profile_image_view;
    private AppCompatTextView text_email;
    private AppCompatTextView text_name;
    private AppCompatTextView text_account_type_premium;
    private AppCompatTextView text_account_type_normal;
    private RecyclerView profileRV;

    private BottomSheetDialog logoutSheetDialog;
    private BottomSheetDialog mediaSheetDialog;
    private BottomSheetDialog mediaWithDeleteSheetDialog;

    private ProfileViewModel profileViewModel;
    private ProgressBar loadingProgressBar;
    private ArrayList<ProfileItemModel> profileItemModels;
    private ProfileRecyclerAdapter profileRecyclerAdapter;
    private RelativeLayout btn_back_container;
    /**
     * Set in captureImageByCamera before the camera app starts, read back in onActivityResult, and
     * saved and restored through the instance state, so the written file can still be found if the
     * screen was recreated meanwhile.
     */
    private String cameraFilePath;

    private ProgressBar profile_image_progress_loading;
    /**
     * Sub-folder of the public Pictures directory where the camera is told to write its photo.
     */
    private static final String IMAGE_DIRECTORY_NAME = "new_life_photos";
    private static final String CAMERA_FILE_PATH_STATE_KEY = "camera_file_path";

    //region permissions request/check
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    /**
     * Request code for the app-settings screen; onActivityResult acts only on the camera and
     * gallery codes, so the return from settings is handled in onResume through sentToSettings
     * instead.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Order matters: the permission code reads index 0 as storage and index 1 as camera.
     */
    private String[] permissionsRequired = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};


    /**
     * True only between sending the user to the app settings screen and the next onResume, which
     * rechecks permissions once and clears it.
     */
    private boolean sentToSettings = false;
    //endregion
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        if (savedInstanceState != null) {
            // A capture may have been started before the system recreated this screen.
            cameraFilePath = savedInstanceState.getString(CAMERA_FILE_PATH_STATE_KEY);
        }
        // Views must be looked up before the initializers below, because they attach adapters and
        // listeners to them and the observers write into them.
        profile_image_view = findViewById(R.id.profile_image_view);
        text_email = findViewById(R.id.text_email);
        text_name = findViewById(R.id.text_name);
        text_account_type_premium = findViewById(R.id.text_account_type_premium);
        text_account_type_normal = findViewById(R.id.text_account_type_normal);
        loadingProgressBar = findViewById(R.id.progress_loading);
        profile_image_progress_loading = findViewById(R.id.profile_image_progress_loading);
        errorView = findViewById(R.id.error_view);
        profileRV = findViewById(R.id.recycler_view_data_list);
        profileRV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        btn_back_container = findViewById(R.id.btn_back_container);
        // The photo spinner stays hidden until the picture stream reports LOADING.
        profile_image_progress_loading.setVisibility(View.GONE);
        btn_back_container.setOnClickListener(this);

        // Must run before fetchUserProfileData, which calls into profileViewModel; the observers
        // registered here receive the fetch's states.
        initializeViewModels();

        // The list starts hidden; fillProfileData, called from onResume and on a successful fetch,
        // shows it once stored user info exists.
        initializeRecyclerViewItems();
        initializeSheetViews();
        //show the logged-in USER profile data.
        fetchUserProfileData();

        TrackingManager.getSharedInstance(this).sendOpenUserProfileEvent();
    }


    /**
     * Fills the header from stored user info. With no user info the texts become empty, the action
     * list is hidden and the normal account label is shown. Premium here means getPremium()
     * returned any non-null value, whatever its contents.
     */
    private void fillProfileData(){
        APIUserInfo userInfo = UserInfoManager.getInstance(app).getApiUserInfo();
        boolean isPremiumUser = false;
        String email = "";
        String name = "";

        if(userInfo!=null){
            email = userInfo.getEmail();
            name = userInfo.getName();
            if (userInfo.getPremium() != null) {
                isPremiumUser = true;
            }
            profileRV.setVisibility(View.VISIBLE);
        }else{
            profileRV.setVisibility(View.GONE);
        }


        text_email.setText(email);
        text_name.setText(name);

        if(isPremiumUser){
            text_account_type_premium.setVisibility(View.VISIBLE);
            text_account_type_normal.setVisibility(View.GONE);
        }else{
            text_account_type_premium.setVisibility(View.GONE);
            text_account_type_normal.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the photo source in three steps: a non-empty local path wins, then a non-empty image
     * URL from stored user info, and otherwise the bundled default drawable. Passing null is how
     * the callers fall back to the stored state.
     */
    private void updateProfileImage(String imagePath){
        if(imagePath!=null && !imagePath.isEmpty()) {
            String imageLocalPath = "file://"+imagePath;
            // The camera always writes to the same file name, so a changing query string gives
            // each load a distinct URI. Picasso therefore does not reuse a cached bitmap of the
            // earlier photo at that path.
            String timeStamp = Long.valueOf(System.currentTimeMillis()).toString();
            // fit() waits until the view has been measured and scales to its bounds; centerCrop()
            // fills those bounds and trims the overflow.
            Picasso.get().load(imageLocalPath+"?time="+timeStamp).fit().centerCrop().into(profile_image_view);
        }else{
            APIUserInfo userInfo = UserInfoManager.getInstance(app).getApiUserInfo();

            String imageURL = null;
            if(userInfo!=null){
                imageURL = userInfo.getImage();
            }

            if(imageURL!=null && !imageURL.isEmpty()) {
                Picasso.get().load(imageURL).fit().centerCrop().into(profile_image_view);
            }else{
                profile_image_view.setImageResource(R.drawable.default_profile);
            }

        }
    }

    /**
     * Built once in onCreate, so the upgrade row reflects premium status at creation time. Rows
     * appear in add order: name, photo, password, the upgrade row only for non-premium users, then
     * logout. That gives five rows for a non-premium user and four for a premium user.
     */
    private void initializeRecyclerViewItems(){
        boolean isPremiumUser = UserInfoManager.getInstance(app).getIsUserPremium();//the upgrade item is shown to non premium users only.

        profileItemModels = new ArrayList<>();

        ProfileItemModel nameItemModel = new ProfileItemModel(this, ProfileItemModel.ProfileItemTypes.changeName);
        ProfileItemModel passwordItemModel = new ProfileItemModel(this, ProfileItemModel.ProfileItemTypes.changePassword);
        ProfileItemModel photoItemModel = new ProfileItemModel(this, ProfileItemModel.ProfileItemTypes.changeProfileImage);
        ProfileItemModel upgradeItemModel = new ProfileItemModel(this, ProfileItemModel.ProfileItemTypes.upgradeToPremium);
        ProfileItemModel logoutItemModel = new ProfileItemModel(this, ProfileItemModel.ProfileItemTypes.logout);

        profileItemModels.add(nameItemModel);
        profileItemModels.add(photoItemModel);
        profileItemModels.add(passwordItemModel);

        if(!isPremiumUser) {
            profileItemModels.add(upgradeItemModel);
        }

        profileItemModels.add(logoutItemModel);

        // The activity is both the adapter's context and its tap listener, which routes taps to
        // onProfileItemTapped.
        profileRecyclerAdapter = new ProfileRecyclerAdapter(this, profileItemModels, this);
        profileRV.setAdapter(profileRecyclerAdapter);
        profileRV.setVisibility(View.GONE);
    }

    /**
     * Inflates and wires the three bottom sheets. The two media layouts reuse the same button ids,
     * so onClick handles the camera, gallery and close buttons of both sheets with one case each.
     */
    private void initializeSheetViews(){
        View mediaSheetDialogView = getLayoutInflater().inflate(R.layout.partial_bottom_sheet_dialog_camera,null, false);
        View mediaWithDeleteSheetDialogView = getLayoutInflater().inflate(R.layout.partial_bottom_sheet_dialog_camera_with_delete,null, false);
        View logoutSheetDialogView = getLayoutInflater().inflate(R.layout.partial_bottom_sheet_dialog_logout,null, false);
        /*camera,gallery views*/
        AppCompatButton btn_camera = mediaSheetDialogView.findViewById(R.id.cameraButton);
        AppCompatButton btn_gallery = mediaSheetDialogView.findViewById(R.id.photoGalleryButton);
        AppCompatButton btn_close = mediaSheetDialogView.findViewById(R.id.closeButton);

        /*camera,gallery,delete views*/
        AppCompatButton btn_gallery_delete = mediaWithDeleteSheetDialogView.findViewById(R.id.photoGalleryButton);
        AppCompatButton btn_camera_delete = mediaWithDeleteSheetDialogView.findViewById(R.id.cameraButton);
        AppCompatButton btn_delete_delete = mediaWithDeleteSheetDialogView.findViewById(R.id.deletePhotoButton);
        AppCompatButton btn_close_delete = mediaWithDeleteSheetDialogView.findViewById(R.id.closeButton);

        /*logout view*/
        AppCompatButton btnLogoutAction = logoutSheetDialogView.findViewById(R.id.logoutActionButton);
        AppCompatButton btnLogoutClose = logoutSheetDialogView.findViewById(R.id.closeButton_logout);

        btn_gallery.setOnClickListener(this);
        btn_camera.setOnClickListener(this);
        btn_close.setOnClickListener(this);

        btn_gallery_delete.setOnClickListener(this);
        btn_camera_delete.setOnClickListener(this);
        btn_delete_delete.setOnClickListener(this);
        btn_close_delete.setOnClickListener(this);

        btnLogoutAction.setOnClickListener(this);
        btnLogoutClose.setOnClickListener(this);

        // Each sheet is built in its own try block, so a failure leaves only that field null and
        // the other sheets are still created; every place that shows or dismisses a sheet
        // null-checks it.
        try {
            logoutSheetDialog = new BottomSheetDialog(this);
            logoutSheetDialog.setContentView(logoutSheetDialogView);
            logoutSheetDialog.setCanceledOnTouchOutside(true);
            // Clears the background of the Material bottom-sheet container so that only the
            // inflated layout's own background is drawn.
            FrameLayout bottomSheet = logoutSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if(bottomSheet!=null) {
                bottomSheet.setBackground(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mediaWithDeleteSheetDialog = new BottomSheetDialog(this);
            mediaWithDeleteSheetDialog.setContentView(mediaWithDeleteSheetDialogView);
            mediaWithDeleteSheetDialog.setCanceledOnTouchOutside(true);
            FrameLayout bottomSheet = mediaWithDeleteSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if(bottomSheet!=null) {
                bottomSheet.setBackground(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mediaSheetDialog = new BottomSheetDialog(this);
            mediaSheetDialog.setContentView(mediaSheetDialogView);
            mediaSheetDialog.setCanceledOnTouchOutside(true);
            FrameLayout bottomSheet = mediaSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if(bottomSheet!=null) {
                bottomSheet.setBackground(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the capture path so that a camera result arriving after recreation can still
        // locate the file.
        outState.putString(CAMERA_FILE_PATH_STATE_KEY, cameraFilePath);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the back button and every sheet button. logoutActionButton
        // falls through into default, which only breaks, so the fall-through has no extra effect.
        switch (v.getId()){
            case R.id.btn_back_container:
                finishActivity();
                break;
            case R.id.cameraButton:
                cameraActionTapped();
                break;
            // Closing the logout sheet is also logged as a cancelled logout.
            case R.id.closeButton_logout:
                hideActionSheet();
                TrackingManager.getSharedInstance(this).sendCancelLogoutEvent();

                break;
            case R.id.closeButton:
                hideActionSheet();
                break;
            case R.id.photoGalleryButton:
                photoGalleryActionTapped();
                break;
            case R.id.deletePhotoButton:
                deletePhotoActionTapped();
                break;
            case R.id.logoutActionButton:
                logoutActionTapped();
            default:
                break;
        }
    }

    /**
     * The success event is sent as soon as the request is handed to the view model, before the
     * logout stream reports any result.
     */
    private void logoutActionTapped(){
        hideActionSheet();

        profileViewModel.performLogout();

        TrackingManager.getSharedInstance(this).sendSuccesslogoutEvent();

    }

    /**
     * Shows the default image at once, then asks the view model to delete the picture. When the
     * picture stream reaches a final state, processProfileImageActionChanged reloads the image
     * from stored user info.
     */
    private void deletePhotoActionTapped(){
        hideActionSheet();
        profile_image_view.setImageResource(R.drawable.default_profile);
        profileViewModel.performDeletePicture();

        sendUserChangePhotoEvent();
    }

    private void cameraActionTapped(){
        hideActionSheet();

        captureImageByCamera();
    }

    private void photoGalleryActionTapped(){
        hideActionSheet();
        selectImageFormGallery();
    }

    /**
     * Plays the sound every time finish() runs on this screen, including the call made by
     * finishActivity on older APIs.
     */
    @Override
    public void finish() {
        super.finish();
        SoundsManager.getInstance(this).playSound(SoundsManager.AppSounds.Sound1);
    }

    /**
     * From API 21 the activity finishes after reversing its activity transition; older APIs have
     * no such transition, so it simply finishes.
     */
    private void finishActivity(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAfterTransition();
        else
            finish();
    }

    /**
     * The photo sheet is shown only after both permissions are confirmed, directly or through a
     * later callback.
     */
    private void changeProfileButtonTapped(){
        //show custom camera,gallery,cancel options dialog.
        checkCameraAndStoragePermissions();
    }

    /**
     * Does nothing when false. Otherwise it picks the sheet from the stored image URL: a non-empty
     * URL shows the sheet with a delete button, since there is a remote photo to remove, and a
     * missing or empty URL shows the plain camera and gallery sheet.
     */
    private void proceedAfterMultiPermission(boolean hasPermission){

        if(hasPermission == true){

            APIUserInfo userInfo = UserInfoManager.getInstance(app).getApiUserInfo();
            String profileImageURL = null;
            if(userInfo!=null){
                profileImageURL = userInfo.getImage();
            }

            //update the sheet view.
            if(profileImageURL!=null && !profileImageURL.isEmpty()) {
                if(mediaWithDeleteSheetDialog !=null) {
                    mediaWithDeleteSheetDialog.show();
                }
            } else {
                if(mediaSheetDialog !=null) {
                    mediaSheetDialog.show();
                }
            }
        }

    }

    /**
     * Dismisses whichever sheets are currently showing; the null checks cover any sheet whose
     * construction failed.
     */
    private void hideActionSheet(){
        if(logoutSheetDialog!=null && logoutSheetDialog.isShowing())
            logoutSheetDialog.dismiss();

        if(mediaSheetDialog !=null && mediaSheetDialog.isShowing())
            mediaSheetDialog.dismiss();

        if(mediaWithDeleteSheetDialog !=null && mediaWithDeleteSheetDialog.isShowing())
            mediaWithDeleteSheetDialog.dismiss();
    }

    /**
     * Handles four cases. If both permissions are granted, the sheet opens at once. If the system
     * says a rationale is due, an explanation dialog offers the request. If the stored flag for
     * camera is already set without a rationale, a dialog points to app settings. Otherwise the
     * permissions are requested directly. Trace: on the first tap there is no rationale and no
     * flag, so it requests and then sets the flag; after one denial the rationale dialog appears;
     * after "don't ask again" there is no rationale but the flag is set, so the settings dialog
     * appears.
     */
    private void checkCameraAndStoragePermissions(){

        boolean allPermissionsAllowed = false;
        // Missing either permission is enough to enter the request paths.
        if ( ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,permissionsRequired[1]) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1])){
                //showing description here.
                String dialogMessage = getResources().getString(R.string.camera)+" \n"+getResources().getString(R.string.camera_permission_dialog_desc)+"\n\n"+
                                        getResources().getString(R.string.storage)+"\n"+getResources().getString(R.string.storage_permission_dialog_desc);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.multiple_permissions_dialog_title);
                builder.setMessage(dialogMessage);
                builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The outcome arrives in onRequestPermissionsResult under
                        // PERMISSION_CALLBACK_CONSTANT.
                        ActivityCompat.requestPermissions(ProfileActivity.this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
                    }
                });
                builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        //permission denied
                        Toast.makeText(ProfileActivity.this, R.string.storage_camera_permission_denied_msg, Toast.LENGTH_LONG).show();
                    }
                });
                builder.show();
            }
            else {
                // Reached only when no rationale is due. A flag saved by an earlier request means
                // the system will no longer show its own prompt, so the only route left is the
                // settings screen.
                if (getPermissionStatus(permissionsRequired[1])){
                    //permission denied previously, show setting to grant
                    //showing description here.
                    String dialogMessage = getResources().getString(R.string.camera)+" \n"+getResources().getString(R.string.camera_permission_dialog_desc)+"\n\n"+
                                            getResources().getString(R.string.storage)+"\n"+getResources().getString(R.string.storage_permission_dialog_desc)+"\n\n"+
                                            getResources().getString(R.string.multiple_permissions_settings_dialog_desc);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.multiple_permissions_dialog_title);
                    builder.setMessage(dialogMessage);
                    builder.setPositiveButton(R.string.app_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Set before leaving so that onResume knows to recheck the permissions
                            // when the user comes back.
                            sentToSettings = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI with this app's package name opens this app's own
                            // details page in system settings.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);

                        }
                    });
                    builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Toast.makeText(ProfileActivity.this, R.string.storage_camera_permission_denied_msg, Toast.LENGTH_LONG).show();

                        }
                    });
                    builder.show();
                }
                else
                {
                    //just request the permission
                    ActivityCompat.requestPermissions(this, permissionsRequired, PERMISSION_CALLBACK_CONSTANT);


                }
            }

            // Recorded after every non-granted path, and only under the camera permission's key,
            // which is the key the settings branch reads.
            savePermissionStatus(permissionsRequired[1], true);
        }else {
            allPermissionsAllowed = true;
        }

        // True only in the already-granted branch; the other branches continue in
        // onRequestPermissionsResult, in a dialog button, or in onResume.
        if(allPermissionsAllowed == true){
            proceedAfterMultiPermission(allPermissionsAllowed);
        }
    }

    //region preferences
    private void savePermissionStatus(String permission, boolean permissionStatus){
        // Kept in device preferences, so the flag outlives this screen and later launches of the
        // app.
        DeviceSharedPreferenceHelper.getInstance(app).savePermissionStatus(permission, permissionStatus);
    }

    private boolean getPermissionStatus(String permission){
        return DeviceSharedPreferenceHelper.getInstance(app).getPermissionStatus(permission);
    }
    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // allow ends true only if every entry is granted. Example: [GRANTED, DENIED] sets true at
        // index 0, then false with a break at index 1. An empty array, as after an interrupted
        // request, never enters the loop and leads to the denied toast.
        if (requestCode == PERMISSION_CALLBACK_CONSTANT){
            boolean allow = false;
            //check if all permissions granted
            for(int i =0;i<grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                {
                    allow = true;
                }
                else {
                    allow = false;
                    break;
                }
            }
            if (allow){
                proceedAfterMultiPermission(true);
            } else {
                Toast.makeText(this, R.string.storage_camera_permission_denied_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs once per return from settings. The sheet opens only if both permissions are now
        // granted, and the flag is cleared either way so later resumes do not repeat the check.
        if (sentToSettings) {
            boolean cameraPermissionAllowed = ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED;
            boolean storagePermissionAllowed = ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED;
            boolean allowed = cameraPermissionAllowed && storagePermissionAllowed;

            if (allowed){
                proceedAfterMultiPermission(allowed);
            }
            sentToSettings = false;
        }

        // Runs on every resume, so changes made to the stored user info while another screen was
        // open appear when the user comes back.
        fillProfileData();
    }

    @Override
    public void onProfileItemTapped(ProfileItemModel itemModel){
        // Maps each row type to its action. The logout case falls through into default, which only
        // breaks.
        switch (itemModel.getItemType()){
            case changeName:
                changeNameItemTapped();
                break;
            case changePassword:
                changePasswordItemTapped();
                break;
            case changeProfileImage:
                changeProfileButtonTapped();
                break;
            case upgradeToPremium:
                upgradeToPremiumItemTapped();
                break;
            case logout:
                logoutItemTapped();
            default:
                break;
        }
    }

    private void sendUserChangePhotoEvent(){
        TrackingManager.getSharedInstance(this).sendUserChangePhotoEvent();
    }

    /**
     * Opens the system picker over external images; the result comes back under the gallery code.
     * The tracking event fires when the picker opens, whether or not a photo is chosen.
     */
    public void selectImageFormGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GALLRY_CAPTURE_IMAGE_REQUEST_CODE);

        sendUserChangePhotoEvent();
    }

    /**
     * Every capture targets the same PROFILE_IMG.jpg, overwriting the previous one, which is why
     * updateProfileImage adds a timestamp query.
     */
    public void captureImageByCamera() {
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);

        if (!mediaStorageDir.exists()) {
            // Creates the folder and any missing parents the first time a capture is made.
            mediaStorageDir.mkdirs();
        }

        cameraFilePath = mediaStorageDir.getPath() + File.separator + "PROFILE_IMG" + ".jpg";

        File file = new File(cameraFilePath);
        // FileProvider needs a provider registered under the authority "<package>.provider" whose
        // paths include this folder; otherwise getUriForFile throws IllegalArgumentException.
        Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        // With EXTRA_OUTPUT the camera writes the full image to that file, so the result handler
        // reads the file path instead of the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

        sendUserChangePhotoEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing; the current image and the stored data stay
        // as they are.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
                // The new photo is shown from disk at once, then uploaded. When the upload
                // finishes, processProfileImageActionChanged redraws from stored user info.
                updateProfileImage(cameraFilePath);
                startUploadingImage(cameraFilePath);

            }else if(requestCode == GALLRY_CAPTURE_IMAGE_REQUEST_CODE) {
                if (data != null && data.getData() != null) {
                    Uri selectedImageUri = data.getData();
                    // The DATA column holds a filesystem path, which both updateProfileImage and
                    // the upload expect in place of a content URI.
                    String[] projection = { MediaStore.MediaColumns.DATA };
                    Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
                    if (cursor != null) {
                        boolean hasRow = cursor.moveToFirst();

                        // A provider without the path column, or with no row, gives no picture.
                        int columnIndex = cursor.getColumnIndex(projection[0]);
                        // Example: if the provider lacks the column, getColumnIndex returns -1; if
                        // there is no row, moveToFirst returns false. Either case gives null, and
                        // the pick is ignored.
                        String picturePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        // The cursor is closed before the path is used, so it is not held during
                        // the image load or the upload.
                        cursor.close();
                        if (picturePath != null) {
                            updateProfileImage(picturePath);
                            startUploadingImage(picturePath);
                        }
                    }
                }
            }
        }
    }

    private void logoutItemTapped(){
        if(logoutSheetDialog!=null)
            logoutSheetDialog.show();
    }

    /**
     * Tells the premium screen to simply dismiss when it finishes, and slides it up from the
     * bottom while this screen holds in place.
     */
    private void upgradeToPremiumItemTapped(){
        Intent premiumActivityIntent = new Intent(this, PremiumActivity.class);
        premiumActivityIntent.putExtra(PremiumActivity.Premium_ACTIVITY_NEXT_ACTION_INTENT_KEY, PremiumActivity.NextAction.dismiss);
        startActivity(premiumActivityIntent);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
    }

    private void changePasswordItemTapped(){
        // Both change screens log their event first, then open with a right-to-left slide.
        TrackingManager.getSharedInstance(this).sendUserChangePasswordEvent();

        Intent changePasswordActivityIntent = new Intent(this, ChangePasswordActivity.class);
        startActivity(changePasswordActivityIntent);

        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void changeNameItemTapped(){
        TrackingManager.getSharedInstance(this).sendUserChangeNameEvent();

        Intent changeNameActivityIntent = new Intent(this, ChangeNameActivity.class);
        startActivity(changeNameActivityIntent);
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    private void startUploadingImage(String imagePath){
        // Progress and results of the upload arrive through the picture stream observed in
        // initializeViewModels.
        profileViewModel.performUploadPicture(imagePath);
    }

    private void fetchUserProfileData(){
        // Progress and results arrive through the profile stream and are handled by
        // processUserProfileDataChanged.
        profileViewModel.fetchUserInfo(true);
    }

    private void initializeViewModels(){
        //USER profile data
        profileViewModel = ViewModelProviders.of(this).get(ProfileViewModel.class);
        LiveData<Resource<APIUserInfo>> profileResponseData = profileViewModel.getProfileDataObservable();
        profileResponseData.observe(this, new Observer<Resource<APIUserInfo>>() {
            @Override
            public void onChanged(Resource<APIUserInfo> apiUserInfoResource) {
                processUserProfileDataChanged(apiUserInfoResource);
            }
        });

        //UPLOAD image data
        LiveData<Resource<ResponseBody>> uploadPictureResponseData = profileViewModel.getPictureDataObservable();
        uploadPictureResponseData.observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> responseBodyResource) {
                processProfileImageActionChanged(responseBodyResource);
            }
        });

        //logout data
        LiveData<Resource<ResponseBody>> logoutResponseData = profileViewModel.getLogoutDataObservable();
        logoutResponseData.observe(this, new Observer<Resource<ResponseBody>>() {
            @Override
            public void onChanged(Resource<ResponseBody> responseBodyResource) {
                processLogoutDataChanged(responseBodyResource);
            }
        });
    }

    /**
     * LOADING shows the main spinner. Any other status hides it, and an ERROR also shows the
     * message. A successful logout only hides the spinner here.
     */
    private void processLogoutDataChanged(Resource<ResponseBody> responseBodyResource){
        //hide any previous error.
        hideErrorView(true);

        if (responseBodyResource != null) {
            if (responseBodyResource.status == Resource.Status.LOADING) {
                //show loading action here.
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            else {
                //hide loading action here.
                hideProgressBar();

                if (responseBodyResource.status == Resource.Status.ERROR) {
                    //show error view.
                    showErrorMessage(responseBodyResource.message, true);
                }
            }
        }
    }

    /**
     * Serves both upload and delete, because both report through the picture stream. LOADING shows
     * the small spinner over the photo. Any final state hides it and redraws from stored user
     * info, which replaces the locally shown file with the stored URL or the default drawable.
     */
    private void processProfileImageActionChanged(Resource<ResponseBody> responseBodyResource){
        //hide any previous error.
        hideErrorView(true);

        if (responseBodyResource != null) {
            if (responseBodyResource.status == Resource.Status.LOADING) {
                //show loading action here.
                profile_image_progress_loading.setVisibility(View.VISIBLE);


            }
            else {
                //hide loading action here.
                profile_image_progress_loading.setVisibility(View.GONE);
                updateProfileImage(null);//reload the image from the stored user info

                if (responseBodyResource.status == Resource.Status.ERROR) {
                    //show error view.
                    showErrorMessage(responseBodyResource.message, true);
                }
            }
        }
    }

    private void hideProgressBar(){
        loadingProgressBar.setVisibility(View.GONE);
    }

    /**
     * LOADING shows the main spinner. SUCCESS redraws the header and photo, ERROR shows the
     * message, and any other status only hides the spinner. A null resource changes nothing after
     * the error view is cleared.
     */
    private void processUserProfileDataChanged(Resource<APIUserInfo> apiUserInfoResource){
        //hide any previous error.
        hideErrorView(true);

        if (apiUserInfoResource != null) {
            if (apiUserInfoResource.status == Resource.Status.LOADING) {
                //show loading action here.
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            else {
                //hide loading action here.
                hideProgressBar();

                if (apiUserInfoResource.status == Resource.Status.SUCCESS) {
                    //reload USER profile data.
                    reloadData();
                }
                else if (apiUserInfoResource.status == Resource.Status.ERROR) {
                    //show error view.
                    showErrorMessage(apiUserInfoResource.message, true);
                }
            }
        }
    }

    /**
     * Redraws the texts and then the photo; null makes updateProfileImage use the stored image URL
     * or the default drawable.
     */
    private void reloadData(){
        fillProfileData();
        updateProfileImage(null);
    }
}
