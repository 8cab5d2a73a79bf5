/*
 * Checks AudioPlayer's blocking and asynchronous playback against a mixer provider whose played
 * list records each line as its type and byte count. wav builds files at 16 bytes a millisecond,
 * so each expected entry is the length times 16. waitFor polls that list after the asynchronous
 * calls. The list is cleared before each test.
 */
package AldaTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.sound.StandInMixerProvider;

/** Plays on the sound card stand-in in stubs/sound, which records what each line played. */
class AudioPlayerTest {

    /** A WAV of the given length: 8000 frames a second, 16-bit mono, so 16 bytes a millisecond. */
    static File wav(int millis) throws Exception {
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // For example, 300 ms gives 4800 bytes, hence the "Clip 4800" entry.
        byte[] data = new byte[millis * 16];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        File file = File.createTempFile("sound", ".wav");
        // The frame count is bytes / 2, since each 16-bit mono frame takes two bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / 2), AudioFileFormat.Type.WAVE, file);
        return file;
    }

    static void waitFor(int entries) throws Exception {
        // Polls every 10 ms for at most 500 rounds, about five seconds, and returns even if fewer
        // entries arrived.
        for (int i = 0; i < 500 && StandInMixerProvider.played.size() < entries; i++) Thread.sleep(10);
    }

    /** Where an entry of /proc/self/fd leads, or null once it is gone. */
    static Path readLink(Path fd) {
        try {
            return Files.readSymbolicLink(fd);
        } catch (Exception gone) {
            return null;
        }
    }

    @BeforeEach
    void clear() {
        StandInMixerProvider.played.clear();
    }

    @Test
    void playClipBlocksUntilTheWholeClipIsPlayed() throws Exception {
        long start = System.currentTimeMillis();
        File clip = wav(300);
        AudioPlayer.playClip(clip);
        // Playing must take at least the clip's length.
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertEquals(List.of("Clip 4800"), StandInMixerProvider.played);
        // the file is closed again
        try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
            // Reads this process's open descriptors through /proc, so this check needs Linux.
            assertTrue(open.noneMatch(fd -> clip.toPath().equals(readLink(fd))));
        }
    }

    @Test
    void streamFileBlocksUntilTheLineHasDrained() throws Exception {
        long start = System.currentTimeMillis();
        AudioPlayer.streamFile(wav(700));
        assertTrue(System.currentTimeMillis() - start >= 700);
        assertEquals(List.of("SourceDataLine 11200"), StandInMixerProvider.played);
    }

    @Test
    void asyncFormsPlayEachFileInTurn() throws Exception {
        // The missing middle file produces no entry, and the others still play in order: 100 and
        // 200 ms give 1600 and 3200 bytes.
        AudioPlayer.playClipsAsync(new File[] {wav(100), new File("/no/such.wav"), wav(200)});
        waitFor(2);
        assertEquals(List.of("Clip 1600", "Clip 3200"), StandInMixerProvider.played);
        StandInMixerProvider.played.clear();
        AudioPlayer.streamFilesAsync(new File[] {wav(100), wav(100)});
        waitFor(2);
        assertEquals(List.of("SourceDataLine 1600", "SourceDataLine 1600"), StandInMixerProvider.played);
        StandInMixerProvider.played.clear();
        AudioPlayer.playClipAsync(wav(100));
        AudioPlayer.streamFileAsync(wav(150));
        waitFor(2);
        // The two calls run independently, so either may finish first, and only membership is
        // checked.
        assertTrue(StandInMixerProvider.played.containsAll(List.of("Clip 1600", "SourceDataLine 2400")), StandInMixerProvider.played.toString());
    }
}
