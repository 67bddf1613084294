// Stand-in of the phone's microphone behind android.media.MediaRecorder. Robolectric's own shadow
// (ShadowMediaRecorder) keeps the recorder's settings and states but writes no file; this one also
// writes, when a recording stops, the file the app asked for: AMR-NB audio of the recorded length,
// one 20 ms frame of no speech each (the stand-in hears silence). For Robolectric's ShadowMediaPlayer,
// which plays nothing, mediaInfo gives the length of such a file (Host installs it).
package shadows;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    private static final byte[] MAGIC = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    /** Bytes after the header byte of each AMR-NB frame type; 15 is "no data". */
    private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
    private static final byte NO_DATA = (byte) (15 << 3 | 4);

    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        byte[] frames = new byte[(int) ((System.currentTimeMillis() - startedAt) / 20)];
        Arrays.fill(frames, NO_DATA);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(MAGIC);
            out.write(frames);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The length of an AMR-NB file given to a MediaPlayer; null for anything else. */
    public static MediaInfo mediaInfo(DataSource source) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Paths.get((String) ReflectionHelpers.getField(source, "dataSource")));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (i >= bytes.length || bytes[i] != MAGIC[i]) {
                return null;
            }
        }
        int frames = 0;
        for (int i = MAGIC.length; i < bytes.length; i += 1 + FRAME_SIZES[(bytes[i] >> 3) & 15]) {
            frames++;
        }
        return new MediaInfo(frames * 20, 0);
    }
}
