// Stand-in of the phone's H.264 video encoder behind android.media.MediaCodec. Robolectric's
// MediaCodec shadow runs the codec's buffers and hands each queued input to a codec set up on it
// (Host does it for "video/avc"); this one encodes each YUV 4:2:0 semi-planar frame as a JPEG
// picture. Robolectric's MediaMuxer shadow writes the samples to the file as they come, so a saved
// video is a Motion-JPEG stream, one picture a frame.
package shadows;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.shadows.ShadowMediaCodec.CodecConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

public class VideoEncoder implements CodecConfig.Codec {
    /** Room for a 720 x 960 frame, and for its picture. */
    private static final int BUFFER_SIZE = 1 << 20;

    private int width;
    private int height;

    public static CodecConfig config() {
        return new CodecConfig(BUFFER_SIZE, BUFFER_SIZE, new VideoEncoder());
    }

    @Override
    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        if ((flags & MediaCodec.CONFIGURE_FLAG_ENCODE) == 0
                || format.getInteger(MediaFormat.KEY_COLOR_FORMAT) != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            throw new IllegalArgumentException("encodes YUV 4:2:0 semi-planar frames only");
        }
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    @Override
    public void process(ByteBuffer in, ByteBuffer out) {
        if (in.remaining() < width * height * 3 / 2) {
            return;
        }
        int base = in.position();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = base + width * height + (y / 2) * width + (x & ~1);
                int c = 298 * ((in.get(base + y * width + x) & 0xFF) - 16);
                int d = (in.get(uv) & 0xFF) - 128;
                int e = (in.get(uv + 1) & 0xFF) - 128;
                image.setRGB(x, y, clip((c + 409 * e + 128) >> 8) << 16
                        | clip((c - 100 * d - 208 * e + 128) >> 8) << 8 | clip((c + 516 * d + 128) >> 8));
            }
        }
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", picture);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.put(picture.toByteArray());
    }

    private static int clip(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
