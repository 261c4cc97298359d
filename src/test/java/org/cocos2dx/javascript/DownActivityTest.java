/*
 * Exercises DownActivity against a local HTTP server that the test owns. A link to a real PNG must
 * be saved as a JPEG file and inserted into the media store. A non-image or a 404 must save
 * nothing and still finish the activity. The static QR helpers are checked by decoding the
 * generated code with ZXing and by placing it on a red image, and the gallery helper by the insert
 * it records.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * DownActivity saves the image at a link, its QR helpers and the gallery. The
 * gallery needs insertImage, which works in the NATIVE graphics mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownActivityTest {
    private HttpServer server;
    private Context app;
    private File saveDir;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The folder the activity saves into, listed afterwards by the tests.
        saveDir = new File(app.getFilesDir(), "testDown");
        // A black 300x200 PNG; the saved JPEG must keep that size.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Port 0 lets the system pick a free port, which download reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /image.png returns PNG bytes. /missing answers 404 with a text body, and every
            // other path answers 200 with text, so an undecodable success can be tested apart from
            // an HTTP error.
            byte[] body = exchange.getRequestURI().getPath().equals("/image.png") ? png.toByteArray() : "no image".getBytes();
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private DownActivity download(String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // create alone is enough to start the download, and the activity finishes itself when it
        // is done.
        return Robolectric.buildActivity(DownActivity.class, new Intent().putExtra("urlStr", url)).create().get();
    }

    @Test
    public void linkedImageIsSavedAsJpegAndAddedToTheGallery() throws Exception {
        DownActivity activity = download("/image.png");
        // The log line comes from the finished save, so the test waits on it before checking the
        // toast and the file.
        AppStart.awaitLog("QRcode", "保存成功2");
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        File[] saved = saveDir.listFiles();
        assertEquals(1, saved.length);
        // The name is digits followed by code.jpg, so it is not fixed and is read from the listing
        // instead.
        assertTrue(saved[0].getName().matches("\\d+code\\.jpg"));
        assertJpeg(saved[0], 300, 200);
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());

        // This message makes a second copy named with 1 in front of the first name, plus one more
        // toast and one more gallery insert.
        activity.mHandler.sendEmptyMessage(1997188250);
        shadowOf(Looper.getMainLooper()).idle();
        File withCode = new File(saveDir, "1" + saved[0].getName());
        assertJpeg(withCode, 300, 200);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    private static void assertJpeg(File file, int width, int height) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // FF D8 is the JPEG start-of-image marker, which shows the PNG was re-encoded rather than
        // copied.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {bytes[0], bytes[1]});
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }

    @Test
    public void failedDownloadsSaveNothingAndFinish() throws Exception {
        DownActivity notAnImage = download("/page.html");
        // A text body decodes to no bitmap, so the save fails and is logged.
        AppStart.awaitLog("QRcode", "保存失败");
        assertTrue(notAnImage.isFinishing());

        ShadowLog.clear();
        DownActivity missing = download("/missing");
        // For the 404 the test waits for the itl-p closing line, then requires any file left
        // behind to be empty and no toast to have been shown.
        AppStart.awaitLog("itl-p", "资源释放完毕");
        for (File file : saveDir.listFiles()) {
            assertEquals(0, file.length());
        }
        assertTrue(missing.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void qrCodeReadsBackAndGoesAtTheBottomRight() throws Exception {
        // Empty content and a negative width both yield null instead of throwing.
        assertNull(DownActivity.createQRCodeBitmap("", 120, 120, "UTF-8", "H", "0", Color.BLACK, Color.WHITE));
        assertNull(DownActivity.createQRCodeBitmap("abc", -1, 120, "UTF-8", "H", "0", Color.BLACK, Color.WHITE));
        Bitmap code = DownActivity.createQRCodeBitmap("https://example.org/invite?id=7", 120, 120, "UTF-8", "H", "0", Color.BLACK, Color.WHITE);
        int[] pixels = new int[120 * 120];
        code.getPixels(pixels, 0, 120, 0, 0, 120, 120);
        // Reads the code back from its ARGB pixels to prove it encodes the given text.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(120, 120, pixels)));
        assertEquals("https://example.org/invite?id=7", new QRCodeReader().decode(binary).getText());

        File image = new File(app.getFilesDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // On a 300x200 image a 120x120 code lands at x 180 and y 80, that is 300 minus 120 and 200
        // minus 120. The pixel just above and to the left stays red, and the code's corners match
        // the image's bottom-right corner.
        Bitmap combined = DownActivity.addQRCodeToImage(image.getPath(), code);
        assertEquals(Color.RED, combined.getPixel(179, 79));
        assertEquals(code.getPixel(0, 0), combined.getPixel(180, 80));
        assertEquals(code.getPixel(119, 119), combined.getPixel(299, 199));
    }

    @Test
    public void galleryTakesOnlyFilesThatExist() throws Exception {
        // An empty path and a path to a missing file both give false, with no insert.
        assertFalse(DownActivity.insertMediaPic(app, ""));
        assertFalse(DownActivity.insertMediaPic(app, new File(app.getFilesDir(), "none.jpg").getPath()));
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertTrue(DownActivity.insertMediaPic(app, photo.getPath()));
        // The insert targets the external images table.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());

        // Built but never created, since deleteImage and isRAW need no lifecycle.
        DownActivity activity = Robolectric.buildActivity(DownActivity.class).get();
        activity.deleteImage(photo.getPath());
        assertFalse(photo.exists());
        // isRAW follows the external storage state: true when it is mounted and false when it is
        // removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(DownActivity.isRAW());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(DownActivity.isRAW());
    }
}
