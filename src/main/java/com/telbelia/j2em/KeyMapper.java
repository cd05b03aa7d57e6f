package com.telbelia.j2em;

import com.telbelia.j2em.task.KeyEventTask;
import com.telbelia.j2em.task.TaskQueue;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.device.ui.Canvas;
import javax.swing.KeyStroke;

public final class KeyMapper implements KeyListener {
	
    private static int[] keyCodes = {
        96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 38, 40, 37, 39, 32, 10, 27, 106, 46
    };
    private final HashMap keyMap;
    
    public KeyMapper() {
    	ScreenConfig.paused = false;
        this.keyMap = new HashMap();
        for (int i = 0; i < 19; ++i) {
            this.bindKey(keyCodes[i], Canvas.KEY_CODES[i]);
        }
    }
    
    private int lookupKey(int keyCode) {
    	Integer value;
        if ((value = (Integer) this.keyMap.get(keyCode)) != null) {
            return value;
        }
        return 0;
    }
    
    private void bindKey(int keyCode, int action) {
        this.keyMap.put(keyCode, action);
    }
    
    public final void bind(final String s, final String s2) {
        this.bindKey(KeyStroke.getKeyStroke(s).getKeyCode(), Canvas.getKeyCode(s2));
    }
    
    public final void keyTyped(KeyEvent keyEvent) {
    }
    
    public final void keyPressed(KeyEvent keyEvent) {
        int keycode = this.lookupKey(keyEvent.getKeyCode());
        TaskQueue.enqueue(new KeyEventTask(1,keycode));
    }
    
    public final void keyReleased(KeyEvent keyEvent) {
        int keycode = this.lookupKey(keyEvent.getKeyCode());
        TaskQueue.enqueue(new KeyEventTask(2,keycode));
    }
}
