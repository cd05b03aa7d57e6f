/*
 * Parses the game-info.json classpath resource once, on the first getInstance call, into midlet,
 * screen and keymap holders. Their fields are package-visible, so Launcher reads and overwrites
 * them directly. A midlet section without a name fails during that first call.
 */
package com.telbelia.j2em.standalone;

import app.meta.JsonArray;
import app.meta.JsonObject;
import app.meta.JsonReader;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public final class GameInfo {

    MidletInfo midlet = new MidletInfo();
    ScreenInfo screen = new ScreenInfo();
    HashMap<String, String> keymap = new HashMap<>();

    private GameInfo() {
        JsonReader reader = new JsonReader(new InputStreamReader(getClass().getResourceAsStream("/game-info.json"), StandardCharsets.UTF_8));
        JsonObject json = new JsonObject(reader);

        JsonObject midlet = json.getObject("midlet");
        // Without a midlet section, all four fields stay null and nothing throws.
        if (midlet != null) {
            this.midlet.title = midlet.getString("title", null);
            this.midlet.icon = midlet.getString("icon", null);
            this.midlet.name = midlet.getString("name", null);

            if (this.midlet.name == null) {
                throw new NullPointerException("midlet.name can't be null");
            }

            this.midlet.launcher = midlet.getString("launcher", null);
        }

        JsonObject screen = json.getObject("screen");
        if (screen != null) {
            // The defaults apply only inside a screen section; without one, width, height and
            // scale stay 0.
            this.screen.width = screen.getInt("width", 240);
            this.screen.height = screen.getInt("height", 320);
            this.screen.scale = screen.getInt("scale", 2);

            Object scanlinesValue = screen.get("scanlines");
            // A scanlines value that is missing or not an array leaves the array null.
            JsonArray scanlines = scanlinesValue instanceof JsonArray ? (JsonArray) scanlinesValue : null;
            if (scanlines != null) {
                this.screen.scanlines = new float[scanlines.size()];
                for (int i = 0; i < scanlines.size(); ++i) {
                    this.screen.scanlines[i] = scanlines.getFloat(i);
                }
            }
        }

        JsonObject keymap = json.getObject("keymap");
        if (keymap != null) {
            for (String entry : keymap.keySet()) {
                // Copies each key with its string value as written; Launcher later passes each
                // pair in reverse order.
                this.keymap.put(entry, keymap.getString(entry));
            }
        }
    }

    private static GameInfo instance;

    public static GameInfo getInstance() {
        if (instance == null) {
            instance = new GameInfo();
        }
        return instance;
    }
}
