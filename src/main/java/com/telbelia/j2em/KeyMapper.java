/*
 * Translates AWT key codes to device key codes through a map seeded from two parallel arrays. Each
 * press and release becomes a KeyEventTask on the TaskQueue, which the engine drains in pumpFrame.
 */
package com.telbelia.j2em;

import com.telbelia.j2em.task.KeyEventTask;
import com.telbelia.j2em.task.TaskQueue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.device.ui.Canvas;
import javax.swing.KeyStroke;

public final class KeyMapper implements KeyListener {
	
    /**
     * Entry i is bound to Canvas.KEY_CODES[i], so the order here must match that array.
     */
    private static int[] keyCodes = {
        KeyEvent.VK_NUMPAD0, KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD2, KeyEvent.VK_NUMPAD3, KeyEvent.VK_NUMPAD4,
        KeyEvent.VK_NUMPAD5, KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD7, KeyEvent.VK_NUMPAD8, KeyEvent.VK_NUMPAD9,
        KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_SPACE, KeyEvent.VK_ENTER,
        KeyEvent.VK_ESCAPE, KeyEvent.VK_MULTIPLY, KeyEvent.VK_PERIOD
    };
    private final HashMap keyMap;
    
    public KeyMapper() {
    	ScreenConfig.paused = false;
        this.keyMap = new HashMap();
        // The fixed 19 equals the length of keyCodes; Canvas.KEY_CODES needs at least 19 entries.
        for (int i = 0; i < 19; ++i) {
            this.bindKey(keyCodes[i], Canvas.KEY_CODES[i]);
        }
    }
    
    private int lookupKey(int keyCode) {
    	Integer value;
        // Unmapped keys yield 0, and that code is still queued as an event.
        if ((value = (Integer) this.keyMap.get(keyCode)) != null) {
            return value;
        }
        return 0;
    }
    
    private void bindKey(int keyCode, int action) {
        this.keyMap.put(keyCode, action);
    }
    
    public final void bind(final String keyStroke, final String keyName) {
        // A later binding for the same AWT key replaces the earlier one; an unparsable stroke
        // makes getKeyStroke return null and this throws NullPointerException.
        this.bindKey(KeyStroke.getKeyStroke(keyStroke).getKeyCode(), Canvas.getKeyCode(keyName));
    }
    
    public final void keyTyped(KeyEvent keyEvent) {
    }
    
    public final void keyPressed(KeyEvent keyEvent) {
        int keycode = this.lookupKey(keyEvent.getKeyCode());
        // Event type 1 marks a press.
        TaskQueue.enqueue(new KeyEventTask(1,keycode));
    }
    
    public final void keyReleased(KeyEvent keyEvent) {
        int keycode = this.lookupKey(keyEvent.getKeyCode());
        // Event type 2 marks a release.
        TaskQueue.enqueue(new KeyEventTask(2,keycode));
    }
}
