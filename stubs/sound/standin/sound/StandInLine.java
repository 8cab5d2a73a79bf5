/*
 * Part of the sound card stand-in (see StandInMixerProvider): what the Clip and the
 * SourceDataLine share. A player thread consumes the audio at the format's byte rate while the
 * line runs.
 */
package standin.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * No sound reaches a device here, unlike a Java Sound line: a daemon thread only counts bytes in
 * steps of about 10 ms, and the frame position follows that count. Closing also appends the line's
 * kind and byte count to StandInMixerProvider.played, and no controls are offered.
 */
abstract class StandInLine implements DataLine {
    final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
    AudioFormat format;
    volatile boolean open, running;
    long playedBytes;
    Thread player;

    StandInLine(AudioFormat format) {
        this.format = format;
    }

    /** Bytes that may be played now; -1 when nothing is left. */
    abstract int take(int max);

    void send(LineEvent.Type type) {
        for (LineListener listener : listeners) listener.update(new LineEvent(this, type, getLongFramePosition()));
    }

    void opened(AudioFormat openFormat) throws LineUnavailableException {
        if (openFormat == null) throw new LineUnavailableException("no audio format");
        format = openFormat;
        open = true;
        send(LineEvent.Type.OPEN);
    }

    int bytesPer10ms() {
        return Math.max(format.getFrameSize(), (int) (format.getFrameRate() / 100) * format.getFrameSize());
    }

    public synchronized void start() {
        if (!open || running) return;
        running = true;
        send(LineEvent.Type.START);
        player = new Thread(() -> {
            while (running) {
                int n = take(bytesPer10ms());
                if (n < 0) break;
                synchronized (this) { playedBytes += n; }
                try { Thread.sleep(10); } catch (InterruptedException e) { break; }
            }
            stop();
        }, "stand-in sound player");
        player.setDaemon(true);
        player.start();
    }

    public void stop() {
        boolean wasRunning;
        synchronized (this) { wasRunning = running; running = false; }
        if (wasRunning) send(LineEvent.Type.STOP);
    }

    public void close() {
        if (!open) return;
        stop();
        open = false;
        StandInMixerProvider.played.add(getClass().getSimpleName().replace("StandIn", "") + " " + playedBytes);
        send(LineEvent.Type.CLOSE);
    }

    public void drain() { while (running && available() < getBufferSize()) Thread.onSpinWait(); }
    public boolean isRunning() { return running; }
    public boolean isActive() { return running; }
    public boolean isOpen() { return open; }
    public AudioFormat getFormat() { return format; }
    public int getFramePosition() { return (int) getLongFramePosition(); }
    public synchronized long getLongFramePosition() { return format == null ? 0 : playedBytes / format.getFrameSize(); }
    public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1000000L / format.getFrameRate()); }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    public javax.sound.sampled.Line.Info getLineInfo() { return new DataLine.Info(getClass().getInterfaces()[0], format); }
    public void open() throws LineUnavailableException { opened(format); }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type control) { return false; }
    public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
    public void addLineListener(LineListener listener) { listeners.add(listener); }
    public void removeLineListener(LineListener listener) { listeners.remove(listener); }
}
