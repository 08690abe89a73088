package com.telvavo.anywherecode.core.utils;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.telvavo.anywherecode.common.Config;

import java.io.File;

/**
 * Picking and cropping an image through the system's activities; url() gives the address Glide
 * loads for an image value from the server.
 */
public class ImageClipUtils {

    /** Opens the image picker; the result comes back with request code 1. */
    public static void choose(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Opens the crop screen on a square of the image; its result comes back with request code 2.
     * The cropper writes into the returned Uri (a file of the app, shared through its FileProvider).
     */
    public static Uri clip(Fragment fragment, Uri uri) {
        File file = new File(fragment.requireContext().getFilesDir(), "avatar.jpg");
        Uri output = FileProvider.getUriForFile(fragment.requireContext(),
                fragment.requireContext().getPackageName() + ".core.fileprovider", file);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The grant flags cover the clip data too, so the cropper may write the output.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        fragment.startActivityForResult(intent, 2);
        return output;
    }

    /**
     * An absolute URL passes through unchanged; a path is taken relative to the API host. kind
     * ("thumb" or "avatar") names the use; the server picks the size of what it sends.
     */
    public static String url(String value, String kind) {
        if (value == null || value.contains("://")) {
            return value;
        }
        return Config.API_HOST + (value.startsWith("/") ? "" : "/") + value;
    }
}
