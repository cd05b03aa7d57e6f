/*
 * Sets MIDI playback volume by sending a channel volume change to every channel of a synthesizer.
 * The constructor first connects the player's sequencer output to a receiver.
 */
package javax.media.player.control;

import javax.media.player.LevelControl;
import javax.media.player.MidiPlayer;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Synthesizer;

public final class MidiVolumeControl implements LevelControl {
    private MidiPlayer player;
    private Synthesizer synthesizer;
    private Receiver receiver;

    public MidiVolumeControl(MidiPlayer p) {
        player = p;
        try {
            if (p.getSequencer() instanceof Synthesizer) {   // Use the sequencer itself if it is a synthesizer
                synthesizer = (Synthesizer)p.getSequencer();
            } else {
                synthesizer = MidiSystem.getSynthesizer();
            }
            synthesizer.open();
            // With no default soundbank, output goes to the system default receiver rather than to
            // the synthesizer's own receiver.
            if (synthesizer.getDefaultSoundbank() == null) {
                receiver = MidiSystem.getReceiver();
            } else {
                receiver = synthesizer.getReceiver();
            }
            player.getSequencer().getTransmitter().setReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to open or connect becomes an unchecked IllegalStateException, which
            // MidiPlayer.getControl catches and answers with null.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final int setLevel(int valueInPercent) {
        MidiChannel[] allChannels = synthesizer.getChannels();
        // Scales 0 to 100 percent onto MIDI's 0 to 127, truncating: 50 gives 63 and 100 gives 127.
        int valueInMidi = (int) (127.0 * valueInPercent / 100);
        for (int i = 0; i < allChannels.length; i++) {
            // Controller 7 is the channel volume
            allChannels[i].controlChange(7, valueInMidi);
        }
    player.notifyListeners("volumeChanged", null);
    return valueInPercent;
    }
}
