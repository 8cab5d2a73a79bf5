/*
 * Part of the sound card stand-in (see StandInMixerProvider): a SourceDataLine with a half-second
 * buffer; write blocks while it is full, and the player drains it at the format's rate.
 */
package standin.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Writes reach no device: queued bytes are only counted, and the player drops about 10 ms of them
 * at a time. A buffer opened without a size holds 50 such steps.
 */
class StandInSourceDataLine extends StandInLine implements SourceDataLine {
    int bufferSize, queued;

    StandInSourceDataLine(AudioFormat format) {
        super(format);
    }

    synchronized int take(int max) {
        int n = Math.min(max, queued);
        queued -= n;
        notifyAll();
        return n;
    }

    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        opened(format);
        this.bufferSize = bufferSize > 0 ? bufferSize : bytesPer10ms() * 50;
    }

    public void open(AudioFormat format) throws LineUnavailableException { open(format, 0); }
    public void open() throws LineUnavailableException { open(format, 0); }

    public synchronized int write(byte[] bytes, int offset, int length) {
        int written = 0;
        while (written < length && open) {
            int n = Math.min(length - written, bufferSize - queued);
            if (n == 0) {
                try { wait(20); } catch (InterruptedException e) { break; }
                continue;
            }
            queued += n;
            written += n;
        }
        return written;
    }

    public synchronized int available() { return bufferSize - queued; }
    public int getBufferSize() { return bufferSize; }
    public synchronized void flush() { queued = 0; notifyAll(); }
}
