package com.telbelia.j2em;

public interface TickListener {
    void onTick();
}
