/*
 * Stand-in for a sound card, which this machine lacks: a Java Sound MixerProvider (registered in
 * META-INF/services) whose one mixer hands out a Clip and a SourceDataLine. They consume the audio
 * at the format's rate, send OPEN, START, STOP and CLOSE line events, and record what they played
 * in StandInMixerProvider.played. It sits on the test classpath (and on a try's classpath).
 */
package standin.sound;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {
    /** One entry a line, when it closes: its kind and the bytes it played, e.g. "Clip 4800". */
    public static final List<String> played = Collections.synchronizedList(new ArrayList<String>());

    static final Mixer.Info INFO = new Mixer.Info("Stand-in mixer", "bifra_libs tests", "no sound card", "1") {};
    static final Mixer MIXER = new StandInMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) throw new IllegalArgumentException("not this provider's mixer");
        return MIXER;
    }

    static class StandInMixer implements Mixer {
        static final Line.Info[] SOURCES = {new Line.Info(Clip.class), new Line.Info(SourceDataLine.class)};

        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return SOURCES; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? new Line.Info[] {info} : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass() == Clip.class || info.getLineClass() == SourceDataLine.class;
        }

        public Line getLine(Line.Info info) {
            AudioFormat format = info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0
                    ? ((DataLine.Info) info).getFormats()[0] : null;
            if (info.getLineClass() == Clip.class) return new StandInClip(format);
            if (info.getLineClass() == SourceDataLine.class) return new StandInSourceDataLine(format);
            throw new IllegalArgumentException("unsupported line " + info);
        }

        public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no sync"); }
        public void unsynchronize(Line[] lines) {}
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() {}
        public void close() {}
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        public void addLineListener(LineListener listener) {}
        public void removeLineListener(LineListener listener) {}
    }
}
