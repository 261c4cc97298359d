package channel;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the channel library (not served here). The packaging step writes the channel
 * into the APK as the UTF-8 text of the entry META-INF/channel; this reads it from the installed
 * APK (its ApplicationInfo.sourceDir) and gives null where the APK carries none.
 */
public class ChannelReader {
    public static final String CHANNEL_ENTRY = "META-INF/channel";

    public static ChannelInfo getChannelInfo(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            ZipEntry entry = apk.getEntry(CHANNEL_ENTRY);
            if (entry == null) {
                return null;
            }
            try (InputStream in = apk.getInputStream(entry)) {
                String channel = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                return channel.isEmpty() ? null : new ChannelInfo(channel);
            }
        } catch (IOException e) {
            return null;
        }
    }
}
