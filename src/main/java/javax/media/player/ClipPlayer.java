/*
 * Plays sampled audio by loading all of it into a Java Sound Clip. The state field holds 300 when
 * ready, 400 while playing and 0 once closed. start loops the clip from its current frame, stop
 * and rewind return the state to 300, and close releases the clip. A line listener resets the
 * state to 300 when a finite playback reaches its end.
 */
package javax.media.player;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.media.player.control.ClipVolumeControl;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public final class ClipPlayer extends PlayerBase
{
    private AudioInputStream stream;
    private Clip clip;
    private int state;
    private int loopCount;

    public ClipPlayer(InputStream in) throws PlayerException
    {
        try
        {
            // getAudioInputStream marks and resets the stream to detect the format, so a stream
            // without that support is wrapped in a BufferedInputStream.
            stream = AudioSystem.getAudioInputStream((in instanceof BufferedInputStream) ? in : new BufferedInputStream(in));
            clip = AudioSystem.getClip();
            clip.open(stream);
            // Clip.open has already read all the audio data, so the stream is no longer needed.
            stream.close();
            // An end point of -1 means the last frame, so each loop repeats the whole clip.
            clip.setLoopPoints(0, -1);
            clip.addLineListener(new LineListener()
            {
                @Override
                public void update(LineEvent event)
                {
                    // the clip played to its end while started; one that loops for ever never does
                    if (event.getType() == LineEvent.Type.STOP && state == 400 && loopCount >= 0 && clip.getFramePosition() >= clip.getFrameLength())
                        state = 300;
                }
            });
            loopCount = 0;
            state = 300;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new PlayerException(e.getMessage());
        }
    }

    @Override
    public final void close()
    {
        if (state != 0)
        {
            if (clip.isRunning())
                clip.stop();
            if (clip.isOpen())
                clip.close();
            state = 0;
        }
    }

    @Override
    public final int getState()
    {
        return state;
    }

    @Override
    public final void rewind() throws PlayerException
    {
        if (state == 400)
            stop();
        if (state == 0)
            throw new IllegalStateException();
        try
        {
            if (clip.isRunning())
                clip.stop();
            clip.setFramePosition(0);
            state = 300;
            return;
        }
        catch (Exception e)
        {
            throw new PlayerException(e.getMessage());
        }
    }

    @Override
    public final void setLoopCount(int count)
    {
        // Player counts total plays while Clip.loop counts repeats: 1 becomes 0 and 3 becomes 2,
        // and -1 passes through as continuous looping.
        loopCount = count == -1 ? -1 : count - 1;
    }

    @Override
    public final void start() throws PlayerException
    {
        switch (state)
        {
            case 0:
                throw new IllegalStateException();
            case 100:
            case 200:
                rewind();
                break;
            case 400:
                return;
        }
        // Plays from the current frame, so a start after stop resumes where playback stopped;
        // rewind is what returns to frame 0.
        clip.loop(loopCount);
        state = 400;
    }

    @Override
    public final void stop()
    {
        if (state == 0)
            throw new IllegalStateException();
        clip.stop();
        state = 300;
    }

    @Override
    public final LevelControl getControl(String type) {
        LevelControl control = null;
        try {
            // Any other name yields null. So does a clip whose master gain lookup makes the
            // ClipVolumeControl constructor throw.
            if (type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl")) {
                control = new ClipVolumeControl(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return control;
    }

    public final Clip getClip() {
        return clip;
    }
}
