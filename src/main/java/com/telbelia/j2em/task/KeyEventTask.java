/*
 * Carries one key event as a queued task. When run, it passes the key code to the engine's current
 * canvas, as a press for kind 1 or a release for kind 2.
 */
package com.telbelia.j2em.task;

import com.telbelia.j2em.GameEngine;
import javax.device.ui.Canvas;

public final class KeyEventTask implements Task {

    private final int kind;
    private final int keyCode;

    public KeyEventTask(int kind, int keyCode) {
        this.kind = kind;
        this.keyCode = keyCode;
    }

    @Override
    public final void run() {
        Canvas canvas = GameEngine.getInstance().getCurrentDisplayable();
        // If there is no current canvas, or the kind is any other value, the task does nothing.
        if (canvas != null) switch (kind) {
            // key pressed
            case 1:
                canvas.dispatchKeyPressed(keyCode);
                break;
            // key released
            case 2:
                canvas.dispatchKeyReleased(keyCode);
                break;
        }
    }
}
