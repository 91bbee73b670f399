/*
 * Manages five clinic picture slots: it fetches the clinic's current images from the server, shows
 * their thumbnails, opens a full-size view, and deletes or adds pictures. A slot button goes to
 * one of image1 to image5, which sets the static Count and then either sends a delete request or
 * opens a picker through selectImage1 and the permission helpers. Camera and gallery results pass
 * through a crop step to onActivityResult, which fills the slot and calls uploadAttachment. Server
 * replies return through sendData keyed by a flag string, and view tags "y"/"n" record which slots
 * hold an image.
 */
package com.talsato.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsato.R;
import com.talsato.activity.ClinicUpdateNew;
import com.talsato.database.DBHelper;
import com.talsato.global.Global_Variable_Methods;
import com.talsato.httpconnection.GetResponseFromAPI;
import com.talsato.utility.CropingOption;
import com.talsato.view.Base64;
import com.talsato.view.ExpandableHeightGridView;
import com.talsato.view.ImagePicker;
import com.talsato.view.OnDataSendToActivity;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback for three roles: sendData receives server responses, onClick handles the
 * five slot buttons and the close button of the full-size view, and onImageLoaded/onError serve
 * Global_Variable_Methods.LoadImageTask.
 */
public class ClinicPicturesFragment extends Fragment implements OnDataSendToActivity, View.OnClickListener, Global_Variable_Methods.LoadImageTask.Listener {
    public static ExpandableHeightGridView gridview;
    private FrameLayout fl_full_image;
    private DBHelper myDb;
    /**
     * Static, so every instance shares one value; only readBundle sets it, and it is sent as
     * cli_id in the fetch, upload and delete requests.
     */
    public static String clinic_id;
    public String optionfortime;
    /**
     * Each imgN shows a thumbnail, and its tag "y" marks a slot that holds an image ("n" after a
     * delete); each dimgN is that slot's button, whose background switches between close1 for
     * delete and plus_4444 for add.
     */
    ImageView img1, img2, img3, img4, img5, dimg1, dimg2, dimg3, dimg4, dimg5;
    Uri selectedImage;
    /**
     * The image the crop step will read: the camera's clinic1.jpg file URI or the gallery's
     * content URI; the crop chooser's cancel handler deletes it and sets it to null.
     */
    private Uri mImageCaptureUri;
    /**
     * Request code for the crop activity; when onActivityResult sees it with RESULT_OK, it reads
     * the cropped picture from outPutFile.
     */
    final int PIC_CROP = 143;
    String parentdoc;
    File image;
    /**
     * Base64 text of the last picked picture encoded as PNG; onActivityResult fills it just before
     * uploadAttachment sends it.
     */
    String str_image = "";
    private String imageName = null;
    String s = null, flag1 = "true";
    private static String root = null;
    private static String imageFolderPath = null;
    private static Uri fileUri = null;
    public static String URL1 = null;
    TextView uploadpics;
    private static final String PREFERENCES = "com.google.android.gcm";
    private SharedPreferences PrefsU_Id;
    String Subdoc;
    String S1;
    /**
     * Slot number 1 to 5 currently being edited. imageN sets it before a delete or a picker,
     * onActivityResult uses it to choose which view gets the new bitmap, and uploadAttachment puts
     * it in the image name and the count field. Because it is static, the value survives the
     * camera and crop activity round trips.
     */
    static int Count;
    LinearLayout attachment_img, clinicpics, deleteclinicpics,ll_clinic_images;
    int i = 0;
    String count, ba1;
    public static final String Image = "Image";
    private String image_type = "", bl = "", org_bl = "", pref = "", org_pref = "";
    /**
     * Set in bindViews to clinic.jpg at the external storage root; CropingIMG passes it as the
     * crop output, and the PIC_CROP result decodes it.
     */
    private File outPutFile = null;
    private boolean hasimage = false;
    /**
     * Each slot has a thumbnail URL and a full-size URL, both set by sendData for the "attachment"
     * flag; the full URL stays null until the first successful fetch, so tapping a thumbnail
     * before then does nothing.
     */
    String clinicpictures1, clinicpictures1_full;
    String clinicpictures2, clinicpictures2_full;
    String clinicpictures3, clinicpictures3_full;
    String clinicpictures4, clinicpictures4_full;
    String clinicpictures5, clinicpictures5_full;
    private static final int PICK_IMAGE_ID = 234;
    private ImageView iv_clinicimage, iv_close_full_image;
    /**
     * Request code for the camera capture; its result goes on to CropingIMG.
     */
    private static final int CAMERA_IMAGE_REQUEST = 1;

    /**
     * Builds a new fragment rather than configuring the receiver; the bundle becomes its
     * arguments, which onCreateView later reads through readBundle.
     */
    public ClinicPicturesFragment newInstance(Bundle data) {
        ClinicPicturesFragment cpf = new ClinicPicturesFragment();
        cpf.setArguments(data);

        return cpf;

    }


