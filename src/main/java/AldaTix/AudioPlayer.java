/*
 * Plays audio files in two ways: playClip loads a whole file into a Clip and polls until it stops,
 * while streamFile copies the decoded stream in 4096-byte chunks into a SourceDataLine. Both of
 * these block the caller until playback ends. Each Async variant starts one non-daemon background
 * thread that calls the matching blocking method. The array variants play their files one after
 * another on that single thread, printing and skipping any file that throws. The methods share no
 * state between calls.
 */
package AldaTix;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioPlayer 
{
    public static void playClipsAsync(File[] files)
    {
        // One background thread plays every file in array order; an exception on one file is
        // printed to stderr and the loop moves on to the next.
        Thread streamer  = new Thread(new Runnable() {
            @Override
            public void run() 
            {
                for(int i=0; i<files.length; i++)
                {
                    try 
                    {
                        playClip(files[i]);
                    } 
                    catch (Exception e) 
                    {
                        System.err.println("FileIOLirary::play_files::Exception::"+ e.getMessage());
                    }
                }
            }
        });
        
        // Non-daemon, so the JVM keeps running until playback on this thread finishes, even if the
        // main thread has returned.
        streamer.setDaemon(false);
        streamer.start();
    }
    
    public static void playClipAsync(File file)
    {
        Thread streamer  = new Thread(new Runnable() {
            @Override
            public void run() 
            {
                try 
                {
                    playClip(file);
                } 
                catch (Exception e) 
                {
                    System.err.println("FileIOLirary::play_file::Exception::"+ e.getMessage());
                }
            }
        });
        
        streamer.setDaemon(false);
        streamer.start();
    }
    
    /**
     * Blocks until the clip stops; throws if the file format is unsupported or no matching line is
     * available.
     */
    public static void playClip(File file) throws IOException, InterruptedException, LineUnavailableException, UnsupportedAudioFileException
    {
        AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file);
        // Requests a Clip line that accepts the file's own decoded format.
        DataLine.Info info = new DataLine.Info(Clip.class, audioInputStream.getFormat());
        Clip line = (Clip) AudioSystem.getLine(info);
        
        // The listener only logs line events and does not steer playback.
        line.addLineListener(new LineListener () 
        {
            @Override
            public void update(LineEvent event) 
            {
                if(LineEvent.Type.CLOSE == event.getType())
                {
                    System.out.println("Clip Close");
                }

                if(LineEvent.Type.STOP == event.getType())
                {
                    System.out.println("Clip Stop (Thread:"+Thread.activeCount()+")");
                }

                if(LineEvent.Type.START == event.getType())
                {
                    // Duration is frame count divided by frame rate, e.g. 441000 frames at 44100
                    // frames per second prints 10.00s.
                    float seconds = (float)audioInputStream.getFrameLength() / audioInputStream.getFormat().getFrameRate();
                    System.out.println("Clip Started (Thread:"+Thread.activeCount()+"), Len:"+String.format("%.2f", seconds)+"s.");
                }

                if(LineEvent.Type.OPEN == event.getType())
                {
                    System.out.println("Clip Opened");
                }
            }
        });
        
        
        // A Clip holds the whole stream in memory once opened.
        line.open(audioInputStream);
        Thread.sleep(100);
        line.setFramePosition(0);
        line.start();
        // Short pause after start so the line is running before the poll below, which ends as soon
        // as isRunning reports false.
        Thread.sleep(100);
        while(line.isRunning()) 
        {
            // Polls every 10 ms until playback has stopped.
            Thread.sleep(10);
        }
        line.flush();
        line.close();
        audioInputStream.close();
    }
    
    public static void streamFilesAsync(File[] files)
    {
        Thread streamer  = new Thread(new Runnable() {
            @Override
            public void run() 
            {
                for(int i=0; i<files.length; i++)
                {
                    try 
                    {
                        streamFile(files[i]);
                    } 
                    catch (Exception e) 
                    {
                        System.err.println("FileIOLirary::play_files::Exception::"+ e.getMessage());
                    }
                }
            }
        });
        
        streamer.setDaemon(false);
        streamer.start();
    }
    
    public static void streamFileAsync(File file)
    {
        Thread streamer  = new Thread(new Runnable() {
            @Override
            public void run() 
            {
                try 
                {
                    streamFile(file);
                } 
                catch (Exception e) 
                {
                    System.err.println("FileIOLirary::play_file::Exception::"+ e.getMessage());
                }
            }
        });
        
        streamer.setDaemon(false);
        streamer.start();
    }
    
    /**
     * Blocks until all data has been written and the line's buffer has played out.
     */
    public static void streamFile(File file) throws IOException, LineUnavailableException, UnsupportedAudioFileException
    {
        AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(file);
        AudioFormat audioFormat = audioInputStream.getFormat();
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
        SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
        /*Start the line*/
        System.out.println("File:"+file.getName()+" started");
        // open without arguments uses the format given in the line info and a default buffer size.
        line.open();
        line.start();

        // Free space right after start is taken as the empty-buffer level; the drain wait further
        // down compares against it.
        int availableLen = line.available();
        /*Create a buffer for reading the files*/
        byte[] buffer = new byte[4096]; // the buffer size used for reading the files
        int len = -1; // the length of the read data
        /*Write data to the internal buffer of the data line where it will be delivered to the speaker*/
        while ((len = audioInputStream.read(buffer)) != -1) 
        {
            // write blocks while the line's buffer is full, so this loop runs at roughly playback
            // speed.
            line.write(buffer, 0, len);
        }
    
        System.out.println("File:"+file.getName()+" buffering completed");
        /*Block and wait for internal buffer of the data line to empty*/
        
        while(line.available()<availableLen)
        {
        }

        // Reached once free space is back to its starting level, meaning the buffered audio has
        // been played.
        line.flush();
        line.stop();
        line.close();
        audioInputStream.close();
        System.out.println("File:"+file.getName()+" completed");
    }
}
