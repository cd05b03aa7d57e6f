/*
 * Tests PlayerFactory's MIDI and WAV players, built from sounds generated in memory with Java
 * Sound. Each test drives start, stop, rewind, the loop count and close, and checks both the
 * player's state code and the Sequencer or Clip underneath it. Here a new or stopped player
 * reports 300, a playing one 400 and a closed one 0. A player that reaches the end of its loops
 * returns to 300 by itself, and an unhandled content type fails with PlayerException.
 */
package javax.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class PlayerFactoryTest {

    /** A quarter-second tune of two notes. */
    static byte[] tune() throws Exception {
        // At 4 ticks per quarter note, each one-tick note is a sixteenth; at the default 120 beats
        // a minute that is 125 ms, so the two notes last a quarter second.
        Sequence sequence = new Sequence(Sequence.PPQ, 4);
        Track track = sequence.createTrack();
        int[] notes = {60, 64};
        for (int i = 0; i < notes.length; i++) {
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 100), i));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i + 1));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // File type 0 is the single-track MIDI format.
        MidiSystem.write(sequence, 0, out);
        return out.toByteArray();
    }

    /** A tenth of a second of a 440 Hz tone, 8 kHz mono 16-bit. */
    static byte[] tone() throws Exception {
        byte[] pcm = new byte[1600];
        for (int i = 0; i < 800; i++) {
            // At 8000 samples a second, 800 samples last 0.1 s; the amplitude 8000 stays well
            // inside the 16-bit range.
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            // Low byte first, matching the little-endian format declared below.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The length of 800 counts frames; each mono 16-bit frame is two bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 800), AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    @Test
    public void midiPlayerPlaysStopsRewindsLoopsAndCloses() throws Exception {
        MidiPlayer player = (MidiPlayer) PlayerFactory.createPlayer(new ByteArrayInputStream(tune()), "audio/midi");
        assertEquals(300, player.getState());
        // setLevel returns the level it applied, here the same 80.
        assertEquals(80, player.getControl("VolumeControl").setLevel(80));

        // twice, then it stops
        player.setLoopCount(2);
        player.start();
        assertEquals(400, player.getState());
        assertTrue(player.getSequencer().isRunning());
        // the end of the tune stops it
        for (int i = 0; i < 50 && player.getState() == 400; i++) Thread.sleep(100);
        // Two plays of a quarter-second tune end well within the five-second wait.
        assertEquals(300, player.getState());

        player.rewind();
        // Rewinding a stopped player puts the sequencer back at zero microseconds.
        assertEquals(0, player.getSequencer().getMicrosecondPosition());
        // A loop count of -1 repeats without end, so the player is still playing a second later.
        player.setLoopCount(-1);
        player.start();
        Thread.sleep(1000);
        assertEquals(400, player.getState());
        assertTrue(player.getSequencer().isRunning());

        // rewind while playing stops it at the start
        player.rewind();
        assertEquals(300, player.getState());
        assertFalse(player.getSequencer().isRunning());
        assertEquals(0, player.getSequencer().getMicrosecondPosition());
        player.start();
        // stop straight after start leaves the sequencer stopped and the state at 300.
        player.stop();
        assertEquals(300, player.getState());
        assertFalse(player.getSequencer().isRunning());
        player.close();
        assertEquals(0, player.getState());
        // close releases the sequencer, which is then no longer open.
        assertFalse(player.getSequencer().isOpen());
    }

    @Test
    public void wavPlayerPlaysStopsRewindsLoopsAndCloses() throws Exception {
        ClipPlayer player = (ClipPlayer) PlayerFactory.createPlayer(new ByteArrayInputStream(tone()), "audio/x-wav");
        assertEquals(300, player.getState());
        // The 800 frames match the 800 samples written by tone().
        assertEquals(800, player.getClip().getFrameLength());
        assertEquals(50, player.getControl("VolumeControl").setLevel(50));

        player.setLoopCount(-1);
        player.start();
        assertEquals(400, player.getState());
        // Half a second is five times the clip's length, so only looping keeps it running.
        Thread.sleep(500);
        assertTrue(player.getClip().isRunning());

        player.rewind();
        assertEquals(300, player.getState());
        assertFalse(player.getClip().isRunning());
        assertEquals(0, player.getClip().getFramePosition());
        player.start();
        player.stop();
        assertEquals(300, player.getState());
        assertFalse(player.getClip().isRunning());
        // Rewind after stop also puts the clip back at frame 0.
        player.rewind();
        assertEquals(0, player.getClip().getFramePosition());
        player.close();
        assertEquals(0, player.getState());
        assertFalse(player.getClip().isOpen());
    }

    @Test
    public void wavPlayerThatEndsByItselfIsStoppedAndPlaysAgain() throws Exception {
        ClipPlayer player = (ClipPlayer) PlayerFactory.createPlayer(new ByteArrayInputStream(tone()), "audio/x-wav");
        player.setLoopCount(2);
        player.start();
        for (int i = 0; i < 50 && player.getState() == 400; i++) Thread.sleep(100);
        // Two plays of a tenth-second clip end by themselves, and the player reports the stopped
        // state.
        assertEquals(300, player.getState());

        player.rewind();
        player.start();
        // A player that stopped by itself can be rewound and started again.
        assertEquals(400, player.getState());
        player.close();
    }

    @Test(expected = PlayerException.class)
    public void anUnsupportedTypeIsAPlayerException() throws Exception {
        // Only the type is under test here; the stream holds no bytes.
        PlayerFactory.createPlayer(new ByteArrayInputStream(new byte[0]), "audio/mpeg");
    }
}
