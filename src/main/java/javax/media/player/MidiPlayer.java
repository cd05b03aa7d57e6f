/*
 * Plays a MIDI sequence through the default Java Sound sequencer, with the same state values as
 * ClipPlayer: 300 ready, 400 playing, 0 closed. start, stop and rewind drive the sequencer and
 * report started and stopped through notifyListeners. A MidiStopListener sets the state back to
 * 300 at end of track, which is why state is package-visible. getSequencer lets MidiVolumeControl
 * route and adjust the output.
 */
package javax.media.player;

import java.io.InputStream;

import javax.media.player.control.MidiVolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;

public final class MidiPlayer extends PlayerBase {
    private Sequence sequence;
    private Sequencer sequencer;

    /** State of the player. */
    int state;

    public MidiPlayer(InputStream in) throws PlayerException {
        try {
            // getSequence parses the whole stream into memory before the sequencer is opened; any
            // failure in this block becomes a PlayerException.
            sequence = MidiSystem.getSequence(in);
            sequencer = MidiSystem.getSequencer();
            sequencer.open();
            sequencer.setSequence(sequence);
            sequencer.addMetaEventListener(new MidiStopListener(this));
            state = 300;
        } catch (Exception e) {
            e.printStackTrace();
            throw new PlayerException(e.getMessage());
        }
    }

    @Override
    public final void close() {
        if (state != 0) {
            if (sequencer.isRunning()) {
                sequencer.stop();
            }
            if (sequencer.isOpen()) {
                sequencer.close();
            }
            state = 0;
        }
    }

    @Override
    public final int getState() {
        return state;
    }

    @Override
    public final void rewind() throws PlayerException {
        // Stopping first also reports stopped before the position is reset.
        if (state == 400) stop();
        if (state == 0) throw new IllegalStateException();
        try {
            if (sequencer.isRunning()) sequencer.stop();
            sequencer.setMicrosecondPosition(0);
            state = 300;
            return;
        } catch (Exception e) {
            throw new PlayerException(e.getMessage());
        }
    }

    @Override
    public final void setLoopCount(int count) {
        // Unlike ClipPlayer, the count goes to the sequencer at once: 2 becomes one repeat, and -1
        // maps to Sequencer.LOOP_CONTINUOUSLY.
        sequencer.setLoopCount(count == -1 ? Sequencer.LOOP_CONTINUOUSLY : count - 1);
    }

    @Override
    public final void start() throws PlayerException {
        switch (state) {
         case 0:
            throw new IllegalStateException();

         case 100:
         case 200:
            rewind();
            break;

         case 400:
            return;
        }
        // From state 300 this resumes at the sequencer's current position; only rewind sets the
        // position back to zero.
        sequencer.start();
        state = 400;
        notifyListeners("started", null);
    }

    @Override
    public final void stop() {
        if (state == 0) throw new IllegalStateException();
        sequencer.stop();
        state = 300;
        notifyListeners("stopped", null);
    }

    @Override
    public final LevelControl getControl(String type) {
        LevelControl control = null;
        try {
            if (type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl")) {
                control = new MidiVolumeControl(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return control;
    }

    public final Sequencer getSequencer() {
        return sequencer;
    }
}
