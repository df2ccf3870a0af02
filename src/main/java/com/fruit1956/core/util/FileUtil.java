/*
 * Builds APK paths under the external storage directory, where a temp path and a final path for
 * the same name differ only by the .tmp suffix, plus a rename between two paths.
 */
package com.fruit1956.core.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    // 安装包目录，FileProvider的路径配置需包含此目录
    private static final String APK_DIR = "fruit1956/apk";

    public static String getApkFileTempPath(String name) {
        return getApkDir() + name + ".apk.tmp";
    }

    public static String getApkFilePath(String name) {
        return getApkDir() + name + ".apk";
    }

    public static boolean renameTo(String oldPath, String newPath) {
        // File.renameTo reports failure by returning false rather than by throwing.
        return new File(oldPath).renameTo(new File(newPath));
    }

    private static String getApkDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), APK_DIR);
        // Runs on every path lookup, so the folder exists before a file is written there.
        dir.mkdirs();
        // The trailing separator lets callers append a bare file name.
        return dir.getPath() + File.separator;
    }
}
