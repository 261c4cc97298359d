/*
 * Downloads an image from a URL passed in the launching intent, stores it as a JPEG in a testDown
 * folder under the app's files directory, and registers it with the system gallery. onCreate saves
 * the activity in a static field that the static helpers and the handler read through getInstance,
 * then saveImage runs the download on a background thread. Worker threads report back through
 * mHandler messages, which run on the thread that created the activity; the handler adds the file
 * to the media store, shows a toast and finishes the activity. A second path stamps a generated QR
 * code onto the saved image's bottom-right corner and saves the result under FILE_NAME_FINNAL
 * before registering it the same way.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

public class DownActivity extends Activity {
    /**
     * The timestamp is taken once at construction, so each activity instance gets its own download
     * name, and every handler case rebuilds its path from this same field.
     */
    private String FILE_NAME = System.currentTimeMillis()+"code.jpg";
    /**
     * The composited copy's name is the download name with a leading 1; if currentTimeMillis
     * returned 5000, the download is 5000code.jpg and the QR version is 15000code.jpg, so the
     * original is not overwritten.
     */
    private String FILE_NAME_FINNAL = "1"+FILE_NAME;

    private String SAVE_IMAGE = "1001";
    private String SAVE_IMAGE_AND_QR = "1002";


    /**
     * Returns the instance stored by the latest onCreate; it is null before the first onCreate,
     * and generateCode and the handler reach the activity only through it.
     */
    public static DownActivity getInstance(){
        return actInstance;
    }

    private static DownActivity actInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before generateCode runs, because the worker thread reaches saveImage
        // through getInstance rather than through this reference.
        actInstance = this;
        // The URL arrives as the intent extra urlStr; a missing extra gives null.
        String urlStr = this.getIntent().getStringExtra("urlStr");
        Log.d("下载", "DownloadImage进来了" + urlStr);
        if(urlStr != ""){
            generateCode(urlStr);
        }
    }

    /**
     * 下载网络图片
     * @param url 图片网络地址
     */
    public static void generateCode(String url) {
        //下载图片
        new Thread(() -> {
            // This thread only calls saveImage, which starts its own worker, so the network and
            // file work happen on that second thread and results come back through mHandler.
            DownActivity.getInstance().saveImage(url);
        }).start();

    }

    /**
     * Returns null for empty content, a negative width or height, or a WriterException; otherwise
     * an ARGB_8888 bitmap of exactly width by height with set modules in color_black and the rest
     * in color_white.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                            String character_set, String error_correction_level,
                                            String margin, int color_black, int color_white) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // 宽和高>=0
        if (width < 0 || height < 0) {
            return null;
        }


        try {
            // 设置参数
            Map<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            // Each hint is added only when its string is non-empty, so callers can pass null or an
            // empty string to leave that setting to the encoder.
            if (!TextUtils.isEmpty(character_set)) {
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction_level)) {
                //容错级别
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction_level);
            }
            if (!TextUtils.isEmpty(margin)) {
                //空白边距
                hints.put(EncodeHintType.MARGIN, margin);
            }

            // 生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    width, height, hints);
            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[width * height];
            // Row-major flattening: pixel (x, y) goes to index y * width + x, so in a 120-wide
            // code the pixel x=5, y=2 lands at 245, the layout setPixels reads with stride width.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = color_black;
                    } else {
                        pixels[y * width + x] = color_white;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;

    }


    /**
     * Loads the image at path and returns a new bitmap of the same size and config with qrBitmap
     * drawn so its bottom-right corner meets the base image's bottom-right corner.
     */
    public static Bitmap addQRCodeToImage(String path, Bitmap qrBitmap) {
        // 加载底层图片
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        // 创建与底层图片同尺寸的位图
        Bitmap combinedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(combinedBitmap);

        // 绘制底层图片
        canvas.drawBitmap(bitmap, 0, 0, null);

        // 绘制二维码图像
        int left = bitmap.getWidth() - qrBitmap.getWidth();
        // For an 800x600 base and a 120x120 code, left is 680 and top is 480; a code larger than
        // the base gives negative offsets and is clipped by the canvas.
        int top = bitmap.getHeight() - qrBitmap.getHeight();
        canvas.drawBitmap(qrBitmap, left, top, null);
        return combinedBitmap;
    }

    /**
     * Created while the activity is constructed, so messages posted from the worker threads are
     * handled on that thread; each case first removes other queued messages with its own code so a
     * duplicate is not handled again.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Builds a 120x120 QR code from a fixed string with UTF-8, level H and zero
                // margin, overlays it on the FILE_NAME image and saves that as FILE_NAME_FINNAL;
                // it returns early so the activity stays open until saveBitmapToFile's follow-up
                // message arrives.
                case 1997188250:{
                    mHandler.removeMessages(1997188250);
                    Log.d("QRcode","保存成功1");
                    // getExternalFilesDir ignores its second argument, so this path is the files
                    // directory plus /testDown/ plus the name, the same path saveImage writes to.
                    Log.d("QRcode","FILE_NAME = " + getExternalFilesDir(DownActivity.getInstance(), "/testDown/"+FILE_NAME).getAbsolutePath() + "/testDown/"+FILE_NAME);
                    Bitmap tempBitmap = createQRCodeBitmap("fdsfdsfds", 120, 120, "UTF-8",
                            "H", "0", Color.BLACK, Color.WHITE);
                    Bitmap myBitmap = addQRCodeToImage(getExternalFilesDir(DownActivity.getInstance(), "/testDown/"+FILE_NAME).getAbsolutePath() + "/testDown/"+FILE_NAME, tempBitmap);
                    saveBitmapToFile(myBitmap);
                    return;
                } //添加二维码并保存
                // Failure code posted by the catch blocks of both save routines; it only logs,
                // then reaches finish().
                case 1997188251:{
                    mHandler.removeMessages(1997188251);
                    Log.d("QRcode","保存失败");
                    break;
                } //失败
                // Posted by saveBitmapToFile after the composited JPEG is written; registers
                // FILE_NAME_FINNAL with the gallery and shows the toast only when insertMediaPic
                // returns true.
                case 1997188252:{
                    mHandler.removeMessages(1997188252);
                    Log.d("QRcode","保存成功2");
                    Log.d("QRcode","FILE_NAME_FINNAL = " + getExternalFilesDir(DownActivity.getInstance(), "/testDown/"+FILE_NAME_FINNAL).getAbsolutePath() + "/testDown/"+FILE_NAME_FINNAL);
                    String filePath = getExternalFilesDir(DownActivity.getInstance(), "/testDown/"+FILE_NAME_FINNAL).getAbsolutePath() + "/testDown/"+FILE_NAME_FINNAL;
                    if(insertMediaPic(DownActivity.getInstance(), filePath)){
                        Toast.makeText(DownActivity.getInstance(), "图片保存成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Posted by saveImage after the downloaded JPEG is written; the same gallery step
                // as the case above, but for FILE_NAME.
                case 1001:{
                    mHandler.removeMessages(1001);
                    Log.d("QRcode","保存成功2");
                    Log.d("QRcode","FILE_NAME = " + getExternalFilesDir(DownActivity.getInstance(), "/testDown/"+FILE_NAME).getAbsolutePath() + "/testDown/"+FILE_NAME);
                    String filePath = getExternalFilesDir(DownActivity.getInstance(), "/testDown/"+FILE_NAME).getAbsolutePath() + "/testDown/"+FILE_NAME;
                    if(insertMediaPic(DownActivity.getInstance(), filePath)){
                        Toast.makeText(DownActivity.getInstance(), "图片保存成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                } //保存成功
            }
            // Reached after each break and for any unlisted code; only the compositing case
            // returns before it.
            finish();
        }

    };

    /** 删除图片 */
    public void deleteImage(String filePath) {
        // 创建File对象，指定图片路径
        File file = new File(filePath);

        // 检查文件是否存在
        if (file.exists()) {
            // 删除文件
            file.delete();
        } else {
            // A missing file only prints to standard output; the method returns nothing in either
            // case.
            System.out.println("File does not exist");
        }
    }


    /**
     * 保存图片到系统相册。
     *
     * @param picture 图片文件路径。
     */
    public static boolean insertMediaPic(Context context, String picture) {

        // A null or empty path returns false without touching the media store.
        if (TextUtils.isEmpty(picture)) {
            return false;
        }

        File file = new File(picture);
        // From Android 10 the image is added through insertImage with the file name as its title;
        // a missing file or any exception from that call yields false.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (file.exists()) {
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(),
                            null);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } else {
            // Older versions instead insert a row whose DATA column points at the existing file,
            // then broadcast a media-scan request for it; this branch returns true without
            // checking the file or the insert result.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis() + "");
            context.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + file.getAbsolutePath())));

            return true;
        }

    }

    /**
     * True only when external storage reports MEDIA_MOUNTED; any exception from the state query is
     * logged and gives false.
     */
    public static boolean isRAW() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The type argument is ignored and the app's private files directory is returned, so every
     * path this class builds resolves under that directory rather than under external storage.
     */
    public static File getExternalFilesDir(Context context, String type){
        File dir = context.getFilesDir();
        return dir;
    }

    /**
     * Writes bitmap as a quality-100 JPEG to testDown/FILE_NAME_FINNAL and posts 1997188252, or
     * 1997188251 on an exception; if the folder or file cannot be created it logs, returns and
     * posts nothing.
     */
    public void saveBitmapToFile(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            // 尝试创建Test文件夹
            String FILE_PATH = getExternalFilesDir(DownActivity.getInstance(), "testDown").getAbsolutePath() + "/testDown/";
            File TestDir = new File(FILE_PATH);
            if (!TestDir.exists()) {
                if (!TestDir.mkdirs()) {
                    Log.i("itl-p", "创建Test文件夹失败");
                    return;
                }
            }
            // 尝试创建图片文件
            FILE_PATH = getExternalFilesDir(DownActivity.getInstance(), "testDown").getAbsolutePath() + "/testDown/"+ FILE_NAME_FINNAL;
            File file = new File(FILE_PATH);
            if (!file.exists()) {
                Log.i("itl-p", "创建图片文件");
                if (!file.createNewFile()) {
                    Log.i("itl-p", "创建图片文件失败");
                    return;
                }
            }

           // 写入文件
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // msg.obj carries the path, but the handler rebuilds it from FILE_NAME_FINNAL instead
            // of reading obj.
            Message msg = new Message();
            msg.what = 1997188252;
            msg.obj = FILE_PATH;
            //通知主线程
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fos.close();
                bitmap.recycle();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            //通知主线程
            mHandler.sendEmptyMessage(1997188251);
        } finally {
            // After a successful write this recycles the bitmap, so the caller must not draw or
            // reuse it once the method returns.
            try {
                fos.close();
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("itl-p", "资源释放完毕");
        }

    }

    /**
     * 保存图片到本地
     * @param url 请求网络地址
     */
    public void saveImage(final String url) {

        //请求网络
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Declared outside the try so catch and finally can release whatever was opened;
                // any exception those release calls throw is caught and logged.
                InputStream is = null;
                FileOutputStream fos = null;
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    // 尝试创建Test文件夹
                    String FILE_PATH = getExternalFilesDir(DownActivity.getInstance(), "testDown").getAbsolutePath() + "/testDown/";
                    File TestDir = new File(FILE_PATH);
                    if (!TestDir.exists()) {
                        if (!TestDir.mkdirs()) {
                            Log.i("itl-p", "创建Test文件夹失败");
                            return;
                        }
                    }
                    // 尝试创建图片文件
                    FILE_PATH = FILE_PATH + FILE_NAME;
                    File file = new File(FILE_PATH);
                    if (!file.exists()) {
                        Log.i("itl-p", "创建图片文件");
                        if (!file.createNewFile()) {
                            Log.i("itl-p", "创建图片文件失败");
                            return;
                        }
                    }
                    Log.i("itl-p", "请求网络位置：" + url);
                    Log.i("itl-p", "保存本地位置：" + FILE_PATH);
                    //统一资源定位器
                    URL u = new URL(url);
                    //连接网络对象
                    connection = (HttpURLConnection) u.openConnection();
                    // The 5000 ms limit applies to connecting only; a status other than 200 skips
                    // the write and posts no message, leaving the empty file in place.
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    if (connection.getResponseCode() == 200) {
                        Log.i("itl-p", "网络请求成功");
                        is = connection.getInputStream();
                        //使用工厂把网络的输入流生产Bitmap
                        bitmap = BitmapFactory.decodeStream(is);
                        //返回一个文件输出流对象
                        fos = new FileOutputStream(file);
                        // The stream is decoded and re-encoded at quality 100 rather than copied
                        // byte for byte, so the saved file is JPEG whatever format the server
                        // sent.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                        Log.i("itl-p", "写入完毕");

                        // Code 1001 tells the handler to register FILE_NAME with the gallery and
                        // finish.
                        Message msg = new Message();
                        msg.what = 1001;
                        msg.obj = FILE_PATH;
                        //通知主线程
                        mHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        fos.close();
                        is.close();
                        connection.disconnect();
                        bitmap.recycle();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    //通知主线程
                    mHandler.sendEmptyMessage(1997188251);
                } finally {
                    // finish is requested here from the worker thread whatever the outcome,
                    // separately from the handler's own finish call.
                    DownActivity.this.finish();
                    try {
                        connection.disconnect();
                        fos.close();
                        is.close();
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.i("itl-p", "资源释放完毕");

                }
            }

        }).start();
    }
}
