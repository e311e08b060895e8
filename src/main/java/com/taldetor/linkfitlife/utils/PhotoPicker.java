/*
 * The picker's work spans several activity results, and the activity's result handling must call
 * back in order: show, then cropPhoto after request 1 or 2, then finishCrop after request 3. The
 * asked size is kept in fields between cropPhoto and finishCrop, so both must be called on the
 * same instance. The one file is the camera's target, the crop's input and output, and the final
 * scaled JPEG.
 */
package com.taldetor.linkfitlife.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.taldetor.basezkkj.common.ChoiceDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets an avatar into file for activity. show() offers the camera (request 2, the photo is written
 * to file) or the gallery (request 1, the caller copies the picked image into file); cropPhoto asks
 * a crop activity to crop file in place (request 3, its reply carries "image-path"); finishCrop
 * then scales the cropped picture to the asked size.
 */
public class PhotoPicker {
    private Activity activity;
    private File file;
    /**
     * Zero until cropPhoto runs; finishCrop takes zero as the sign to leave the file unscaled.
     */
    private int cropWidth;
    private int cropHeight;

    public PhotoPicker(Activity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    public void show() {
        final ChoiceDialog dialog = new ChoiceDialog(activity);
        dialog.addItem("拍照", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Makes the camera app write the full-size photo to file instead of returning a
                // thumbnail in its reply.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                activity.startActivityForResult(intent, 2);
            }
        }, Color.BLACK);
        dialog.addItem("从相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // Only the picked image's URI comes back and nothing here writes file, so the
                // caller must copy the image in, for example with copyStream, before cropPhoto.
                activity.startActivityForResult(intent, 1);
            }
        }, Color.BLACK);
        dialog.show();
    }

    public void cropPhoto(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        // Aspect and output are both set to the asked size so the crop box and the output agree;
        // e.g. 200, 200 gives a square box and a 200x200 picture.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("image-path", file.getPath());
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // Output goes to the same file as the input, so the crop replaces the source picture.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, 3);
    }

    public void finishCrop() {
        // decodeFile returns null when the file is missing or is not a readable image, which ends
        // the method with nothing written.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // A picker made after the crop was asked (the screen was made anew) knows no size: the
        // picture stays as the crop gave it.
        if (bitmap == null || cropWidth == 0) {
            return;
        }
        try {
            // Opening the stream truncates file at once; the picture is already decoded into
            // memory, which is what lets the scaled JPEG replace it.
            FileOutputStream out = new FileOutputStream(file);
            // Scaled to exactly cropWidth by cropHeight, so a crop that ignored the output extras
            // still ends at the asked size, stretched if its aspect differs; written as JPEG at
            // quality 90.
            Bitmap.createScaledBitmap(bitmap, cropWidth, cropHeight, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 4 KB chunks until read returns -1; neither stream is closed, so the caller owns
     * both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
