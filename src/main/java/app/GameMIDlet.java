package app;

import javax.media.resource.a_2;

import unnamed.SceneRunner;

public class GameMIDlet extends a_2 {

    public static a_2 instance;

    public final void a() {
        instance = this;

        if (SceneRunner.instance == null) {
            SceneRunner.launch(this);
            SceneRunner.instance.frameDelay = 40L;
            SceneRunner.instance.setScene(new unnamed.StartScene());
        }
    }
}
