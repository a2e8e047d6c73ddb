/*
 * Null-tolerant file helpers: each String overload turns the path into a File through toFile,
 * which gives null for a blank path, and every File overload then answers false for null. Also
 * string helpers that strip a name to its base or extension, a recursive delete, and an app-string
 * lookup through DemoApplication's context.
 */
package com.melranex.removemark.util;

import android.text.TextUtils;

import com.melranex.removemark.DemoApplication;

import java.io.File;

public class FileUtils {
    public static File toFile(String path) {
        // Returns null where isSpace rejects the path. Every File overload below treats null as absent
        // or failed.
        return com.blankj.utilcode.util.StringUtils.isSpace(path) ? null : new File(path);
    }
    public static String getAppString(int resId) {
        return DemoApplication.getContext().getString(resId);
    }
    public static boolean fileExists(File file) {
        return null != file && file.exists();
    }
    public static boolean pathExists(String path) {
        return fileExists(toFile(path));
    }
    public static boolean dirExists(File file) {
        return fileExists(file) && file.isDirectory();
    }
    public static boolean dirExists(String path) {
        return dirExists(toFile(path));
    }
    public static boolean isRegularFile(File file) {
        return fileExists(file) && file.isFile();
    }
    public static boolean isRegularFile(String path) {
        return isRegularFile(toFile(path));
    }
    /**
     * An existing directory counts as success, an existing regular file as failure; otherwise
     * mkdirs creates any missing parents.
     */
    public static boolean makeDirs(File folder) {
        return folder != null && (folder.exists() ? folder.isDirectory() : folder.mkdirs());
    }
    public static boolean makeDirs(String path) {
        return makeDirs(toFile(path));
    }
    /**
     * An absent file counts as deleted, while an existing directory returns false, so directories
     * go through deleteRecursively.
     */
    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }
    public static boolean deleteFile(String path) {
        return deleteFile(toFile(path));
    }
    /**
     * Returns true for an absent path, false for null; it stops at the first child it cannot
     * delete, leaving already deleted entries gone.
     */
    public static boolean deleteRecursively(File file) {
        if(file != null) {
            if(!file.exists()) {
                return true;
            }

            if(file.isDirectory()) {
                File[] fs = file.listFiles();
                if(fs != null && fs.length != 0) {
                    for(File f : fs) {
                        if(f.isFile()) {
                            if(!deleteFile(f)) {
                                return false;
                            }
                        } else if(f.isDirectory() && !deleteRecursively(f)) {
                            return false;
                        }
                    }
                }

                // Children are removed first because File.delete cannot remove a non-empty
                // directory.
                return file.delete();
            }
        }

        return false;
    }
    public static boolean deleteRecursively(String path) {
        return deleteRecursively(toFile(path));
    }
   /**
    * Cuts at the last dot in the whole string: "a.b.mp4" gives "a.b", ".hidden" gives "", and a
    * string with no dot comes back unchanged.
    */
   public static String removeExtension(String str) {
        if(str != null && str.length() > 0) {
            int ext;
            if((ext = str.lastIndexOf('.')) > -1 && ext < str.length()) {
                str = str.substring(0, ext);
            }
        }

        return str;
    }
    /**
     * Keeps the text after the last File.separator, e.g. "/sdcard/v/clip.mp4" gives "clip.mp4";
     * blank or null input is returned as is.
     */
    public static String getFileName(String pathandname) {
        if (!com.blankj.utilcode.util.StringUtils.isSpace(pathandname)) {
            int start = pathandname.lastIndexOf(File.separator);
            if (start != -1) {
                pathandname = pathandname.substring(start + 1);
            }
        }
        return pathandname;
    }
    public static void ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
    }
    /**
     * The result includes the dot, e.g. "clip.mp4" gives ".mp4"; it is null when the name is empty
     * or has no dot.
     */
    public static String getExtension(String fullname) {
        String exts = null;
        if (!TextUtils.isEmpty(fullname) && fullname.contains(".")) {
            exts = fullname.substring(fullname.lastIndexOf("."));
        }

        return exts;
    }
    /**
     * A null path makes new File throw, which is caught, so the answer is false rather than an
     * exception.
     */
    public static boolean pathExistsSafely(String path){
        boolean exists = false;
        try{
            if( (new File(path)).exists() ){
                exists = true;
            }
        }catch (Exception e){

        }
        return exists;
    }
}
