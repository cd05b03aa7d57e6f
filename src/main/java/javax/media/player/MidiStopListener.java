/*
 * Listens for meta messages from a MidiPlayer's sequencer. On end of track it marks the player
 * ready again and reports stopped; every other meta type is ignored.
 */
package javax.media.player;

import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;

final class MidiStopListener implements MetaEventListener {
    private MidiPlayer player;

    MidiStopListener(MidiPlayer player) {
        this.player = player;
    }

    @Override
    public final void meta(MetaMessage meta) {
        switch (meta.getType()) {
         // End of track
         case 0x2F:
            player.state = 300;
             player.notifyListeners("stopped", null);
            break;
        }
    }
}
