package app.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.cysaro.dronalite.vo.DataVO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.constants.AppConstants;

/**
 * A downloaded PDF is kept encrypted at rest and decrypted in place when the PDF screen opens it,
 * with the paths and arguments PdfViewerScreen gives the two tasks (the content's can_email flag
 * included: content that may be emailed is encrypted on download as well).
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptPdfTaskTest {

    @Test
    public void aStoredPdfIsEncryptedOnceAndReadableAfterThePdfScreenDecryptsItEvenWhenItMayBeEmailed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] plain = "%PDF-1.4 some file body".getBytes(StandardCharsets.UTF_8);
        // The file is named after the cid under basePath/dhq/PDF, the same path the PDF screen
        // gives the tasks.
        String pdfFileName = AppConstants.basePath + "/dhq/PDF/c7.pdf";
        File pdfFile = new File(pdfFileName);
        pdfFile.getParentFile().mkdirs();
        Files.write(pdfFile.toPath(), plain);
        DataVO dataVo = new DataVO();
        dataVo.setAudioUrl("https://files.example/c7.pdf");
        dataVo.setCan_email(true);

        // Mode 0 encrypts the stored file in place and records that it was done.
        new EncryptPdfTask(dataVo.isCan_email(), "c7", dataVo, context, 0, "bi").run();
        byte[] atRest = Files.readAllBytes(pdfFile.toPath());
        assertFalse(Arrays.equals(plain, atRest));
        // ISO-8859-1 maps each byte to one character, so the search looks at the raw bytes.
        assertFalse(new String(atRest, StandardCharsets.ISO_8859_1).contains("%PDF"));
        // The preference for cid c7 reads 1 once the file is encrypted.
        assertEquals(1, context.getSharedPreferences("file_encryption_decryption_status_pref", 0).getInt("c7", 0));

        // A second run with mode 1, as the PDF screen gives it, must still leave a file that a
        // single decrypt turns back into the original bytes.
        new EncryptPdfTask(dataVo.isCan_email(), "c7", dataVo, context, 1, "bi").run();
        new DecryptPdfTask(pdfFile, pdfFileName, "c7", false, null, dataVo.isCan_email(), dataVo.getAudioUrl())
                .decryptFile(pdfFile, pdfFileName, "c7");
        assertArrayEquals(plain, Files.readAllBytes(pdfFile.toPath()));
    }
}
