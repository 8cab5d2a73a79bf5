/*
 * Part of the sound card stand-in (see StandInMixerProvider): a Clip that holds the whole audio
 * and plays it from its frame position at the format's rate.
 */
package standin.sound;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;

/**
 * Looping is refused here: loop and setLoopPoints always throw IllegalArgumentException, which a
 * Java Sound Clip does only for invalid loop points.
 */
class StandInClip extends StandInLine implements Clip {
    byte[] data = new byte[0];
    int position;

    StandInClip(AudioFormat format) {
        super(format);
    }

    synchronized int take(int max) {
        if (position >= data.length) return -1;
        int n = Math.min(max, data.length - position);
        position += n;
        return n;
    }

    public void open(AudioFormat format, byte[] bytes, int offset, int length) throws LineUnavailableException {
        data = java.util.Arrays.copyOfRange(bytes, offset, offset + length);
        opened(format);
    }

    public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
        byte[] bytes = stream.readAllBytes();
        open(stream.getFormat(), bytes, 0, bytes.length);
    }

    public synchronized void setFramePosition(int frames) { position = Math.min(data.length, frames * format.getFrameSize()); }
    public void setMicrosecondPosition(long microseconds) { setFramePosition((int) (microseconds * format.getFrameRate() / 1000000L)); }
    public int getFrameLength() { return data.length / format.getFrameSize(); }
    public long getMicrosecondLength() { return (long) (getFrameLength() * 1000000L / format.getFrameRate()); }
    public void setLoopPoints(int start, int end) { throw new IllegalArgumentException("no loops"); }
    public void loop(int count) { throw new IllegalArgumentException("no loops"); }
    public void flush() {}
    public int available() { return 0; }
    public int getBufferSize() { return data.length; }
}
