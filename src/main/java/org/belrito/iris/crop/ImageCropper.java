/*
 * Launches a camera or gallery app from a fragment and tags the request with REQUEST_CAMERA or
 * REQUEST_GALLERY, so the fragment can tell which result arrived. Both paths go through start,
 * which checks the fragment and the launch.
 */
package org.belrito.iris.crop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import sdk.common.core.logging.AppLog;

/**
 * Picks a picture to send in a chat: from the camera or the gallery. The picture comes back to
 * the asking fragment's onActivityResult under REQUEST_CAMERA or REQUEST_GALLERY.
 */
public final class ImageCropper {
    private static final String TAG = ImageCropper.class.getSimpleName();

    /**
     * The result is routed by this code alone, so both values must differ from every other request
     * code the fragment uses.
     */
    public static final int REQUEST_CAMERA = 2001;
    public static final int REQUEST_GALLERY = 2002;

    private ImageCropper() {
    }

    /**
     * Opens the camera app to take a picture.
     */
    public static void openCamera(Fragment fragment) {
        start(fragment, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    /**
     * Opens the gallery to choose a picture.
     */
    public static void openGallery(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        start(fragment, intent, REQUEST_GALLERY);
    }

    private static void start(Fragment fragment, Intent intent, int requestCode) {
        // A fragment not attached to an activity cannot start one, so the request is dropped
        // without a result.
        if (!fragment.isAdded()) {
            return;
        }
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            AppLog.error(TAG, "No app to take or choose a picture", e);
        }
    }
}
