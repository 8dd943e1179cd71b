/*
 * Static helpers for reading, writing, copying, moving and deleting files and databases on the
 * device, plus two flags kept in the default shared preferences. Copy, move and copy-from-URI work
 * goes through copyStream, and the create-or-replace routines share one rule: an existing
 * destination is replaced only when it is a regular file and overWrite is set. Most failures are
 * caught and logged through Utils.logException, so callers get null, false or nothing instead of
 * an exception. No method keeps state between calls.
 */
package app.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cysaro.dronalite.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility holder whose members are all static.
 */
public class FileUtils {

    /**
     * Reads the whole file into memory in 8 KB chunks; an empty file yields a zero-length array.
     * Any IOException, including a missing file, is logged and null is returned, so callers must
     * check for null.
     */
    public static byte[] convertFileToByteArray(File file) {
        byte[] byteArray = null;
        try {
            InputStream inputStream = new FileInputStream(file);
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] b = new byte[1024 * 8];
                int bytesRead = 0;

                // read returns -1 only at end of stream; writing just bytesRead bytes keeps a
                // short final chunk from copying leftover buffer contents.
                while ((bytesRead = inputStream.read(b)) != -1) {
                    bos.write(b, 0, bytesRead);
                }

                byteArray = bos.toByteArray();
            } finally {
                // Closing in finally releases the file handle even when reading throws; the
                // exception still reaches the outer catch.
                inputStream.close();
            }
        } catch (IOException e) {
            logError(e, "convertFileToByteArray");
        }
        return byteArray;
    }

    /**
     * Copies until end of stream through a 1 KB buffer and closes neither stream, so the caller
     * owns and must close both. IOExceptions propagate unchanged, and an empty source writes
     * nothing.
     */
    public static void copyStream(InputStream srcStream, OutputStream destStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len;

        while ((len = srcStream.read(buffer)) != -1) {
            destStream.write(buffer, 0, len);
        }

    }

    /**
     * Passes each entry of srcFolder to Context.deleteDatabase by absolute path, except names
     * starting with filedownloader.db; the prefix check also spares companion files whose names
     * extend it, such as a -journal suffix. A srcFolder that is not a directory does nothing.
     */
    public static void deleteDatabases(Context ctx, File srcFolder) {
        if (srcFolder.isDirectory()) {
            for (File file : srcFolder.listFiles()) {
                if (!file.getName().startsWith("filedownloader.db")) {
                    ctx.deleteDatabase(file.getAbsolutePath());
                    Utils.logByLevel("e", "Deleting Database:", file.getName());
                }
            }
        }
    }

    /**
     * Deletes each entry whose name contains value anywhere; an empty value matches every name, so
     * the whole folder is cleared. Nothing happens when srcFolder is not a directory.
     */
    public static void deleteDatabasesContaining(Context ctx, File srcFolder, String value) {
        if (srcFolder.isDirectory()) {
            for (File file : srcFolder.listFiles()) {
                if (file.getName().contains(value)) {
                    ctx.deleteDatabase(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Returns true only when the bytes were copied. It returns false without copying when the
     * source is missing, or when the destination exists and either overWrite is false or it is a
     * directory; other errors are logged and also give false.
     */
    public static boolean copyFile(String srcPath, String destPath, boolean overWrite) {
        File srcFile;
        File destFile;
        boolean result = false;
        InputStream srcStream = null;
        OutputStream destStream = null;

        try {

            srcFile = new File(srcPath);
            destFile = new File(destPath);

            if (srcFile.exists()) {
                if (destFile.exists()) {
                    // Deleting and recreating leaves an empty file for the FileOutputStream below;
                    // a directory at destPath is never removed.
                    if (destFile.isFile() && overWrite) {
                        destFile.delete();
                        destFile.createNewFile();
                    } else {
                        return false;
                    }
                } else {
                    destFile.createNewFile();
                }
            } else {
                return false;
            }

            srcStream = new FileInputStream(srcFile);
            destStream = new FileOutputStream(destFile);
            copyStream(srcStream, destStream);
            result = true;
        } catch (FileNotFoundException e) {
            Utils.logException(e, "fnCopyFile", "FileUtils");
        } catch (Exception e) {
            Utils.logException(e, "fnCopyFile", "FileUtils");
        } finally {
            if (srcStream != null) {
                try {
                    srcStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (destStream != null) {
                try {
                    destStream.flush();
                    destStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Same overwrite rules as copyFile, but the source is opened through the ContentResolver, so
     * content URIs work. The source is not checked beforehand: a failure to open or read it is
     * logged and gives false, after the destination may already exist as an empty file.
     */
    public static boolean copyFileFromUri(Context ctx, Uri srcFileUri, String destPath, boolean overWrite) {
        File destFile;
        boolean result = false;
        InputStream srcStream = null;
        OutputStream destStream = null;

        try {

            // mkdir creates only this one level under the directory returned by getCacheDir.
            File cacheFolder = new File(ctx.getCacheDir(), "FilePicker");
            if (!cacheFolder.exists()) {
                cacheFolder.mkdir();
            }

            destFile = new File(destPath);

            if (destFile.exists()) {
                if (destFile.isFile() && overWrite) {
                    destFile.delete();
                    destFile.createNewFile();
                } else {
                    return false;
                }
            } else {
                destFile.createNewFile();
            }

            srcStream = ctx.getApplicationContext().getContentResolver().openInputStream(srcFileUri);
            destStream = new FileOutputStream(destFile);
            copyStream(srcStream, destStream);
            result = true;
        } catch (FileNotFoundException e) {
            Utils.logException(e, "fnCopyFileUsingUri", "FileUtils");
        } catch (Exception e) {
            Utils.logException(e, "fnCopyFileUsingUri", "FileUtils");
        } finally {
            if (srcStream != null) {
                try {
                    srcStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (destStream != null) {
                try {
                    destStream.flush();
                    destStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * File.length gives 0 for a missing file, so absence looks the same as an empty file.
     */
    public static long getFileSize(String filePath) {
        return new File(filePath).length();
    }

    /**
     * Multiplying by 1.0 forces floating-point division; 5,242,880 bytes gives 5242880 / 1048576 =
     * 5.0, and 524,288 bytes gives 0.5.
     */
    public static double getFileSizeMb(String filePath) {
        return getFileSize(filePath) * 1.0 / (1024 * 1024);
    }

    /**
     * Returns the contents, or null when the path is missing, names a directory, or cannot be
     * read.
     */
    public static byte[] readFile(String filePath) {
        byte[] data = null;
        try {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                data = convertFileToByteArray(file);
            }
        } catch (Exception e) {
            Utils.logException(e, "fnReadFile", "FileUtils");
        }
        return data;
    }

    public static String stripFileScheme(String filePath) {
        String fileURLScheme = "file://";
        if (filePath != null && filePath.startsWith(fileURLScheme)) {
            filePath = filePath.substring(7);
        }
        return filePath;
    }

    /**
     * Encodes text with the platform default charset and delegates to writeFileBytes; a null text
     * throws inside the try and yields false.
     */
    public static boolean writeFile(String filePath, String text, boolean overWrite) {
        boolean result = false;
        try {
            result = writeFileBytes(filePath, text.getBytes(), overWrite);
        } catch (Exception e) {
            Utils.logException(e, "fnWriteFile : String", "FileUtils");
        }
        return result;
    }

    /**
     * Writes data as the complete file content with copyFile's rule for an existing destination:
     * replaced only when it is a regular file and overWrite is true, otherwise false. Any
     * exception, such as a missing parent directory, is logged and gives false.
     */
    public static boolean writeFileBytes(String filePath, byte[] data, boolean overWrite) {
        File destFile;
        boolean result = false;
        try {
            destFile = new File(filePath);
            if (destFile.exists()) {
                if (destFile.isFile() && overWrite) {
                    destFile.delete();
                    destFile.createNewFile();
                } else {
                    return false;
                }
            } else {
                destFile.createNewFile();
            }
            FileOutputStream destStream = new FileOutputStream(destFile);
            destStream.write(data);
            destStream.flush();
            destStream.close();
            result = true;
        } catch (Exception e) {
            Utils.logException(e, "fnWriteFile : Bytes", "FileUtils");
        }
        return result;
    }


    /**
     * Defaults to true until setTrainingScreenShown stores a value under the same key.
     */
    public static boolean isTrainingScreenShown(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("show_training_screen", true);
    }

    /**
     * Defaults to false when setUserSignedIn has never run.
     */
    public static boolean isUserSignedIn(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("user_signed_in", false);
    }

    public static void logError(Exception e, String tag) {
        Utils.logException(e, tag, "FileUtils");
    }

    /**
     * Moves srcPath/fileName into destPath by copying and then deleting the source, creating
     * destPath with mkdirs when needed. A file of the same name at the destination is removed
     * before the source is opened, so if opening the source fails that name stays absent at the
     * destination. Errors are logged, never thrown.
     */
    public static void moveFile(String srcPath, String fileName, String destPath) {
        try {
            File file = new File(destPath + "/" + fileName);
            if (file.exists()) {
                file.delete();
            }
            File destDir = new File(destPath);

            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            InputStream in = new FileInputStream(srcPath + "/" + fileName);
            OutputStream out = new FileOutputStream(destPath + "/" + fileName);
            copyStream(in, out);
            in.close();
            out.flush();
            out.close();

            // Reached only after the copy and both closes succeed; an exception above skips this,
            // so the original stays in place.
            file = new File(srcPath + "/" + fileName);
            file.delete();

        } catch (FileNotFoundException fileNotFoundException) {
            logError(fileNotFoundException, "moveFile");
        } catch (Exception e) {
            logError(e, "moveFile");
        }

    }


    /**
     * Walks srcFolder recursively and moves, rather than copies, each file through moveFile into
     * the matching path under destFolder, so source files are gone afterwards while the emptied
     * source directories remain. It returns false only when an exception reaches this level, such
     * as when srcFolder cannot be listed and listFiles gives null.
     */
    public static boolean copyDirectory(String srcFolder, String destFolder) {
        try {
            File srcDirectory = new File(srcFolder);
            File[] files = srcDirectory.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    // Destination folders are created only by moveFile as files arrive, so an
                    // empty subfolder produces no folder at the destination.
                    copyDirectory(srcFolder + "/" + file.getName(), destFolder + "/" + file.getName());
                } else {
                    moveFile(srcFolder, file.getName(), destFolder);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;

    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following read sees the new value.
     */
    public static void setTrainingScreenShown(Context context, boolean shown) {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putBoolean("show_training_screen", shown);
        prefsEditor.apply();
    }

    /**
     * Stored under the key isUserSignedIn reads.
     */
    public static void setUserSignedIn(Context context, boolean userSignedIn) {
        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putBoolean("user_signed_in", userSignedIn);
        prefsEditor.apply();
    }


}
