/*
 * Entry resource that stores itself as the shared instance and, on first release only, launches
 * the scene runner with a frame delay of 40 and a start scene.
 */
package app;

import javax.media.resource.BaseResource;

import unnamed.SceneRunner;

public class GameMIDlet extends BaseResource {

    public static BaseResource instance;

    public final void doRelease() {
        instance = this;

        if (SceneRunner.instance == null) {
            SceneRunner.launch(this);
            SceneRunner.instance.frameDelay = 40L;
            SceneRunner.instance.setScene(new unnamed.StartScene());
        }
    }
}