    /**
     * Each call, visible or not, sets the host screen's shared title text to "Pictures"; only when
     * the page becomes visible does it ask the server for the current images, so the slots refresh
     * on every return to this page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ClinicUpdateNew.textView.setText("Pictures");
        if (isVisibleToUser) {
            // Uses the static clinic_id, so the request carries whatever value the last readBundle
            // stored.
            callGetClinicImagesMethod();

        }

    }

    /**
     * Leaves clinic_id unchanged when the bundle is null or has no "clinic_id" key, so an earlier
     * value stays in use.
     */
    public void readBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("clinic_id")) {
                clinic_id = bundle.getString("clinic_id");

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_clinic__next, container, false);
        // Arguments are read again on every view creation, before the views are wired.
        readBundle(getArguments());
        bindViews(v);
        return v;
    }

    /**
     * Finds the slot views, the full-size overlay and the thumbnail container, attaches the click
     * handlers, reads the user id for error logging and opens the database helper. The whole
     * method runs in a single try block, so an exception part way through leaves the later
     * listeners unset and is logged through inserterror.
     */
    public void bindViews(View view) {
        try {
            // Fixed file name, so each crop overwrites the previous cropped picture.
            outPutFile = new File(Environment.getExternalStorageDirectory(), "clinic.jpg");

            iv_clinicimage = (ImageView) view.findViewById(R.id.iv_clinicimage);
            fl_full_image = (FrameLayout) view.findViewById(R.id.fl_full_image);
            ll_clinic_images = (LinearLayout) view.findViewById(R.id.ll_clinic_images);
            iv_close_full_image = (ImageView) view.findViewById(R.id.iv_close_full_image);
            iv_close_full_image.setOnClickListener(this);
            deleteclinicpics = (LinearLayout) view.findViewById(R.id.deleteclinicpics);
            clinicpics = (LinearLayout) view.findViewById(R.id.clinicpics);
            dimg1 = (ImageView) view.findViewById(R.id.clinicbtn1);
            dimg2 = (ImageView) view.findViewById(R.id.clinicbtn2);
            dimg3 = (ImageView) view.findViewById(R.id.clinicbtn3);
            dimg4 = (ImageView) view.findViewById(R.id.clinicbtn4);
            dimg5 = (ImageView) view.findViewById(R.id.clinicbtn5);
            img1 = (ImageView) view.findViewById(R.id.clinicpic1);
            img2 = (ImageView) view.findViewById(R.id.clinicpic2);
            img3 = (ImageView) view.findViewById(R.id.clinicpic3);
            img4 = (ImageView) view.findViewById(R.id.clinicpic4);
            img5 = (ImageView) view.findViewById(R.id.clinicpic5);
            dimg1.setOnClickListener(this);
            dimg2.setOnClickListener(this);
            dimg3.setOnClickListener(this);
            dimg4.setOnClickListener(this);
            dimg5.setOnClickListener(this);
            // S1 is the stored "U_Id" from "MyPrefs", or "" if absent; it is passed to every
            // inserterror call as the user the error belongs to.
            PrefsU_Id = getActivity().getSharedPreferences("MyPrefs", 0);
            S1 = PrefsU_Id.getString("U_Id", "");
            myDb = new DBHelper(getActivity());

            // Each thumbnail tap records its slot in i, returns silently if that slot's full URL
            // has not been fetched, and otherwise hides the thumbnail container, shows the overlay
            // and downloads the full image into iv_clinicimage on a background task.
            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    i = 1;
                    if (clinicpictures1_full == null) {
                        return;
                    }
                    fl_full_image.setVisibility(View.VISIBLE);
                    ll_clinic_images.setVisibility(View.GONE);
                    new Set_Clinic_Image(clinicpictures1_full.trim(), iv_clinicimage).execute();
                }
            });
            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    i = 2;
                    if (clinicpictures2_full == null) {
                        return;
                    }
                    fl_full_image.setVisibility(View.VISIBLE);
                    ll_clinic_images.setVisibility(View.GONE);
                    new Set_Clinic_Image(clinicpictures2_full.trim(), iv_clinicimage).execute();
                }
            });
            img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    i = 3;
                    if (clinicpictures3_full == null) {
                        return;
                    }
                    fl_full_image.setVisibility(View.VISIBLE);
                    ll_clinic_images.setVisibility(View.GONE);
                    new Set_Clinic_Image(clinicpictures3_full.trim(), iv_clinicimage).execute();
                }
            });
            img4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    i = 4;
                    if (clinicpictures4_full == null) {
                        return;
                    }
                    fl_full_image.setVisibility(View.VISIBLE);
                    ll_clinic_images.setVisibility(View.GONE);
                    new Set_Clinic_Image(clinicpictures4_full.trim(), iv_clinicimage).execute();
                }
            });
            img5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    i = 5;
                    if (clinicpictures5_full == null) {
                        return;
                    }
                    fl_full_image.setVisibility(View.VISIBLE);
                    ll_clinic_images.setVisibility(View.GONE);
                    new Set_Clinic_Image(clinicpictures5_full.trim(), iv_clinicimage).execute();
                }
            });
        } catch (Exception e) {
            // Errors are logged under the label "Clinic_Preference" with the method name, using S1
            // as the user.
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "bindViews()", "None");
        }
    }

    /**
     * Dispatches by view identity: the five slot buttons go to image1 to image5 with the clicked
     * view, and the close button reverses the overlay swap done by the thumbnail listeners.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == dimg1) {

                image1(view);
            } else if (view == dimg2) {

                image2(view);
            } else if (view == dimg3) {

                image3(view);
            } else if (view == dimg4) {

                image4(view);
            } else if (view == dimg5) {

                image5(view);
            } else if (view == iv_close_full_image) {
                // Hides the full-size overlay and shows the thumbnail container again; the last
                // downloaded bitmap remains in iv_clinicimage.
                fl_full_image.setVisibility(View.GONE);
                ll_clinic_images.setVisibility(View.VISIBLE);


            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "onClick()", "None");
        }
    }

    /**
     * 1 means the pending action is a gallery pick and 0 a camera capture; it is set in the picker
     * dialog before the permission prompt and read again in onRequestPermissionsResult, when the
     * prompt has closed.
     */
    private int fromGallery = 0;

    /**
     * On API 23 and above, launches the pending gallery pick or camera capture if its permissions
     * are already granted, or requests only the missing ones. Storage uses request code 123 and
     * camera with storage uses 1212, and onRequestPermissionsResult resumes the launch after the
     * prompt. Below API 23 it does nothing, but its callers launch directly in that case.
     */
    private void checkForPermissionMarshmallow() {

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (fromGallery == 1) {
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            // Gallery pick returns to onActivityResult with request code 2, which
                            // hands the content URI to the crop step.
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, 2);
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "checkForPermissionMarshmallow()", "None");
                        }

                    } else {
                        // Collects only the permissions not yet granted; for example, with read
                        // granted and write missing, the array holds just WRITE_EXTERNAL_STORAGE.
                        ArrayList<String> permissions = new ArrayList<String>();
                        if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        // Copies the list into an array of the same size for requestPermissions,
                        // keeping the same order.
                        String[] permission = new String[permissions.size()];
                        int i = 0;
                        for (String str : permissions) {
                            permission[i] = str;
                            i++;
                        }

                        requestPermissions(permission, 123);
                    }
                } else {
                    // Camera capture needs CAMERA plus both storage permissions, since the photo
                    // is written to a file on external storage.
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            // Creates the saved_images folder under Your_Folder on external
                            // storage and sets the image and imageName fields.
                            root = Environment.getExternalStorageDirectory().toString()
                                    + "/Your_Folder";
                            imageFolderPath = root + "/saved_images";
                            File newdir = new File(imageFolderPath);
                            newdir.mkdirs();
                            imageName = "clinic.png";
                            image = new File(imageFolderPath, imageName);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes its full-size photo to clinic1.jpg at the storage
                            // root, and that file URI becomes the crop input in onActivityResult.
                            File file = new File(Environment.getExternalStorageDirectory(), "clinic1.jpg");
                            mImageCaptureUri = Uri.fromFile(file);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
                        } catch (Exception e) {
                            Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "checkForPermissionMarshmallow()", "None");
                        }

                    } else {
                        ArrayList<String> permissions = new ArrayList<String>();

                        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.CAMERA);
                        }
                        if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        String[] permission = new String[permissions.size()];
                        int i = 0;
                        for (String str : permissions) {
                            permission[i] = str;
                            i++;
                        }

                        // Code 1212 is the camera case that onRequestPermissionsResult labels
                        // "camera" in its settings prompt.
                        requestPermissions(permission, 1212);
                    }
                }

            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "checkForPermissionMarshmallow()", "None");
        }
    }

    /**
     * If any permission was denied, it shows a dialog that sends the user to this app's system
     * settings page. Otherwise it resumes the launch that was waiting on the prompt, except for
     * code 345, which launches nothing. Request codes map to the words shown in the dialog: 1212
     * camera, 123 storage, 345 camera/storage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean permissionDenied = false;
        try {
            // An empty result array, which can happen when the request is interrupted, leaves
            // permissionDenied false, so codes 123 and 1212 go on to launch the gallery or camera.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionDenied = true;
                        break;
                    }
                }
            }

            String permissionType = "";
            if (requestCode == 1212) {
                permissionType = "camera";
            } else if (requestCode == 123) {
                permissionType = "storage";
            } else if (requestCode == 345) {
                permissionType = "camera/storage";
            }
            if (permissionDenied) {


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage("Please enable " + permissionType + " permission from settings");

                builder.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {

                                // Sets a shared flag that other code can read when the user comes
                                // back from settings; request code 111 matches no branch in
                                // onActivityResult.
                                Global_Variable_Methods.fromAppSettingPage = true;
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 111);

                            }
                        });
                builder.show();
            } else if (requestCode == 345) {

            } else {
                // Codes 123 and 1212 repeat the launch from checkForPermissionMarshmallow, chosen
                // by fromGallery as it was set before the prompt.
                if (fromGallery == 1) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "checkForPermissionMarshmallow()", "None");
                    }
                } else {
                    try {
                        root = Environment.getExternalStorageDirectory().toString()
                                + "/Your_Folder";
                        imageFolderPath = root + "/saved_images";
                        File newdir = new File(imageFolderPath);
                        newdir.mkdirs();
                        imageName = "clinic.png";
                        image = new File(imageFolderPath, imageName);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Environment.getExternalStorageDirectory(), "clinic1.jpg");
                        mImageCaptureUri = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                        startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "checkForPermissionMarshmallow()", "None");
                    }
                }
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "ClinicPicturesFragment", "onRequestPermissionsResult()", "None");
        }
    }

    /**
     * Opens a picture source for the slot in Count. On API 24 and above it uses the ImagePicker
     * chooser, or asks for camera and storage permissions first. On API 23 and below it shows a
     * Take Photo / Choose from Gallery / Cancel dialog. On API 23 exactly, the dialog branches go
     * through checkForPermissionMarshmallow.
     */
    private void selectImage1(View id) {
        try {
            // Greater than 23 means API 24 and up; API 23 takes the dialog branch below.
            if (Build.VERSION.SDK_INT > 23) {


                if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // The chooser result comes back with request code 12345, which
                        // onActivityResult handles without a crop step.
                        Intent chooseImageIntent = ImagePicker.getPickImageIntent(getActivity());
                        startActivityForResult(chooseImageIntent, 12345);
                    } catch (Exception e) {
                        Global_Variable_Methods.inserterror(getActivity(), S1, e, "Profile", "checkForPermissionMarshmallow()", "None");
                    }

                } else {
                    ArrayList<String> permissions = new ArrayList<String>();
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.CAMERA);
                    }
                    if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    String[] permission = new String[permissions.size()];
                    int i = 0;
                    for (String str : permissions) {
                        permission[i] = str;
                        i++;
                    }

                    // Request code 345, which is granted without any follow-up launch, so the slot
                    // button has to be pressed again.
                    requestPermissions(permission, 345);
                }

            } else {
                final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
                String tag = (String) id.getTag();

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle("Add Photo!");
                builder.setItems(options, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        try {

                            if (options[item].equals("Take Photo")) {
                                // fromGallery must be set before checkForPermissionMarshmallow,
                                // because both that method and the permission callback branch on
                                // it.
                                fromGallery = 0;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    checkForPermissionMarshmallow();
                                } else {
                                    // Below API 23 no runtime check is needed, so the same camera
                                    // capture to clinic1.jpg is started directly.
                                    root = Environment.getExternalStorageDirectory().toString()
                                            + "/Your_Folder";
                                    imageFolderPath = root + "/saved_images";
                                    File newdir = new File(imageFolderPath);
                                    newdir.mkdirs();
                                    imageName = "clinic.png";
                                    image = new File(imageFolderPath, imageName);
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    File file = new File(Environment.getExternalStorageDirectory(), "clinic1.jpg");
                                    mImageCaptureUri = Uri.fromFile(file);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                                    startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
                                }

                            } else if (options[item].equals("Choose from Gallery")) {
                                fromGallery = 1;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    checkForPermissionMarshmallow();
                                } else {
                                    // Below API 23 the gallery pick starts directly with request
                                    // code 2, without the URI grant flags used on newer versions.
                                    Intent i = new Intent(
                                            Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(i, 2);
                                }

                            } else if (options[item].equals("Cancel")) {

                                dialog.dismiss();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
                builder.show();
            }

        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_More_Info", "selectImage()", "None");
        }
    }

    /**
     * Three paths. The ImagePicker result (12345) is encoded and uploaded at once. Camera (1) and
     * gallery (2) results go through CropingIMG. The crop result (PIC_CROP) is decoded from
     * outPutFile, encoded and uploaded. Apart from 12345, only RESULT_OK results are handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {

            // Code 12345 is checked before resultCode, so a cancelled chooser still reaches
            // ImagePicker; if no bitmap comes back, it returns with no change.
            if (requestCode == 12345) {
                Bitmap photo;
                // When the result carries extras, the bitmap comes from the "data" extra;
                // otherwise ImagePicker builds it from the result.
                if (data == null || data.getExtras() == null) {
                    photo = ImagePicker.getImageBitmapFromResult(getActivity(),
                            resultCode, data);
                } else
                    photo = (Bitmap) data.getExtras().get("data");
                if (photo == null) {
                    return;
                }

                // The picture is encoded as PNG (the quality value has no effect for PNG), and the
                // bytes are Base64-encoded into str_image for uploadAttachment.
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, bao);
                byte[] ba = bao.toByteArray();
                str_image = Base64.encodeBytes(ba);
                hasimage = true;
                // Only the view matching Count gets the bitmap, the "y" tag and the delete icon; a
                // Count outside 1 to 5 updates no view but still uploads.
                if (Count == 1) {
                    img1.setImageBitmap(photo);
                    img1.setTag("y");
                    dimg1.setBackgroundResource(R.drawable.close1);

                }
                if (Count == 2) {
                    img2.setImageBitmap(photo);
                    img2.setTag("y");
                    dimg2.setBackgroundResource(R.drawable.close1);

                }
                if (Count == 3) {
                    img3.setImageBitmap(photo);
                    img3.setTag("y");
                    dimg3.setBackgroundResource(R.drawable.close1);

                }
                if (Count == 4) {
                    img4.setImageBitmap(photo);
                    img4.setTag("y");
                    dimg4.setBackgroundResource(R.drawable.close1);

                }
                if (Count == 5) {
                    img5.setImageBitmap(photo);
                    img5.setTag("y");
                    dimg5.setBackgroundResource(R.drawable.close1);

                }
                uploadAttachment();


            } else if (resultCode == Activity.RESULT_OK) {
                if (requestCode == CAMERA_IMAGE_REQUEST) {
                    // The camera wrote to the file behind mImageCaptureUri, set before the capture
                    // started, so the crop reads that file.
                    CropingIMG();
                } else if (requestCode == 2) {
                    // Replaces the capture URI with the picked image's URI; null data throws here
                    // and is logged by the outer catch.
                    mImageCaptureUri = data.getData();
                    CropingIMG();
                } else if (requestCode == PIC_CROP) {
                    try {

                        // If the crop app wrote nothing to outPutFile, a toast is shown and
                        // nothing is uploaded.
                        if (outPutFile.exists()) {
                            // Decodes at a reduced size (see decodeFile); a null result makes
                            // compress throw, and the inner catch only prints it.
                            Bitmap photo = decodeFile(outPutFile);
                            ByteArrayOutputStream bao = new ByteArrayOutputStream();
                            photo.compress(Bitmap.CompressFormat.PNG, 100, bao);
                            byte[] ba = bao.toByteArray();
                            str_image = Base64.encodeBytes(ba);
                            hasimage = true;
                            if (Count == 1) {
                                img1.setImageBitmap(photo);
                                img1.setTag("y");
                                dimg1.setBackgroundResource(R.drawable.close1);


                            }
                            if (Count == 2) {
                                img2.setImageBitmap(photo);
                                img2.setTag("y");
                                dimg2.setBackgroundResource(R.drawable.close1);

                            }
                            if (Count == 3) {
                                img3.setImageBitmap(photo);
                                img3.setTag("y");
                                dimg3.setBackgroundResource(R.drawable.close1);

                            }
                            if (Count == 4) {
                                img4.setImageBitmap(photo);
                                img4.setTag("y");
                                dimg4.setBackgroundResource(R.drawable.close1);

                            }
                            if (Count == 5) {
                                img5.setImageBitmap(photo);
                                img5.setTag("y");
                                dimg5.setBackgroundResource(R.drawable.close1);

                            }

                            uploadAttachment();
                        } else {
                            Toast.makeText(getActivity(), "Error while save image", Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_Preference", "onActivityResult()", "None");
        }

    }

    /**
     * Requests clinic_images.php with cli_id under the flag "attachment", which sendData uses to
     * fill the five slots; without a connection it only shows a toast.
     */
    private void callGetClinicImagesMethod() {
        try {
            if (Global_Variable_Methods.checkinternet(getActivity())) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("cli_id", clinic_id);
                GetResponseFromAPI getResponseFromAPI = new GetResponseFromAPI(getActivity(), this, "clinic_images.php", hashMap, "attachment", true);
                getResponseFromAPI.execute();
            } else {
                Toast.makeText(getActivity(),
                        "Please check internet connection...", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e2) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e2, "Clinic_More_Info", "upload()", "None");
        }
    }

    /**
     * Sends the current picture for slot Count to imgupload_clinic_picture.php under the flag
     * "upload". For example, clinic_id "42" and Count 3 give the image name "clinic423.jpg" with
     * count "3".
     */
    private void uploadAttachment() {

        try {
            if (Global_Variable_Methods.checkinternet(getActivity())) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("base64", str_image);
                hashMap.put("imagename", "clinic" + clinic_id + Count + ".jpg");
                hashMap.put("cli_id", clinic_id);
                hashMap.put("count", String.valueOf(Count));
                hashMap.put("source", "mobile");

                GetResponseFromAPI getResponse = new GetResponseFromAPI(getActivity(), ClinicPicturesFragment.this, "imgupload_clinic_picture.php", hashMap, "upload", true);
                getResponse.execute();
            } else {
                Toast.makeText(getActivity(),
                        "Please check internet connection...", Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_More_Info", "upload()", "None");
        }
    }

    /**
     * Parses the server JSON, reading resp_status and resp_message. On status "1", the flag
     * "attachment" fills the URL fields and thumbnails, and "upload" shows a confirmation. Any
     * other flag with status "1", such as "clinic_image_delete", shows nothing. A status other
     * than "1" shows the server message. Parse errors, including a missing key, are printed and
     * ignored.
     */
    @Override
    public void sendData(String result, String flag) {
        try {
            String status, msg;
            JSONObject jsonObject = new JSONObject(result);
            status = jsonObject.getString("resp_status");
            msg = jsonObject.getString("resp_message");
            // The status is compared as text, so a numeric 1 in the JSON still matches through
            // getString.
            if (status.equalsIgnoreCase("1")) {
                if (flag.equalsIgnoreCase("attachment")) {
                    // Only the first element of clinic_images is read; an empty array throws and
                    // leaves all slots unchanged.
                    JSONArray jsonArray = jsonObject.getJSONArray("clinic_images");
                    clinicpictures1 = jsonArray.getJSONObject(0).getString("image_media1");
                    clinicpictures2 = jsonArray.getJSONObject(0).getString("image_media2");
                    clinicpictures3 = jsonArray.getJSONObject(0).getString("image_media3");
                    clinicpictures4 = jsonArray.getJSONObject(0).getString("image_media4");
                    clinicpictures5 = jsonArray.getJSONObject(0).getString("image_media5");
                    clinicpictures1_full = jsonArray.getJSONObject(0).getString("image_media1_full");
                    clinicpictures2_full = jsonArray.getJSONObject(0).getString("image_media2_full");
                    clinicpictures3_full = jsonArray.getJSONObject(0).getString("image_media3_full");
                    clinicpictures4_full = jsonArray.getJSONObject(0).getString("image_media4_full");
                    clinicpictures5_full = jsonArray.getJSONObject(0).getString("image_media5_full");
                    // An empty thumbnail URL means the slot has no image and keeps its current
                    // look. Otherwise Picasso loads the URL without using its memory cache, so a
                    // picture replaced behind the same URL is not served from memory, and the slot
                    // is marked "y" with the delete icon.
                    if (!clinicpictures1.isEmpty()) {
                        Picasso.with(getActivity()).load(clinicpictures1.trim()).skipMemoryCache().into(img1);
                        img1.setTag("y");
                        dimg1.setBackgroundResource(R.drawable.close1);
                    }
                    if (!clinicpictures2.isEmpty()) {
                        Picasso.with(getActivity()).load(clinicpictures2.trim()).skipMemoryCache().into(img2);
                        img2.setTag("y");
                        dimg2.setBackgroundResource(R.drawable.close1);
                    }
                    if (!clinicpictures3.isEmpty()) {
                        Picasso.with(getActivity()).load(clinicpictures3.trim()).skipMemoryCache().into(img3);
                        img3.setTag("y");
                        dimg3.setBackgroundResource(R.drawable.close1);
                    }
                    if (!clinicpictures4.isEmpty()) {
                        Picasso.with(getActivity()).load(clinicpictures4.trim()).skipMemoryCache().into(img4);
                        img4.setTag("y");
                        dimg4.setBackgroundResource(R.drawable.close1);
                    }
                    if (!clinicpictures5.isEmpty()) {
                        Picasso.with(getActivity()).load(clinicpictures5.trim()).skipMemoryCache().into(img5);
                        img5.setTag("y");
                        dimg5.setBackgroundResource(R.drawable.close1);
                    }
                } else if (flag.equalsIgnoreCase("upload")) {
                    Toast.makeText(getActivity(), "Image Uploaded", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * If slot 1 holds an image (tag "y"), it clears the slot right away and sends a delete request
     * for count 1; otherwise it sets Count to 1 and opens the picker. A null tag on img1 throws,
     * and the error is logged through inserterror.
     */
    public void image1(View id) {
        try {
            if (img1.getTag().equals("y")) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                // Count is set even on the delete path, so a later picker result without a new
                // button press would target this slot.
                Count = 1;
                hashMap.put("count", String.valueOf(Count).trim());
                hashMap.put("cli_id", clinic_id.trim());
                hashMap.put("source", "mobile");

                if (Global_Variable_Methods.checkinternet(getActivity())) {
                    // The view is reset before the server replies; sendData only shows the server
                    // message for a failed delete and does not restore the thumbnail.
                    img1.setImageResource(R.drawable.upload1);
                    img1.setTag("n");
                    GetResponseFromAPI getResponse = new GetResponseFromAPI(getActivity(), ClinicPicturesFragment.this, "imgupload_clinic_picture.php", hashMap, "clinic_image_delete", true);
                    getResponse.execute();
                    dimg1.setBackgroundResource(R.drawable.plus_4444);
                } else {
                    Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Count = 1;
                selectImage1(id);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_More_Info", "image1()", "None");
        }

    }

    /**
     * Same delete-or-pick flow as image1, for slot 2 and its views img2 and dimg2.
     */
    public void image2(View id) {
        try {
            if (img2.getTag().equals("y")) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                Count = 2;
                hashMap.put("count", String.valueOf(Count).trim());
                hashMap.put("cli_id", clinic_id.trim());
                hashMap.put("source", "mobile");

                if (Global_Variable_Methods.checkinternet(getActivity())) {
                    img2.setImageResource(R.drawable.upload1);
                    img2.setTag("n");
                    GetResponseFromAPI getResponse = new GetResponseFromAPI(getActivity(), ClinicPicturesFragment.this, "imgupload_clinic_picture.php", hashMap, "clinic_image_delete", true);
                    getResponse.execute();
                    dimg2.setBackgroundResource(R.drawable.plus_4444);
                } else {
                    Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Count = 2;
                selectImage1(id);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_More_Info", "image2()", "None");
        }

    }

    /**
     * Same delete-or-pick flow as image1, for slot 3 and its views img3 and dimg3.
     */
    public void image3(View id) {
        try {
            if (img3.getTag().equals("y")) {
                HashMap<String, String> hashMap = new HashMap<String, String>();

                Count = 3;
                hashMap.put("count", String.valueOf(Count).trim());
                hashMap.put("cli_id", clinic_id.trim());
                hashMap.put("source", "mobile");
                if (Global_Variable_Methods.checkinternet(getActivity())) {
                    img3.setImageResource(R.drawable.upload1);
                    img3.setTag("n");
                    GetResponseFromAPI getResponse = new GetResponseFromAPI(getActivity(), ClinicPicturesFragment.this, "imgupload_clinic_picture.php", hashMap, "clinic_image_delete", true);
                    getResponse.execute();
                    dimg3.setBackgroundResource(R.drawable.plus_4444);
                } else {
                    Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Count = 3;
                selectImage1(id);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_More_Info", "image3()", "None");
        }

    }

    /**
     * Same delete-or-pick flow as image1, for slot 4 and its views img4 and dimg4.
     */
    public void image4(View id) {
        try {
            if (img4.getTag().equals("y")) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                Count = 4;
                hashMap.put("count", String.valueOf(Count).trim());
                hashMap.put("cli_id", clinic_id.trim());
                hashMap.put("source", "mobile");

                if (Global_Variable_Methods.checkinternet(getActivity())) {
                    img4.setImageResource(R.drawable.upload1);
                    img4.setTag("n");
                    GetResponseFromAPI getResponse = new GetResponseFromAPI(getActivity(), ClinicPicturesFragment.this, "imgupload_clinic_picture.php", hashMap, "clinic_image_delete", true);
                    getResponse.execute();
                    dimg4.setBackgroundResource(R.drawable.plus_4444);
                } else {
                    Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Count = 4;
                selectImage1(id);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_More_Info", "image4()", "None");
        }

    }

    /**
     * Same delete-or-pick flow as image1, for slot 5 and its views img5 and dimg5.
     */
    public void image5(View id) {
        try {
            if (img5.getTag().equals("y")) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                Count = 5;
                hashMap.put("count", String.valueOf(Count).trim());
                hashMap.put("cli_id", clinic_id.trim());
                hashMap.put("source", "mobile");

                if (Global_Variable_Methods.checkinternet(getActivity())) {
                    img5.setImageResource(R.drawable.upload1);
                    img5.setTag("n");
                    GetResponseFromAPI getResponse = new GetResponseFromAPI(getActivity(), ClinicPicturesFragment.this, "imgupload_clinic_picture.php", hashMap, "clinic_image_delete", true);
                    getResponse.execute();
                    dimg5.setBackgroundResource(R.drawable.plus_4444);
                } else {
                    Toast.makeText(getActivity(), "Please check internet connection...", Toast.LENGTH_SHORT).show();
                }
            } else {
                Count = 5;
                selectImage1(id);
            }
        } catch (Exception e) {
            Global_Variable_Methods.inserterror(getActivity(), S1, e, "Clinic_More_Info", "image5()", "None");
        }
    }

    /**
     * Puts a bitmap loaded by LoadImageTask into the view the task was given.
     */
    @Override
    public void onImageLoaded(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Load failures are ignored, and the view keeps whatever it showed.
     */
    @Override
    public void onError() {

    }

    /**
     * Sends mImageCaptureUri to an app that handles the crop action, asking for a 400 by 400
     * square written to outPutFile. With no handler it shows a toast. With exactly one, it starts
     * that app with URI grant flags. With several, it shows a dialog listing each app's label and
     * icon, and the chosen app returns with PIC_CROP.
     */
    private void CropingIMG() {

        try {
            final ArrayList<CropingOption> cropOptions = new ArrayList<CropingOption>();
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setType("image/*");
            // Counts the installed activities that answer this crop action with an image type; the
            // count chooses among the three paths below.
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);

            int size = list.size();

            if (size == 0) {
                Toast.makeText(getActivity(), "Can't find image cropping app",
                        Toast.LENGTH_SHORT).show();
            } else {

                intent.setData(mImageCaptureUri);
                // Asks for a 400 by 400 output with a 1:1 aspect and scaling, saved to outPutFile
                // rather than returned in the result.
                intent.putExtra("outputX", 400);
                intent.putExtra("outputY", 400);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(outPutFile));
                if (size == 1) {
                    Intent i = new Intent(intent);
                    ResolveInfo res = list.get(0);

                    i.setComponent(new ComponentName(res.activityInfo.packageName,
                            res.activityInfo.name));

                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    startActivityForResult(i, PIC_CROP);

                } else {
                    // Each option gets its own copy of the crop intent pointed at one app; these
                    // copies carry no grant flags.
                    for (ResolveInfo res : list) {
                        final CropingOption co = new CropingOption();

                        co.title = getActivity().getPackageManager().getApplicationLabel(
                                res.activityInfo.applicationInfo);
                        co.icon = getActivity().getPackageManager().getApplicationIcon(
                                res.activityInfo.applicationInfo);
                        co.appIntent = new Intent(intent);
                        co.appIntent.setComponent(new ComponentName(
                                res.activityInfo.packageName, res.activityInfo.name));
                        cropOptions.add(co);
                    }
                    CropingOptionAdapter adapter = new CropingOptionAdapter(
                            getActivity(), cropOptions);

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity());
                    builder.setTitle("Choose Cropping App");
                    // The dialog cannot be dismissed with back or an outside tap, so the user has
                    // to choose an app.
                    builder.setCancelable(false);
                    builder.setAdapter(adapter,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int item) {
                                    startActivityForResult(
                                            cropOptions.get(item).appIntent,
                                            PIC_CROP);
                                }
                            });

                    // On cancel, it deletes the content behind mImageCaptureUri through the
                    // content resolver and clears the field.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            if (mImageCaptureUri != null) {
                                getActivity().getContentResolver().delete(
                                        mImageCaptureUri, null, null);
                                mImageCaptureUri = null;
                            }
                        }
                    });

                    AlertDialog alert = builder.create();

                    alert.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes the file in two passes. The first reads only the dimensions, and the second decodes
     * with a power-of-two sample size so the result keeps both sides at 512 pixels or more. For
     * example, 2000 by 1500 halves once to 1000 by 750; halving again would give 750 / 2 = 375,
     * below 512, so the scale stays at 2. An 800 by 600 image keeps scale 1.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {

            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode reads only outWidth and outHeight and
            // allocates no pixels; the stream is then closed, and the file is reopened for the
            // real decode.
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            int REQUIRED_SIZE = 512;
            // If the dimensions could not be read, they are negative, the loop stops at once, and
            // the full-size decode runs with scale 1.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;

            // halve the sample size until either side would drop below 512px
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // Each side of the decoded bitmap is roughly the original divided by this power of
            // two.
            o2.inSampleSize = scale;
            FileInputStream fis2 = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis2, null, o2);
            fis2.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }


    /**
     * Adapter for the crop-app chooser dialog; each row uses croping_selector and shows one
     * CropingOption's icon and title.
     */
    public class CropingOptionAdapter extends ArrayAdapter {
        private ArrayList mOptions;
        private LayoutInflater mInflater;

        public CropingOptionAdapter(Context context, ArrayList options) {

            super(context, R.layout.croping_selector, options);

            mOptions = options;

            mInflater = LayoutInflater.from(context);
        }


        /**
         * Reuses convertView when one is given and inflates croping_selector otherwise. Rows with
         * a null item, or where any step throws, return null instead of a view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            try {
                if (convertView == null)
                    convertView = mInflater.inflate(R.layout.croping_selector,
                            null);

                CropingOption item = (CropingOption) mOptions.get(position);

                if (item != null) {

                    ((ImageView) convertView.findViewById(R.id.img_icon))
                            .setImageDrawable(item.icon);

                    ((TextView) convertView.findViewById(R.id.txt_name)).setText(item.title);

                    return convertView;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Downloads the image at a URL on a worker thread and sets it on the given view on the UI
     * thread; the thumbnail listeners use it to fill the full-size overlay.
     */
    public class Set_Clinic_Image extends AsyncTask<String, Void, String> {


        Bitmap image = null;
        ImageView imageView;
        String path = "";

        public Set_Clinic_Image(String image_path, ImageView imageView) {
            this.path = image_path;
            this.imageView = imageView;

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... arg0) {

            try {
                // The path is trimmed again and opened as a URL stream; the finally block closes
                // the stream even when decoding fails.
                URL img_value = new URL(path.trim());
                InputStream in = img_value.openStream();
                try {
                    image = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                System.out.println(e);
            }
            return "";
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                imageView.setImageBitmap(image);

            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();

            }

        }
    }


}
