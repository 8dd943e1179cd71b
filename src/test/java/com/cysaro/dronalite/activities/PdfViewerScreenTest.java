/*
 * Checks the path of a PDF tapped in the News list: download, encrypted storage, decryption,
 * display. A new stub server per test serves a two-page PDF plus a content item pointing at it.
 * The download service, which Robolectric only records, is run by hand until the page counter
 * reads "1/2". The decrypted file must then match the served bytes exactly.
 */
package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cysaro.dronalite.OnServer;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** A PDF tapped in its list: downloaded from the server, kept encrypted, decrypted to be shown, and its pages counted. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewerScreenTest {

    /**
     * A minimal PDF whose page tree holds two pages (Count 2). ISO-8859-1 maps each character to
     * exactly one byte.
     */
    static final byte[] PDF = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n%%EOF\n")
            .getBytes(StandardCharsets.ISO_8859_1);
    /**
     * pdf_size is taken from the real byte count of PDF, so the size the item declares matches
     * what is served.
     */
    static final String HANDBOOK = "{\"cid\":\"7004\",\"type\":\"pdf\",\"title\":\"Staff handbook\",\"description\":\"Two pages\","
            + "\"author\":\"Editor\",\"modify_date\":\"2026-12-04 09:00:00\",\"view\":\"0\",\"can_comment\":\"1\",\"can_recommend\":\"1\","
            + "\"pdf_url\":{\"pdf_url\":\"https://files.example/media/handbook.pdf\",\"pdf_size\":\"" + PDF.length + "\"}}";

    Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app expects external storage to be mounted before it downloads, so the state is set
        // before any screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        ContentScreens.startServerWithMedia("handbook.pdf", PDF, HANDBOOK);
        OnServer.freshApp(app);
        OnServer.signIn(app);
    }

    @After
    public void stopServer() {
        OnServer.settle();
        OnServer.stop();
    }

    @Test
    public void aTappedPdfIsDownloadedAndItsPagesCounted() throws Exception {
        // Row 3 of News is where the handbook item is expected, and tapping it must start
        // PdfViewerScreen.
        Intent open = ContentScreens.tapInNews(3, PdfViewerScreen.class);
        PdfViewerScreen pdf = Robolectric.buildActivity(PdfViewerScreen.class, open).setup().get();
        OnServer.idleUntil("the page count", OnServer.WAIT, () -> {
            runDownloads();
            // "1/2" means page 1 of the two pages counted from the document.
            return pdf.pageCountText.getText().toString().equals("1/2");
        });
        // The file the viewer holds must equal the server's bytes after the encrypt-then-decrypt
        // round trip.
        assertArrayEquals("the server's bytes, encrypted on arrival and decrypted to be shown", PDF, Files.readAllBytes(pdf.pdfFile.toPath()));
    }

    /** What Android does for a download: runs the download service the app starts (Robolectric only records the start) and lets time pass for the downloader's callbacks. */
    void runDownloads() {
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null && FileDownloadService.SharedMainProcessService.class.getName().equals(started.getComponent().getClassName())) {
            // The download service is started once with startId 1, in place of Android running the
            // recorded start.
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, started).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
