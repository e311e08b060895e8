/*
 * Static helpers for files on primary external storage: a mount check, two per-package folders
 * under Android/data made on demand, PNG saving into the image cache, and appending text under a
 * Linkfit folder. The path getters return strings ending in a slash, so callers can append a file
 * name. Exceptions are logged or printed and then swallowed, so callers get no error result.
 */
package com.taldetor.linkfitlife.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.taldetor.basezkkj.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/**
     * 检查是否存在SDCard
     * @return 是否存在
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取应用程序图像缓存目录名
     */
    public static String getImageCacheDir(Context context) {
        String cachePath = Environment.getExternalStorageDirectory()
                + "/Android/data/" + context.getPackageName() + "/imageCache";
        File file = new File(cachePath);
        if (!file.exists() || !file.isDirectory()) {
            // mkdirs builds the whole chain of missing folders, so a fresh device gets
            // Android/data/<package>/imageCache in one call.
            file.mkdirs();
        }

        return cachePath + "/";
    }

    /**
     * 获取应用程序文件目录（以"/"结尾），如固件升级包
     */
    public static String getStoragePath(Context context) {
        String path = Environment.getExternalStorageDirectory()
                + "/Android/data/" + context.getPackageName() + "/files";
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path + "/";
    }

    /**
     * 保存图片
     */
    public static void savePicture(Context context, String fileName,
                                   Bitmap myBitmap) {

        try {

            Logger.info("FileUtils", "start savePic");

            // getImageCacheDir also creates the folder before the stream opens the file.
            File strFileName = new File(getImageCacheDir(context), fileName);
            // Removes a file with the same name first, so the new picture replaces it.
            if (strFileName.exists()) {
                strFileName.delete();
            }
            FileOutputStream out = new FileOutputStream(strFileName);

            Logger.info("FileUtils", "strFileName 1= " + strFileName.getPath());

            if (out != null) {
                try {
                    // PNG is lossless, so the encoder ignores the quality value 90.
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
                Logger.info("FileUtils", "save pic OK!");
            }
        } catch (FileNotFoundException e) {
            Logger.info("FileUtils", "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Logger.info("FileUtils", "IOException");
            e.printStackTrace();
        }
    }



    /**
     * 将文本追加到文件
     * @param data 文本内容
     * @param sdcardpath 文件名
     */
    public static void appendToFile(StringBuilder data, String sdcardpath) {
        // When storage is not mounted, nothing is written and nothing is reported.
        if (isExternalStorageMounted()) {
            try {
                // A fixed Linkfit folder at the storage root, apart from the per-package folders;
                // mkdir makes only this one level, whose parent is the root.
                String path = Environment.getExternalStorageDirectory() + "/Linkfit/";
                File dirFile = new File(path);
                File file = new File(path + sdcardpath);
                if (!dirFile.exists()) {
                    dirFile.mkdir();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Append mode adds the bytes after any existing content, and try-with-resources
                // closes the stream.
                try (FileOutputStream fos = new FileOutputStream(file, true)) {
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    byte[] byteData = data.toString().getBytes();
                    fos.write(byteData);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
