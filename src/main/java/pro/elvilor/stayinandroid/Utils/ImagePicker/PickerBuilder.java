/*
 * Gets an image from the camera or the gallery and saves it as a file. The caller sets up a
 * PickerBuilder and calls start(), which adds a headless PickerFragment that holds a reference
 * back to the builder. The fragment checks permissions, requests them or launches the picker, and
 * then passes the result to the builder's onPicked, which writes the file and calls the listener.
 * Whatever the outcome, the fragment removes itself, so the listeners must be set before start().
 */
package pro.elvilor.stayinandroid.Utils.ImagePicker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo (type 1) or picks one from the gallery (type 0), copies it to
 * files dir/folder/name[_timestamp].jpg and hands back a file Uri. The host must be a
 * FragmentActivity: a headless fragment receives the permission and activity results.
 */
public class PickerBuilder {

    /**
     * Any other type value, 0 included, takes the gallery path in permissions() and pickIntent().
     */
    private static final int CAMERA = 1;

    public interface onImageReceivedListener {
        void onImageReceived(Uri imageUri);
    }

    public interface onPermissionRefusedListener {
        /**
         * Called only when the request is denied or cancelled. A failed save or a cancelled pick
         * calls neither listener.
         */
        void onPermissionRefused();
    }

    private final Activity activity;
    private final int type;
    private onImageReceivedListener imageReceivedListener;
    private onPermissionRefusedListener permissionRefusedListener;
    private String imageName = "image";
    private String imageFolderName = "images";
    /**
     * With the defaults, a file is named image_ followed by the current millisecond count;
     * withTimeStamp(false) reuses one name, so each pick overwrites the last one.
     */
    private boolean withTimeStamp = true;

    public PickerBuilder(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public PickerBuilder setOnImageReceivedListener(onImageReceivedListener listener) {
        imageReceivedListener = listener;
        return this;
    }

    public PickerBuilder setImageName(String imageName) {
        this.imageName = imageName;
        return this;
    }

    public PickerBuilder setImageFolderName(String imageFolderName) {
        this.imageFolderName = imageFolderName;
        return this;
    }

    public PickerBuilder withTimeStamp(boolean withTimeStamp) {
        this.withTimeStamp = withTimeStamp;
        return this;
    }

    public PickerBuilder setOnPermissionRefusedListener(onPermissionRefusedListener listener) {
        permissionRefusedListener = listener;
        return this;
    }

    /**
     * The cast throws when the host is not a FragmentActivity. commitAllowingStateLoss lets the
     * add go ahead even after the host has saved its state.
     */
    public void start() {
        PickerFragment fragment = new PickerFragment();
        // Set as a plain field, not through arguments, so a recreated fragment comes back without
        // it; onCreate handles that case.
        fragment.builder = this;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "PickerBuilder").commitAllowingStateLoss();
    }

    /**
     * From Q on, a gallery pick asks for no permission here, so the empty array makes onCreate
     * launch at once.
     */
    private String[] permissions() {
        if (type == CAMERA) {
            return new String[]{Manifest.permission.CAMERA};
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[0];
    }

    private Intent pickIntent() {
        if (type == CAMERA) {
            return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    private void onPermissionRefused() {
        if (permissionRefusedListener != null) {
            permissionRefusedListener.onPermissionRefused();
        }
    }

    /** Camera results carry a thumbnail Bitmap under "data"; gallery results a content Uri. */
    private void onPicked(Intent data) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files dir is used instead.
        File dir = activity.getExternalFilesDir(null);
        dir = new File(dir != null ? dir : activity.getFilesDir(), imageFolderName);
        // The result is ignored; if the folder is missing, the FileOutputStream below throws and
        // the pick is logged and dropped.
        dir.mkdirs();
        File file = new File(dir, imageName + (withTimeStamp ? "_" + System.currentTimeMillis() : "") + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (type == CAMERA) {
                Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                // compress returns false on failure; both that case and a missing bitmap go to the
                // catch, so no listener is called.
                if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("No picture in the camera result");
                }
            } else {
                try (InputStream in = data.getData() == null ? null
                        : activity.getContentResolver().openInputStream(data.getData())) {
                    if (in == null) {
                        throw new IOException("No picture in the gallery result");
                    }
                    byte[] buffer = new byte[8192];
                    int length;
                    // read returns -1 at the end of the stream, which ends the copy.
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                }
            }
        } catch (IOException e) {
            // The listener is not called; the fragment still removes itself in onActivityResult.
            Log.e("PickerBuilder", "Could not save the picked image", e);
            return;
        }
        if (imageReceivedListener != null) {
            imageReceivedListener.onImageReceived(Uri.fromFile(file));
        }
    }

    public static class PickerFragment extends Fragment {

        /**
         * Used for both the permission request and the picker launch; onActivityResult checks it
         * to ignore any other result.
         */
        private static final int REQUEST_CODE = 7;

        PickerBuilder builder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment restored after a process restart has no builder to report to.
            if (builder == null) {
                close();
                return;
            }
            // If any one permission is missing, the whole set is requested and
            // onRequestPermissionsResult decides what happens next.
            for (String permission : builder.permissions()) {
                if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(builder.permissions(), REQUEST_CODE);
                    return;
                }
            }
            launch();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // An empty array, which the platform returns when the request is cancelled, counts as
            // refused.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                // Every permission must be granted; before Q, a gallery pick needs both read and
                // write storage.
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                launch();
            } else {
                builder.onPermissionRefused();
                close();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled pick or an empty result skips onPicked, but the fragment still closes.
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
                builder.onPicked(data);
            }
            // Removing the fragment each time lets a later start() add a fresh one.
            close();
        }

        private void launch() {
            try {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(builder.pickIntent(), REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                // No app handles the intent, so the fragment closes without calling any listener.
                Log.e("PickerBuilder", "No app to pick an image", e);
                close();
            }
        }

        private void close() {
            // Null once the fragment is detached, and then there is nothing to remove.
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
