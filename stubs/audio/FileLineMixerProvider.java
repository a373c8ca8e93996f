/*
 * Stand-in for a sound card's capture line (microphone / line in), for machines without one.
 * A Java Sound mixer provider whose one mixer offers a TargetDataLine that plays back the sound
 * file named by the system property "selrotix.audio.file", converted by AudioSystem to the format
 * the line is opened with, starting over at the file's end. With no file named it offers no line.
 * Not part of SelroTix itself; built by the Maven build into target/stubs.jar.
 */
package stubs.audio;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class FileLineMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("File line", "stand-in", "Plays a sound file as capture line", "1.0") { };

    static File file() {
        String name = System.getProperty("selrotix.audio.file");
        return name == null ? null : new File(name);
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        return file() == null ? new Mixer.Info[0] : new Mixer.Info[] { INFO };
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO || file() == null) {
            throw new IllegalArgumentException("no such mixer: " + info);
        }
        return new FileMixer();
    }

    /** The mixer: one kind of target line, reading the named file. */
    static class FileMixer extends BaseLine implements Mixer {
        static final int BUFFER_SIZE = 32768;

        FileMixer() {
            super(new Line.Info(Mixer.class));
        }

        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[] { lineInfo(null) }; }
        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
        }

        static DataLine.Info lineInfo(AudioFormat format) {
            AudioFormat[] formats = format == null ? new AudioFormat[0] : new AudioFormat[] { format };
            return new DataLine.Info(TargetDataLine.class, formats, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
        }

        /** A target line whose formats the file can be converted to. */
        public boolean isLineSupported(Line.Info info) {
            if (file() == null || !info.getLineClass().isAssignableFrom(TargetDataLine.class)) {
                return false;
            }
            if (!(info instanceof DataLine.Info)) {
                return true;
            }
            try (AudioInputStream in = AudioSystem.getAudioInputStream(file())) {
                for (AudioFormat f : ((DataLine.Info) info).getFormats()) {
                    if (!f.matches(in.getFormat()) && !AudioSystem.isConversionSupported(f, in.getFormat())) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("line not supported: " + info);
            }
            return new FileTargetDataLine();
        }

        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line[] getSourceLines() { return new Line[0]; }
        /**
         * This always returns an empty array, although Java Sound mixers list the lines currently
         * open on them.
         */
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    }

    /** The capture line: the file's audio in the opened format, looped. */
    static class FileTargetDataLine extends BaseLine implements TargetDataLine {
        AudioFormat format;
        AudioInputStream stream;
        int bufferSize = FileMixer.BUFFER_SIZE;
        long frames;
        boolean running;

        FileTargetDataLine() {
            super(FileMixer.lineInfo(null));
        }

        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            this.format = format;
            this.bufferSize = bufferSize > 0 ? bufferSize : FileMixer.BUFFER_SIZE;
            stream = openStream();
            open = true;
        }

        public void open(AudioFormat format) throws LineUnavailableException {
            open(format, FileMixer.BUFFER_SIZE);
        }

        AudioInputStream openStream() throws LineUnavailableException {
            try {
                AudioInputStream in = AudioSystem.getAudioInputStream(file());
                return in.getFormat().matches(format) ? in : AudioSystem.getAudioInputStream(format, in);
            } catch (Exception e) {
                throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
            }
        }

        /**
         * read hands out file data at once, whether or not start was called; a real capture line
         * delivers data only as fast as it is captured.
         */
        public int read(byte[] b, int off, int len) {
            int frameSize = format.getFrameSize();
            len -= len % frameSize;
            int done = 0;
            try {
                while (done < len) {
                    int n = stream.read(b, off + done, len - done);
                    if (n <= 0) {          // end of the file: start over
                        stream.close();
                        stream = openStream();
                        if (n == 0) {
                            break;
                        }
                    } else {
                        done += n;
                    }
                }
            } catch (IOException | LineUnavailableException e) {
                return -1;
            }
            frames += done / frameSize;
            return done;
        }

        public void close() {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // closing anyway
            }
            running = false;
            super.close();
        }

        /**
         * Both do nothing here; on Java Sound lines, flush discards captured data that has not
         * been read and drain waits until the buffer is empty.
         */
        public void drain() { }
        public void flush() { }
        public void start() { running = true; }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return bufferSize; }
        /**
         * Always the full buffer size here, where a Java Sound capture line reports only the bytes
         * it can deliver without blocking.
         */
        public int available() { return bufferSize; }
        public int getFramePosition() { return (int) frames; }
        public long getLongFramePosition() { return frames; }
        public long getMicrosecondPosition() { return format == null ? 0 : (long) (frames * 1e6 / format.getFrameRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }

    /** What mixer and line share: open state, no controls, no listeners. */
    abstract static class BaseLine implements Line {
        final Line.Info info;
        boolean open;

        BaseLine(Line.Info info) { this.info = info; }

        public Line.Info getLineInfo() { return info; }
        public void open() throws LineUnavailableException { open = true; }
        public void close() { open = false; }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are dropped, so no OPEN, CLOSE, START or STOP events are sent, unlike Java
         * Sound lines, which send them.
         */
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }
}
