/*
 * start() launches the camera or a gallery picker with a request code. The activity's
 * onActivityResult then passes the same code and data to setImage. For the camera, setImage reads
 * the thumbnail bitmap from the result's extras; for the gallery, it reads the picked content URI.
 * It writes the picture to a new timestamped file in the app's files directory, deletes older
 * copies, shows it in the view and returns its path.
 */
package com.caldedex.classes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Starts the gallery or the camera for a result and shows the picked picture. The picture is copied
 * into the app's files, so its path stays valid after a restart.
 */
public class ImagePicker {

    /**
     * Request codes for startActivityForResult. setImage ignores any other code, so the activity
     * can pass every result through it.
     */
    public static final int PICK_FROM_LIBRARY = 301;
    public static final int PICK_FROM_CAMERA = 302;

    private Activity activity;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public void start(int requestCode) {
        Intent intent;
        // No output URI is given to the camera, so it returns only a thumbnail bitmap under the
        // "data" extra.
        if (requestCode == PICK_FROM_CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the result of start() in the view and returns the picture's path; null for request
     * codes that are not the picker's own or when nothing was picked.
     */
    public String setImage(int requestCode, Intent data, ImageView view) {
        if ((requestCode != PICK_FROM_LIBRARY && requestCode != PICK_FROM_CAMERA) || data == null) return null;
        Uri uri = data.getData();
        // Only the camera path reads a bitmap, and only the gallery path needs a URI. The next
        // line returns null when the one the path needs is missing.
        Bitmap bitmap = requestCode == PICK_FROM_CAMERA && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
        if (requestCode == PICK_FROM_CAMERA ? bitmap == null : uri == null) return null;
        // The timestamp gives each pick a new file name, and the name prefix lets the cleanup
        // below find earlier copies.
        File file = new File(activity.getFilesDir(), "profile_" + System.currentTimeMillis());
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (bitmap != null) {
                // The PNG quality argument of 100 has no effect on PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                byte[] buffer = new byte[8192];
                // Copies the picked content in 8 KB chunks until read returns end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                in.close();
            }
            out.close();
        } catch (Exception e) {
            // The picture could not be copied: show and keep its address as it is.
            e.printStackTrace();
            file.delete();
            if (uri == null) return null;
            view.setImageURI(uri);
            return uri.toString();
        }
        // Old copies are removed only after the new one was written, so a failed copy never loses
        // the previous picture.
        for (File old : activity.getFilesDir().listFiles()) {
            if (old.getName().startsWith("profile_") && !old.equals(file)) old.delete();
        }
        view.setImageURI(Uri.fromFile(file));
        return file.getAbsolutePath();
    }
}
