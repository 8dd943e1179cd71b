/*
 * Encrypts a saved PDF with ZipDecryptor, or through Utils.encryptOrDecryptFile, depending on the
 * record's URL. It then stores status 1 for the file in the preferences file that DecryptPdfTask
 * also writes. run skips everything when the caller already passes status 1.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;

import java.io.File;
import java.io.FileOutputStream;

import app.constants.AppConstants;
import app.notification.FileUtils;
import dhq__.crypto.ZipDecryptor;

public class EncryptPdfTask implements Runnable {
    public final String fileName;
    public final DataVO data;
    public final Context context;
    public final int status;
    public final String action;

    public EncryptPdfTask(boolean encrypted, String fileName, DataVO data, Context context,int status, String action) {
        this.fileName = fileName;
        this.data = data;
        this.context = context;
        this.status = status;
        this.action = action;
    }

    /**
     * Two paths. For "files.example" urls the file is encrypted with ZipDecryptor. For other urls,
     * Utils.encryptOrDecryptFile runs only when action is "bi". Errors are logged, not thrown.
     */
    public final void encryptFile() {

        try {
            // The copy under AppConstants.basePath is tried first.
            String localFileLocation = AppConstants.basePath + "/dhq/PDF/" + fileName + ".pdf";
            File localFile = new File(localFileLocation);
            // The record's getAudioUrl value picks the branch. A null value throws and is logged
            // by the outer catch.
            if (data.getAudioUrl().contains("files.example")) {
                // the PDF screen keeps a download in the app's files dir when it is not under basePath
                if (!localFile.exists()) {
                    localFileLocation = context.getFilesDir() + "/dhq/PDF/" + fileName + ".pdf";
                    localFile = new File(localFileLocation);
                }
                // This path equals localFileLocation: ".../dhq/PDF/a.pdf" is cut back to
                // ".../dhq/PDF/" and rebuilt as ".../dhq/PDF/a.pdf". The encrypted bytes therefore
                // replace the plain file in place.
                String localEncryptedLocation = localFileLocation.substring(0, localFileLocation.lastIndexOf('/') + 1) + fileName + ".pdf";
                try {
                    // If neither location exists, the read fails, the inner catch logs it, and
                    // nothing is written.
                    byte[] fileBytes = FileUtils.convertFileToByteArray(localFile);
                    String key = "<pdf-encryption-password>";
                    ZipDecryptor zipDecryptor = new ZipDecryptor();
                    byte[] encryptedData = zipDecryptor.encryptData(fileBytes, key.toCharArray());
                    FileOutputStream outputStream = new FileOutputStream(localEncryptedLocation);
                    outputStream.write(encryptedData);
                    outputStream.close();
                } catch (Exception e) {
                    Utils.logException(e,"encryptFile", EncryptPdfTask.class.getSimpleName());
                }
            } else {
                // The same two locations are checked in the same order. Only an action equal to
                // "bi" (case-sensitive) does any work, and a null action throws into the outer
                // catch.
                if (localFile.exists()) {
                    if (action.equals("bi")) Utils.encryptOrDecryptFile(localFile, false, true, true);
                } else {
                    String newLocalFileLocation = context.getFilesDir() + "/dhq/" + "PDF/" + this.fileName + ".pdf";
                    File newLocalFile = new File(newLocalFileLocation);
                    if (newLocalFile.exists() && action.equals("bi"))
                        Utils.encryptOrDecryptFile(newLocalFile, false, true, true);
                }
            }
        } catch (Exception e) {
            Utils.logException(e,"encryptFile", EncryptPdfTask.class.getSimpleName());
        }

    }

    public final void setEncryptionStatus(int value) {
        try {
            // The preferences file is shared with DecryptPdfTask, so a later decrypt of the same
            // fileName replaces 1 with 2.
            SharedPreferences sharedPreferences = context.getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(fileName, value);
            editor.apply();

        }
        catch (Exception e) {
            Utils.logException(e, "setFileEncryptionStatusInSharedPrefs", DecryptPdfTask.class.getSimpleName());
        }
    }



    @Override
    public void run() {
        try {
            // Status 1 is the value this task stores after encrypting, so passing it skips the
            // work.
            if (status != 1) {
                encryptFile();
                // Status 1 is stored once encryptFile returns, even if its own catches swallowed a
                // failure.
                setEncryptionStatus(1);
            }
        } catch (Exception e) {
            Utils.logException(e,"run", EncryptPdfTask.class.getSimpleName());
            // 0 is stored only for an exception that escapes encryptFile and the first status
            // write.
            setEncryptionStatus(0);
        }
    }
}
