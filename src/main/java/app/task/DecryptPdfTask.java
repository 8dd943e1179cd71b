/*
 * Decrypts a downloaded PDF with ZipDecryptor and writes the plain bytes beside it. It then
 * records status 2 for the file in a shared preferences file and calls the viewer back on the UI
 * thread. The preferences file and its fileName keys are shared with EncryptPdfTask, so whichever
 * task finishes last sets the stored status.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.PdfViewerScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import app.notification.FileUtils;
import dhq__.crypto.ZipDecryptor;

public class DecryptPdfTask implements Runnable {
    public File file;
    public String dirPath;
    public String fileName;
    public PdfViewerScreen viewer;

    public final String url;
    public boolean ready = false;
    public boolean encrypted;

    /**
     * isReady is held until the end of run and passed to onDecryptComplete.
     */
    public DecryptPdfTask(File file, String dirPath, String fileName, boolean isReady, PdfViewerScreen pdfViewerScreen, boolean encrypted, String url) {
        this.file = file;
        this.dirPath = dirPath;
        this.fileName = fileName;
        ready = isReady;
        viewer = pdfViewerScreen;
        this.encrypted = encrypted;
        this.url = url;
    }

    /**
     * Does nothing when url lacks "files.example". Failures are logged and
     * never thrown, so callers never see the declared exceptions. The parameters, not the fields,
     * pick the input and output.
     */
    public final void decryptFile(File encryptedFile, String dirPath, String fileName) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {

        try {

            // Keeps the directory of dirPath and swaps in fileName: "/x/PDF/a.enc" with "a" gives
            // "/x/PDF/a.pdf". With no '/', lastIndexOf gives -1, so the result is the bare name
            // "a.pdf".
            String localEncryptedLocation = dirPath.substring(0, dirPath.lastIndexOf('/') + 1) + fileName + ".pdf";
            // A null url throws here and is logged by the outer catch, with nothing written.
            if (url.contains("files.example")){
                try {
                    // The whole file is read into memory before decryption.
                    byte[] fileBytes = FileUtils.convertFileToByteArray(encryptedFile);
                    String key = "<pdf-encryption-password>";
                    ZipDecryptor zipDecryptor = new ZipDecryptor();
                    byte[] decryptedData = zipDecryptor.decryptData(fileBytes, key.toCharArray());
                    // FileOutputStream replaces any file already at the output path.
                    FileOutputStream outputStream = new FileOutputStream(localEncryptedLocation);
                    outputStream.write(decryptedData);
                    outputStream.close();
                } catch (Exception e) {
                    Utils.logException(e,"decrypt", DecryptPdfTask.class.getSimpleName());
                }
            }
        } catch (Exception e) {
            Utils.logException(e,"decrypt", DecryptPdfTask.class.getSimpleName());
        }
    }

    public final void setDecryptionStatus(int value) {
        try {
            // viewer supplies the Context. A later write under the same fileName replaces the
            // earlier value.
            SharedPreferences sharedPreferences = viewer.getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(fileName, value);
            // apply saves in the background and does not report failure.
            editor.apply();

        }
        catch (Exception e) {
            Utils.logException(e, "setFileEncryptionStatusInSharedPrefs", DecryptPdfTask.class.getSimpleName());
        }
    }


    @Override
    public void run() {
        try {
            decryptFile(file, dirPath, fileName);
            // Status 2 is written even when decryption failed, because decryptFile logs its errors
            // instead of throwing them.
            setDecryptionStatus(2);
            // The decryption runs on the calling thread, while the screen callback is posted to
            // the UI thread.
            viewer.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewer.onDecryptComplete(ready);
                }
            });
        } catch (Exception e) {
            Utils.logException(e,"run", DecryptPdfTask.class.getSimpleName());
        }
    }
}
