/*
 * Each instance takes one of several roles, chosen by its constructor: a background of
 * one-pixel-row strips and layers, a rope or arm chain of nodes, links and bounds boxes held by a
 * container, a bitmap font, a frame set, a texture quad drawn into an RGB buffer, a
 * nearest-neighbour scaled sprite, or a figure that joins a body frame set with two arm chains.
 * Every role reuses the same fields with its own meaning, so a field must be read through the
 * constructor and methods of its role. All archive data passes through the static loadResource,
 * which replaces the shared resourceData buffer that openStream wraps and that closeQuietly and
 * loadImage clear. Chains run in 16.16 fixed point in time slices of 327 units through simulate,
 * while textures use 12-bit fixed point and a 512-step sine table.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.device.ui.Displayable;
import javax.device.ui.Graphics;
import javax.device.ui.Image;

/**
 * Roles are told apart only by which constructor built the instance, so a method meant for one
 * role reads fields that hold unrelated values in another.
 */
public final class Fighter {
    /**
     * In chain nodes posX and offsetY are the current position and screenY and posY the previous
     * one. In bounds boxes posX..posY is the x range and screenX..screenY the y range. In
     * containers posX and offsetY are the screen origin, screenY counts nodes and posY is the
     * capacity.
     */
    public int posX;
    public int posY;
    public int screenX;
    public int screenY;
    /**
     * Bounds boxes with this set are skipped by clampToBounds; containers with it set get a
     * constant downward force rather than damping; textures with it set are re-rendered on the
     * next draw.
     */
    public boolean dirty;
    public static int[] palette = {44, 16397575, 5, 16744731, 6, 16759835, 13, 16744731, 20, 16759835, 12, 16645989, 3, 16762823,
            17, 16777215};
    public Random rng;
    public Image image;
    /**
     * Counts consecutive tracked moveArm calls with a non-zero dy; it drops back to 0 after
     * reaching 2.
     */
    public byte verticalHold;
    /**
     * Textures: four corner positions in 12-bit fixed point at 0..7 and their texture coordinates
     * (0 or 4096) at 8..15. Arms: the quad laid out by layoutJoints. Frame sets: a copy of the
     * per-frame draw offsets.
     */
    public int[] corners;
    /**
     * Backgrounds: strip rows. Frame sets: frame count. Nodes: bounds boxes attached. Rope: +1 or
     * -1 for the end node's horizontal direction. Arms: the body index. Figures: a value kept
     * within 0..2 by moveArm.
     */
    public byte stepCount;
    public Image[] frames;

    public short reach;
    public byte toggle;
    public byte stage;
    /**
     * Node mass, link rest length, container screen scale, the rope's per-update timestep, or a
     * background zoom where 4096 stands for 1.0.
     */
    public int scale;
    public boolean grounded;
    public Fighter[] parts;
    /**
     * Background layer positions, two ints per layer, each moved by the matching deltas entry on
     * every stage change.
     */
    public int[] offsets;
    public int[] deltas;
    public byte kind;
    /**
     * Background kind 3: the tick count since the last pass and the wait chosen for the next one.
     * Textures: the source height and width.
     */
    private short rows;
    private short cols;
    public Random tickRng;
    public boolean waiting;
    public int count;
    public int offsetY;
    public Fighter root;
    public Fighter end;
    public Fighter start;
    public boolean resetPending;
    private Fighter target;
    public boolean locked;
    public boolean moved;
    public boolean hit;
    public boolean pendingReset;
    /**
     * Inverse mass in 16.16, used by solveConstraint to share a correction between the two ends of
     * a link.
     */
    private long invMass;
    public int bottom;
    public int velX;
    public int velY;
    private long accelX;
    private long accelY;
    private long forceX;
    private long forceY;
    private long pendingForceX;
    private long pendingForceY;
    public Fighter[] links;
    public byte[] table;
    private short[] charIndex;
    /**
     * Node list of a container; its size is mirrored in screenY.
     */
    private Vector nodes;
    /**
     * Indexed by body index; the first value goes to a figure's posY and the second to screenY,
     * which moveArm takes off offsetY.
     */
    public static int[][] sizes = {{20, 61}, {36, 102}, {20, 163}, {45, 98}, {40, 61}};
    public static int[] ratios = {13107, 19660, 26214, 0, 26214, 26214, 19660, 19660, 26214, 0, 36044, 32768};
    public static String[] names = {"", "Mei-Mei", "Spark", "Matt", "Pedro"};
    public static int[] levelLimits = {10000, 20000};
    public Fighter bodyModel;
    public Fighter[] hands;
    public byte[] handOffsets;
    private byte repeatX;
    public byte[] frameSteps;
    public byte bodyIndex;
    public byte mode;
    public byte choice;
    public byte armIndex;
    private int secondY;
    private int secondZ;
    /**
     * Byte stack for pushByte and popByte in figures; in frame sets, one flag per frame that stops
     * an image frame from being drawn.
     */
    private byte[] history;
    public byte stackTop;
    public int scratchX;
    public int scaledRows;
    private Fighter[] frameSprites;
    /**
     * Source pixels by row, then column, for textures and sprites, with the key colour left as 0.
     * In arms it holds three int tables read from moves.txt.
     */
    public int[][] pixels;
    private short scaledHeight;
    private int[] jointOffsets;
    private int[] rowBuffer;
    public int tileRows;
    public int tileCols;
    private int thirdX;
    private int pose;

    // 512-entry sine lookup, 4096 = 1.0
    private static int[] sineTable = {0, 50, 100, 150, 200, 251, 301, 351, 401, 451, 501, 551, 601, 650, 700, 749, 799, 848, 897, 946,
            995, 1043, 1092, 1140, 1189, 1237, 1284, 1332, 1379, 1427, 1474, 1520, 1567, 1613, 1659, 1705, 1751,
            1796, 1841, 1886, 1930, 1975, 2018, 2062, 2105, 2148, 2191, 2233, 2275, 2317, 2358, 2399, 2439, 2480,
            2519, 2559, 2598, 2637, 2675, 2713, 2750, 2787, 2824, 2860, 2896, 2931, 2966, 3000, 3034, 3068, 3101,
            3134, 3166, 3197, 3229, 3259, 3289, 3319, 3348, 3377, 3405, 3433, 3460, 3487, 3513, 3538, 3563, 3588,
            3612, 3635, 3658, 3680, 3702, 3723, 3744, 3764, 3784, 3803, 3821, 3839, 3856, 3873, 3889, 3904, 3919,
            3933, 3947, 3960, 3973, 3985, 3996, 4007, 4017, 4026, 4035, 4043, 4051, 4058, 4065, 4071, 4076, 4080,
            4084, 4088, 4091, 4093, 4094, 4095, 4096, 4095, 4094, 4093, 4091, 4088, 4084, 4080, 4076, 4071, 4065,
            4058, 4051, 4043, 4035, 4026, 4017, 4007, 3996, 3985, 3973, 3960, 3947, 3933, 3919, 3904, 3889, 3873,
            3856, 3839, 3821, 3803, 3784, 3764, 3744, 3723, 3702, 3680, 3658, 3635, 3612, 3588, 3563, 3538, 3513,
            3487, 3460, 3433, 3405, 3377, 3348, 3319, 3289, 3259, 3229, 3197, 3166, 3134, 3101, 3068, 3034, 3000,
            2966, 2931, 2896, 2860, 2824, 2787, 2750, 2713, 2675, 2637, 2598, 2559, 2519, 2480, 2439, 2399, 2358,
            2317, 2275, 2233, 2191, 2148, 2105, 2062, 2018, 1975, 1930, 1886, 1841, 1796, 1751, 1705, 1659, 1613,
            1567, 1520, 1474, 1427, 1379, 1332, 1284, 1237, 1189, 1140, 1092, 1043, 995, 946, 897, 848, 799, 749,
            700, 650, 601, 551, 501, 451, 401, 351, 301, 251, 200, 150, 100, 50, 0, -50, -100, -150, -200, -251,
            -301, -351, -401, -451, -501, -551, -601, -650, -700, -749, -799, -848, -897, -946, -995, -1043, -1092,
            -1140, -1189, -1237, -1284, -1332, -1379, -1427, -1474, -1520, -1567, -1613, -1659, -1705, -1751, -1796,
            -1841, -1886, -1930, -1975, -2018, -2062, -2105, -2148, -2191, -2233, -2275, -2317, -2358, -2399, -2439,
            -2480, -2519, -2559, -2598, -2637, -2675, -2713, -2750, -2787, -2824, -2860, -2896, -2931, -2966, -3000,
            -3034, -3068, -3101, -3134, -3166, -3197, -3229, -3259, -3289, -3319, -3348, -3377, -3405, -3433, -3460,
            -3487, -3513, -3538, -3563, -3588, -3612, -3635, -3658, -3680, -3702, -3723, -3744, -3764, -3784, -3803,
            -3821, -3839, -3856, -3873, -3889, -3904, -3919, -3933, -3947, -3960, -3973, -3985, -3996, -4007, -4017,
            -4026, -4035, -4043, -4051, -4058, -4065, -4071, -4076, -4080, -4084, -4088, -4091, -4093, -4094, -4095,
            -4096, -4095, -4094, -4093, -4091, -4088, -4084, -4080, -4076, -4071, -4065, -4058, -4051, -4043, -4035,
            -4026, -4017, -4007, -3996, -3985, -3973, -3960, -3947, -3933, -3919, -3904, -3889, -3873, -3856, -3839,
            -3821, -3803, -3784, -3764, -3744, -3723, -3702, -3680, -3658, -3635, -3612, -3588, -3563, -3538, -3513,
            -3487, -3460, -3433, -3405, -3377, -3348, -3319, -3289, -3259, -3229, -3197, -3166, -3134, -3101, -3068,
            -3034, -3000, -2966, -2931, -2896, -2860, -2824, -2787, -2750, -2713, -2675, -2637, -2598, -2559, -2519,
            -2480, -2439, -2399, -2358, -2317, -2275, -2233, -2191, -2148, -2105, -2062, -2018, -1975, -1930, -1886,
            -1841, -1796, -1751, -1705, -1659, -1613, -1567, -1520, -1474, -1427, -1379, -1332, -1284, -1237, -1189,
            -1140, -1092, -1043, -995, -946, -897, -848, -799, -749, -700, -650, -601, -551, -501, -451, -401, -351,
            -301, -251, -200, -150, -100, -50};
    public static byte[] resourceData;          // last entry read by loadResource
    private static int bytesLoaded;             // total bytes read by loadResource
    private static int loadCount;               // number of entries found by loadResource
    public static boolean loading;              // set while loadResource reads
    /**
     * Three node positions per row as x, y pairs in 16.16; row 0 serves body indices up to 2 and
     * row 1 the others.
     */
    private static int[][] armPoses = {{0, 0, -1966, 15400, 0, 30146}, {0, 0, -2300, 18019, 0, 35271}};

    /**
     * Bounds box for clampToBounds: x range in posX..posY, y range in screenX..screenY; dirty set
     * makes clampToBounds skip it.
     */
    private Fighter(int minX, int maxX, int minY, int maxY, boolean dirty) {
        posX = minX; posY = maxX; screenX = minY; screenY = maxY;
        this.dirty = dirty;
    }

    /**
     * Background: reads the archive entry "bg_<kind>.txt" as tokens: strip image name, mirror
     * flag, main image name, layer count and one frame-set name per layer. It then sets per-kind
     * layer deltas and the starting placement fields.
     */
    public Fighter(int kind) {
        this.kind = (byte) kind;
        String path = "/bg_" + this.kind + ".txt";
        rng = new Random();
        // The entry name is matched without the leading slash.
        DataInputStream stream = openStream("/da1", path.substring(1));
        Image strip = SceneRunner.loadImage("/da1", Util.readToken(stream));
        // One frame per pixel row of the strip image.
        stepCount = (byte) strip.getHeight();
        frames = new Image[stepCount];
        Image mirrored;
        // A flag of 0 reuses the strip unflipped for the right half of every frame.
        if (Integer.parseInt(Util.readToken(stream)) == 0) {
            mirrored = strip;
        } else {
            // draw the strip flipped horizontally, one column at a time
            mirrored = Image.createImage(strip.getWidth(), strip.getHeight());
            Graphics painter = mirrored.getGraphics();
            for (int col = 0; col < mirrored.getWidth(); col++) {
                painter.setClip(col, 0, 1, mirrored.getHeight());
                // Clipped to column col, the strip is drawn so that source column w - 1 - col
                // lands on col; for w = 4 and col = 0 the draw starts at x = -3, putting source
                // column 3 at column 0.
                painter.drawImage(strip, 1 - mirrored.getWidth() + (col << 1), 0, 0);
            }
        }
        for (int row = 0; row < stepCount; row++) {
            // Each frame is one strip row twice as wide: the original row on the left and the
            // mirrored row on the right.
            frames[row] = Image.createImage(strip.getWidth() << 1, 1);
            Graphics painter = frames[row].getGraphics();
            painter.drawImage(strip, 0, -row, 0);
            painter.drawImage(mirrored, mirrored.getWidth(), -row, 0);
        }
        // The shared buffer is dropped; the stream already wraps the array and keeps reading from
        // it.
        resourceData = null;
        image = SceneRunner.loadImage("/da1", Util.readToken(stream));
        int partCount = Integer.parseInt(Util.readToken(stream));
        parts = new Fighter[partCount];
        offsets = new int[parts.length << 1];
        deltas = new int[parts.length << 1];
        for (int n = 0; n < parts.length; n++) {
            parts[n] = new Fighter("/da1", Util.readToken(stream));
        }
        // last is one past the final layer pair. The three fixed pairs below need at least three
        // layers and overwrite kind-specific values at the same indices, as for kind 2 with four
        // layers.
        int last = partCount << 1;
        switch (this.kind) {
            case 1:
                deltas[0] = -2;
                deltas[1] = 6;
                deltas[2] = 1;
                deltas[3] = 6;
                break;
            case 2:
                deltas[0] = 0;
                deltas[1] = 6;
                deltas[2] = -2;
                deltas[3] = 6;
                deltas[4] = 2;
                deltas[5] = 6;
                deltas[6] = 2;
                deltas[7] = 8;
                break;
            case 3:
                deltas[0] = 0;
                deltas[1] = 6;
                // The moving layer of kind 3 starts at the right screen edge; updateStage slides
                // it across.
                offsets[0] = Displayable.getWidth();
                tickRng = new Random();
                break;
            case 4:
                deltas[0] = -2;
                deltas[1] = 6;
                deltas[2] = 1;
                deltas[3] = 6;
                break;
            default:
                break;
        }
        deltas[last - 6] = -9;
        deltas[last - 5] = 7;
        deltas[last - 4] = -9;
        deltas[last - 3] = 7;
        deltas[last - 2] = 9;
        deltas[last - 1] = 7;
        count = 32;
        // count is a 32-pixel margin, so the main image sits 32 pixels above the bottom edge.
        screenY = Displayable.getHeight() - image.getHeight() - count;
        reach = 100;
        // posX is still 0 here, so screenX becomes the main image height plus the strip rows minus
        // 32.
        screenX = posX + image.getHeight() + stepCount - 32;
        scale = 4096;
        grounded = false;
        closeQuietly(stream);
        corners = new int[18];
    }

    /**
     * Returns the new value, 1 or 0; updateStage reads it to choose which way to step.
     */
    public final int flipToggle() {
        toggle = toggle == 0 ? (byte) 1 : (byte) 0;
        return toggle;
    }

    /**
     * Moves stage one step per call toward 6 when toggle is 1, or toward 0 when toggle is 0,
     * shifting posX, screenY, reach, screenX, scale and every layer offset by fixed amounts; dirty
     * tells the caller whether anything changed. Going from stage 0 to 6 raises scale from 4096 to
     * 10240 and posX by 36.
     */
    public final void updateStage() {
        dirty = false;
        if (toggle == 1 && stage < 6) {
            dirty = true;
            stage++;
            posX += 6;
            screenY += 8;
            reach -= 12;
            screenX += 30;
            scale += 1024;
            for (int n = 0; n < offsets.length; n++) {
                offsets[n] += deltas[n];
            }
        }
        // Stepping down also clears grounded; a stage above 6 is first brought back to 6.
        if (toggle == 0 && stage > 0) {
            dirty = true;
            if (stage > 6) {
                stage = 6;
            }
            grounded = false;
            stage--;
            posX -= 6;
            screenY -= 8;
            reach += 12;
            screenX -= 30;
            scale -= 1024;
            for (int n = 0; n < offsets.length; n++) {
                offsets[n] -= deltas[n];
            }
        }
        // rows/cols count ticks until the next pass of the moving layer
        if (kind == 3 && !waiting) {
            // A new wait of 50..149 ticks: nextInt() % 100 lies in -99..99, the sign is dropped
            // and 50 added, so -37 gives 87.
            if (rows == cols) {
                cols = (short) (tickRng.nextInt() % 100);
                if (cols < 0) {
                    cols = (short) -cols;
                }
                cols += 50;
                waiting = true;
                rows = 0;
            }
            // On the first call rows and cols are both 0, so a pass starts at once; after a pass
            // rows counts up from 1 until it equals cols.
            rows++;
        }
        // During a pass the layer moves 16 pixels left per call; once it is a full screen width
        // past the left edge it goes back to the right edge and tick counting resumes.
        if (waiting) {
            offsets[0] -= 16;
            if (offsets[0] < -Displayable.getWidth()) {
                waiting = false;
                offsets[0] = Displayable.getWidth();
            }
        }
    }

    /**
     * Rope: a container with gravity, room for 32 links and a screen scale of half the display
     * width, holding a two-node chain with both nodes on (x, y). Both nodes and the link get their
     * first flag byte set to 1.
     */
    public Fighter(int x, int y) {
        root = new Fighter(32, Displayable.getWidth() / 2, true);
        buildChain(x, y, x, y, 2, true);
        root.getNode(0).table[0] = 1;
        root.getNode(1).table[0] = 1;
        root.links[0].table[0] = 1;
        // The per-update timestep fed to simulate while waiting is set.
        scale = SceneRunner.instance.frameStep;
        dirty = true;
        waiting = true;
        // Box in 16.16 units, x range then y range; updateRope tests the second node against it
        // and pins the end node's y to its screenY while locked.
        target = new Fighter(-39321, 91751, 67502, 83230, false);
    }

    /**
     * Adds nodeCount nodes evenly spaced from start to end, links each to the one before, and,
     * when anchored, boxes the first node in place. The chain's total rest length is 52428
     * whatever the node count.
     */
    private void buildChain(int startX, int startY, int endX, int endY, int nodeCount, boolean anchored) {
        System.gc();
        // nodeCount must be at least 2; integer steps drop the remainder, so the last node can
        // fall short of the end point by up to nodeCount - 2 units.
        int stepX = (endX - startX) / (nodeCount - 1);
        int stepY = (endY - startY) / (nodeCount - 1);
        Fighter last = null;
        for (int n = 0; n < nodeCount; n++) {
            // Every node but the last has mass 655; the last has 9830, fifteen times heavier.
            root.addChild(new Fighter(n != nodeCount - 1 ? 655 : 9830, (byte) 0));
            Fighter node = root.getNode(n);
            last = node;
            // The previous position equals the current one, so every node starts at rest.
            node.screenY = startX;
            node.posX = startX;
            last.posY = startY;
            last.offsetY = startY;
            if (n > 0) {
                Fighter prev = root.getNode(n - 1);
                // The rest length 52428 is split over the gaps: one link of 52428 for 2 nodes,
                // 3495 per link for 16.
                root.addLink(prev, last, 52428 / (nodeCount - 1));
            }
            startX += stepX;
            startY += stepY;
        }
        end = last;
        Fighter first = root.getNode(0);
        if (anchored) {
            // Boxes the first node within 10 units either side of where it stands and keeps the
            // box in start so moveAnchor can move it later.
            addSegment(first, first.posX - 10, first.posX + 10, first.offsetY - 10, first.offsetY + 10, false);
            start = first.links[0];
        }
    }

    /**
     * While locked, the end node is driven along a fixed row and the chain is released once
     * stretched too far. Otherwise the method reads the end's direction, may zero velocities,
     * tests the hit box, runs the simulation while waiting and refreshes screen positions.
     */
    public final void updateRope() {
        if (locked) {
            // The end node slides 3276 units per call in the direction held in stepCount, with its
            // y pinned to the target's screenY.
            end.posX += 3276 * stepCount;
            end.offsetY = target.screenY;
            root.syncPositions();
            offsetY = end.screenX;
            screenY = end.bottom;
            count++;
            Fighter first = root.getNode(0);
            // Beyond 78642 units from the first node the end is released: the link snaps to rest
            // length, the chain is rebuilt with 16 nodes and no anchor, and each node is boxed
            // into x 0..196608 and y 0..target.screenY.
            if (approxDistance(end.posX - first.posX, end.offsetY - first.offsetY) > 78642) {
                moved = true;
                resetPending = true;
                snapLink();
                start = null;
                first.stepCount = 0;
                rebuildChain(false);
                for (int n = 0; n < root.screenY; n++) {
                    addSegment(root.getNode(n), 0, 196608, 0, target.screenY, false);
                }
            }
            return;
        }
        // +1 when the end node moved right in its last step, -1 otherwise, including when it did
        // not move.
        stepCount = -1;
        if (end.posX - end.screenY > 0) {
            stepCount = 1;
        }
        // Copying current into previous positions zeroes every node's velocity for this update.
        if (resetPending) {
            for (int n = 0; n < root.screenY; n++) {
                Fighter node = root.getNode(n);
                node.screenY = node.posX;
                node.posY = node.offsetY;
            }
        }
        // After a release, velocities keep being zeroed only while the first node and the end
        // share a screen row.
        if (moved) {
            resetPending = false;
            if (root.getNode(0).bottom == end.bottom) {
                resetPending = true;
            }
        }
        Fighter second = root.getNode(1);
        hit = false;
        // A hit needs the end node moving right by at least 655 units per step and the second node
        // inside the target box.
        if (end.velX >= 655 && Util.pointInRect(second.posX, second.offsetY, target.posX, target.screenX, target.posY, target.screenY)) {
            hit = true;
        }
        if (waiting) {
            // Restores the first link's rest length to 52428, undoing any setScale.
            if (pendingReset) {
                pendingReset = false;
                root.links[0].scale = 52428;
            }
            root.simulate(scale);
        }
        root.syncPositions();
        offsetY = end.screenX;
        screenY = end.bottom;
        // Mirrors the first link's locked flag, which solveConstraint sets once that link reaches
        // its rest length and does not clear.
        grounded = root.links[0].locked;
    }

    /**
     * Unlocks the rope and puts the first link's tip about one rest length, 52428, from its anchor
     * along their current direction; anchor and tip must not coincide, since their distance
     * divides. Both get zero velocity, and the end node loses its forces and is nudged 819 units
     * in the stepCount direction.
     */
    public final void snapLink() {
        locked = false;
        Fighter link = root.links[0];
        Fighter anchor = link.start;
        Fighter tip = link.end;
        int dx = tip.posX - anchor.posX;
        int dy = tip.offsetY - anchor.offsetY;
        int dist = approxDistance(dx, dy);
        int nx = (int) (((long) dx << 16) / dist);
        int ny = (int) (((long) dy << 16) / dist);
        tip.posX = anchor.posX + (int) (nx * 52428L >> 16);
        tip.offsetY = anchor.offsetY + (int) (ny * 52428L >> 16);
        anchor.screenY = anchor.posX;
        anchor.posY = anchor.offsetY;
        tip.screenY = tip.posX;
        tip.posY = tip.offsetY;
        end.clearForces();
        end.posX += 819 * stepCount;
    }

    /**
     * Replaces the chain with 16 nodes spread between the old first and end positions, then
     * spreads the old first-to-end previous positions evenly over them, so the new chain inherits
     * the motion of the two ends.
     */
    public final void rebuildChain(boolean anchored) {
        dirty = false;
        Fighter first = root.getNode(0);
        int firstX = first.posX;
        int firstY = first.offsetY;
        int lastX = end.posX;
        int lastY = end.offsetY;
        int prevX = first.screenY;
        int prevY = first.posY;
        int lastPrevX = end.screenY;
        int lastPrevY = end.posY;
        root.clearLinks();
        root.clearNodes();
        buildChain(firstX, firstY, lastX, lastY, 16, anchored);
        first.screenY = prevX;
        first.posY = prevY;
        // 16 nodes leave 15 gaps; as in buildChain, integer division can leave the last previous
        // position short.
        int stepX = (lastPrevX - prevX) / 15;
        int stepY = (lastPrevY - prevY) / 15;
        for (int n = 0; n < 16; n++) {
            Fighter node = root.getNode(n);
            node.screenY = prevX;
            node.posY = prevY;
            prevX += stepX;
            prevY += stepY;
        }
    }

    /**
     * Scales the first link's rest length by a 16.16 factor: 32768 halves it and 131072 doubles
     * it.
     */
    public final void setScale(int unused, int factor) {
        Fighter link = root.links[0];
        link.scale = (int) ((long) link.scale * factor >> 16);
    }

    /**
     * Recentres the anchor box on (x, y) with 10 units each side. For every other boxed node it
     * then takes the gap between the first link's rest length and the current length of the link
     * ending at that node from that link and gives it to the next one, so their total rest length
     * is kept; such a node must not end the last link.
     */
    public final void moveAnchor(int x, int y) {
        if (start == null) {
            return;
        }
        start.posX = x - 10;
        start.posY = x + 10;
        start.screenX = y - 10;
        start.screenY = y + 10;
        if (root.count == 1) {
            return;
        }
        for (int n = 0; n < root.screenY; n++) {
            Fighter node = root.getNode(n);
            if (node.stepCount > 0 && node.links[0] != start) {
                for (int l = 0; l < root.count; l++) {
                    if (node == root.links[l].end) {
                        Fighter from = root.links[l].start;
                        Fighter to = root.links[l].end;
                        int dist = approxDistance(from.posX - to.posX, from.offsetY - to.offsetY);
                        int slack = root.links[0].scale - dist;
                        root.links[l].scale -= slack;
                        root.links[l + 1].scale += slack;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Node: invMass is 2^32 / mass, the inverse mass in 16.16, so mass 655 gives 6557201 and mass
     * 9830 gives 436924. The four link slots hold bounds boxes added by addSegment.
     */
    private Fighter(int scale, byte unused) {
        this.scale = scale;
        table = new byte[32];
        invMass = 65536L;
        invMass <<= 16;
        invMass /= this.scale;
        links = new Fighter[4];
    }

    private void clearForces() {
        forceX = 0L;
        forceY = 0L;
    }

    private void addForce(long x, long y) {
        forceX += x;
        forceY += y;
    }

    /**
     * Forces added here wait until the node's next integrate, which adds them once and clears
     * them, so they survive the clearForces at the start of each simulate slice.
     */
    public final void addPendingForce(long x, long y) {
        pendingForceX += x;
        pendingForceY += y;
    }

    /**
     * Clamps the current position into each attached box in turn, x into posX..posY and y into
     * screenX..screenY, skipping boxes with dirty set. Only the current position moves, so a clamp
     * also changes the velocity implied for the next step.
     */
    private void clampToBounds() {
        for (int n = 0; n < stepCount; n++) {
            if (!links[n].dirty) {
                if (posX < links[n].posX) {
                    posX = links[n].posX;
                }
                if (posX > links[n].posY) {
                    posX = links[n].posY;
                }
                if (offsetY < links[n].screenX) {
                    offsetY = links[n].screenX;
                }
                if (offsetY > links[n].screenY) {
                    offsetY = links[n].screenY;
                }
            }
        }
    }

    // Verlet step: screenY/posY hold the previous position
    private void integrate(int step) {
        if (count == 0) {
            count = 327;
        }
        forceX += pendingForceX;
        forceY += pendingForceY;
        pendingForceY = 0L;
        pendingForceX = 0L;
        // Acceleration is force / mass in 16.16, and only its integer part is added to the
        // velocity: a force of 65536 on mass 655 adds 100 units per step.
        accelX = (int) ((forceX << 16) / scale);
        accelY = (int) ((forceY << 16) / scale);
        int oldX = posX;
        // Velocity is the distance moved in the last step plus that acceleration; the old position
        // then becomes the previous one.
        velX = (int) ((long) (posX - screenY) + (accelX >> 16));
        posX += velX;
        screenY = oldX;
        int oldY = offsetY;
        velY = (int) ((long) (offsetY - posY) + (accelY >> 16));
        offsetY += velY;
        posY = oldY;
        count = 1;
    }

    /**
     * Font read straight from a class-path resource: one skipped byte, a 4-byte size, that many
     * bytes of image data, a byte holding the glyph count minus one, then 7 bytes per glyph giving
     * the character code and six table bytes (atlas x, atlas y, width, height, y offset, advance).
     * charIndex maps a code to its glyph's table offset. Any exception stops loading and leaves
     * the fields as far as they got.
     */
    public Fighter(String path) {
        try {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
            stream.readByte();
            int size = stream.readInt();
            byte[] data = new byte[size];
            // InputStream.read can return fewer bytes than asked, so a single read call is not
            // enough.
            readFully(stream, data, 0, size);
            image = Image.createImage(data, 0, size);
            int glyphCount = (stream.readByte() & 0xff) + 1;
            table = new byte[glyphCount * 6];
            charIndex = new short[256];
            count = 0;
            for (int glyph = 0; glyph < glyphCount; glyph++) {
                int base = glyph * 6;
                int ch = stream.readByte() & 0xff;
                table[base] = stream.readByte();
                table[base + 1] = stream.readByte();
                table[base + 2] = stream.readByte();
                byte height = stream.readByte();
                table[base + 3] = height;
                // count ends as the tallest glyph height, used for vertical anchoring.
                if (height > count) {
                    count = table[base + 3];
                }
                table[base + 4] = stream.readByte();
                table[base + 5] = stream.readByte();
                charIndex[ch] = (short) base;
            }
            stream.close();
            // glyphs used as accents over the following character
            scale = charIndex[180];
            posX = charIndex[168];
            offsetY = charIndex[96];
            screenY = charIndex[94];
            posY = charIndex[126];
        } catch (Exception ignored) {
        }
    }

    /**
     * Advance of the glyph for the low byte of ch; codes with no glyph use the first glyph.
     */
    public final int charWidth(char ch) {
        return table[charIndex[ch & 255] + 5];
    }

    /**
     * Reads byte 2 of the glyph for code 65, whatever ch is.
     */
    public final int lineHeight(char ch) {
        return table[charIndex[65] + 2];
    }

    /**
     * Adds each glyph's advance but takes the width byte for the last character, so no spacing
     * trails the string; accent glyphs add nothing since drawString places them over the next
     * character. For "AB" the result is A's advance plus B's width.
     */
    public final int stringWidth(String str) {
        int width = 0;
        int pos = 0;
        for (int remaining = str.length(); remaining != 0; remaining--) {
            short glyph;
            if ((glyph = charIndex[str.charAt(pos) & 255]) != scale && glyph != posX && glyph != screenY && glyph != offsetY && glyph != posY) {
                width += remaining > 1 ? table[glyph + 5] : table[glyph + 2];
            }
            pos++;
        }
        return width;
    }

    /**
     * The low nibble of anchor moves x left by half the advance per step (1 centres, 2
     * right-aligns); the high nibble does the same vertically with half the tallest glyph height.
     * Unlike charWidth, ch indexes charIndex unmasked here, so it must be below 256.
     */
    public final void drawChar(Graphics painter, char ch, int x, int y, int anchor) {
        if ((anchor & 15) != 0) {
            x -= (charWidth(ch) >> 1) * (anchor & 15);
        }
        if ((anchor & 240) != 0) {
            y -= (count >> 1) * (anchor >> 4 & 15);
        }
        short glyph = charIndex[ch];
        int clipX = painter.getClipX();
        int clipY = painter.getClipY();
        int clipW = painter.getClipWidth();
        int clipH = painter.getClipHeight();
        // Clips to the glyph cell, then draws the whole atlas shifted so the glyph's atlas corner
        // lands on (x, y + y offset); the saved clip is restored afterwards.
        painter.clipRect(x, y + table[glyph + 4], table[glyph + 2], table[glyph + 3]);
        painter.drawImage(image, x - (table[glyph] & 255), y + table[glyph + 4] - (table[glyph + 1] & 255), 0);
        painter.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws left to right, advancing x by each glyph's advance. An accent character draws nothing
     * itself and is placed over the next glyph; a second accent before any glyph replaces the
     * first.
     */
    public final void drawString(Graphics painter, String str, int x, int y, int anchor) {
        int accent = 0;
        if ((anchor & 15) != 0) {
            x -= (stringWidth(str) >> 1) * (anchor & 15);
        }
        if ((anchor & 240) != 0) {
            y -= (count >> 1) * (anchor >> 4 & 15);
        }
        int clipX = painter.getClipX();
        int clipY = painter.getClipY();
        int clipW = painter.getClipWidth();
        int clipH = painter.getClipHeight();
        int pos = 0;
        for (int remaining = str.length(); remaining != 0; remaining--) {
            char ch;
            switch (ch = str.charAt(pos)) {
                case '^':
                    accent = screenY;
                    break;
                case '`':
                    accent = offsetY;
                    break;
                case '~':
                    accent = posY;
                    break;
                case '\u00a8':
                    accent = posX;
                    break;
                case '\u00b4':
                    accent = scale;
                    break;
                default:
                    short glyph = charIndex[ch];
                    // clipRect only narrows the clip, so the saved clip is restored before each
                    // glyph and each accent.
                    painter.setClip(clipX, clipY, clipW, clipH);
                    painter.clipRect(x, y + table[glyph + 4], table[glyph + 2], table[glyph + 3]);
                    painter.drawImage(image, x - (table[glyph] & 255), y + table[glyph + 4] - (table[glyph + 1] & 255), 0);
                    if (accent != 0) {
                        // Right edges of glyph and accent are aligned by their advances, and the
                        // accent is lowered by its own y offset: for glyph advance 8 and accent
                        // advance 4, the accent starts 4 pixels right of x.
                        int accentX = x + table[glyph + 5] - table[accent + 5];
                        int accentY = y + table[accent + 4];
                        painter.setClip(clipX, clipY, clipW, clipH);
                        painter.clipRect(accentX, accentY, table[accent + 2], table[accent + 3]);
                        painter.drawImage(image, accentX - (table[accent] & 255), accentY - (table[accent + 1] & 255), 0);
                        accent = 0;
                    }
                    x += table[glyph + 5];
                    break;
            }
            pos++;
        }
        painter.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Repeats reads until length bytes are in.
     */
    private static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int read;
        for (; length > 0; length -= read) {
            read = in.read(buffer, offset, length);
            offset += read;
        }
    }

    /**
     * Link between two nodes with a rest length in 16.16 units; it starts slack, with locked
     * false.
     */
    private Fighter(Fighter start, Fighter end, int scale) {
        this.start = start;
        this.end = end;
        this.scale = scale;
        this.locked = false;
        this.table = new byte[32];
    }

    /**
     * While shorter than its rest length and not yet locked, a link acts as a slack rope and only
     * adds to the end node a force against its velocity. Otherwise it locks and moves both ends
     * along the link, each in proportion to its inverse mass, toward the rest length; once locked
     * it also pushes ends apart when too short, so it behaves as a rod.
     */
    private void solveConstraint() {
        int dx = end.posX - start.posX;
        int dy = end.offsetY - start.offsetY;
        int dist;
        if ((dist = approxDistance(dx, dy)) < scale && !locked) {
            int nx;
            int ny;
            if (dist != 0) {
                nx = (int) (((long) dx << 16) / dist);
                ny = (int) (((long) dy << 16) / dist);
            } else {
                ny = 0;
                nx = 0;
            }
            // Each axis is damped on its own: fx is -nx times velX and fy is -ny times velY.
            int fx = -nx * end.velX >> 16;
            int fy = -ny * end.velY >> 16;
            end.addForce(fx, fy);
            return;
        }
        locked = true;
        long correction = 32768L;
        if (dist != 0) {
            // correction = (dist - rest) / (dist * (invMassA + invMassB)) in 16.16. For dist
            // 70000, rest 65536 and both inverse masses 65536 it is 2089, and each end moves 2231
            // units toward the other along a 70000-unit x offset, closing the 4464 gap. Coincident
            // ends use a fixed 32768.
            correction = (dist - scale << 16) / (dist * (start.invMass + end.invMass) >> 16);
        }
        start.posX = (int) (start.posX + ((start.invMass * dx >> 16) * correction >> 16));
        end.posX = (int) (end.posX - ((end.invMass * dx >> 16) * correction >> 16));
        start.offsetY = (int) (start.offsetY + ((start.invMass * dy >> 16) * correction >> 16));
        end.offsetY = (int) (end.offsetY - ((end.invMass * dy >> 16) * correction >> 16));
    }

    /**
     * Direction x in 16.16, divided by the rest length rather than the current length, so it is a
     * unit vector only while the link is at its rest length.
     */
    public final int getDx() {
        return (int) (((long) (end.posX - start.posX) << 16) / scale);
    }

    public final int getDy() {
        return (int) (((long) (end.offsetY - start.offsetY) << 16) / scale);
    }

    /**
     * Container: posY is the capacity of the links array and the node list, scale the screen scale
     * for syncPositions, dirty picks a constant downward force over damping in simulate, and velX
     * an extra 16.16 multiplier starting at 1.0.
     */
    private Fighter(int capacity, int scale, boolean gravity) {
        this.posY = capacity;
        this.nodes = new Vector();
        this.links = new Fighter[this.posY];
        this.scale = scale;
        this.dirty = gravity;
        this.velX = 65536;
    }

    /**
     * Returns false without adding once the node count in screenY reaches the capacity in posY.
     */
    private boolean addChild(Fighter node) {
        if (this.screenY == this.posY) {
            return false;
        }
        ++this.screenY;
        this.nodes.addElement(node);
        return true;
    }

    /**
     * Unhooks each link's nodes before dropping it, and resets the link count held in count.
     */
    private void clearLinks() {
        for (int i = 0; i < this.count; ++i) {
            this.links[i].start = null;
            this.links[i].end = null;
            this.links[i] = null;
        }
        this.count = 0;
    }

    /**
     * Drops each node's box array, then empties the list and the node count.
     */
    private void clearNodes() {
        for (int i = 0; i < this.screenY; ++i) {
            this.getNode(i).links = null;
        }
        this.nodes.removeAllElements();
        this.screenY = 0;
    }

    /**
     * Puts the link in the first empty slot and counts it; when every slot is taken the link is
     * dropped without notice.
     */
    private void addLink(Fighter start, Fighter end, int length) {
        for (int n = 0; n < this.links.length; ++n) {
            if (this.links[n] == null) {
                this.links[n] = new Fighter(start, end, length);
                ++this.count;
                return;
            }
        }
    }

    /**
     * Appends a bounds box after the node's existing ones, counted in stepCount; a node from the
     * node constructor has room for four.
     */
    private static void addSegment(Fighter node, int minX, int maxX, int minY, int maxY, boolean unused) {
        node.links[node.stepCount] = new Fighter(minX, maxX, minY, maxY, false);
        ++node.stepCount;
    }

    public final Fighter getNode(int index) {
        return (Fighter) this.nodes.elementAt(index);
    }

    /**
     * Runs as many fixed slices of 327 time units as the accumulated time allows. Each slice
     * clears forces, relaxes links and boxes four times, adds gravity or damping, then integrates
     * every node.
     */
    private void simulate(long time) {
        this.forceY += time;
        // Time is accumulated in forceY and spent 327 at a time; the rest carries over, so a call
        // with 800 runs two slices and keeps 146.
        while (this.forceY >= 327L) {
            this.forceY -= 327L;
            for (int i = 0; i < this.screenY; ++i) {
                ((Fighter) this.nodes.elementAt(i)).clearForces();
            }
            // Each pass solves every link and then clamps every node into its boxes, so boxes have
            // the last word on every pass.
            for (int i = 0; i < 4; ++i) {
                for (int l = 0; l < this.count; ++l) {
                    this.links[l].solveConstraint();
                }
                for (int l = 0; l < this.screenY; ++l) {
                    ((Fighter) this.nodes.elementAt(l)).clampToBounds();
                }
            }
            for (int i = 0; i < this.screenY; ++i) {
                Fighter node = (Fighter) this.nodes.elementAt(i);
                if (this.dirty) {
                    // A downward force of 642252 per unit of mass; containers without the flag
                    // push against each node's velocity with a factor of 2000 instead.
                    node.addForce(0L, 642252L * node.scale >> 16);
                } else {
                    node.addForce(-node.velX * 2000, -node.velY * 2000);
                }
            }
            for (int i = 0; i < this.screenY; ++i) {
                ((Fighter) this.nodes.elementAt(i)).integrate(327);
            }
        }
    }

    /**
     * Turns each node's 16.16 position into pixels: (pos * velX >> 16) * scale >> 16, plus the
     * container's posX or offsetY, written to screenX and bottom. With scale 120, velX 65536 and
     * posX 0, a node at x 32768 lands on pixel 60.
     */
    private void syncPositions() {
        for (int n = 0; n < this.screenY; ++n) {
            Fighter node = (Fighter) this.nodes.elementAt(n);
            node.screenX = (int) (((long) node.posX * this.velX >> 16) * this.scale >> 16);
            node.screenX += this.posX;
            node.bottom = (int) (((long) node.offsetY * this.velX >> 16) * this.scale >> 16);
            node.bottom += this.offsetY;
        }
    }

    /**
     * Signed distance of point (d0, d1) from the line with normal (v0, v1) and the given offset,
     * all in 16.16.
     */
    private static int weightedOffset(int v0, int v1, int origin, int d0, int d1) {
        return blendWeighted(v0, v1, d0, d1) + origin;
    }

    /**
     * 16.16 dot product v0*d0 + v1*d1, each product shifted back before adding; (65536, 0) with
     * (32768, 5) gives 32768.
     */
    public static int blendWeighted(int v0, int v1, int d0, int d1) {
        return (int) (((long) v0 * d0 >> 16) + ((long) v1 * d1 >> 16));
    }

    /**
     * Length of (x, y) without a square root: (large*1007 + small*441) / 1024, less large*40/1024
     * away from the axes. For (3000, 4000): 5351000 - 160000 = 5191000, plus 512, shifted by 10
     * gives 5069 against a true 5000. Along an axis (65536, 0) gives 64448, about 1.7% short.
     */
    public static int approxDistance(int x, int y) {
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        int small;
        int large;
        if (x < y) {
            small = x;
            large = y;
        } else {
            small = y;
            large = x;
        }
        // Octagon approximation coefficients (scaled by 1024)
        int dist = large * 1007 + small * 441;
        // The correction applies only when the smaller side exceeds a sixteenth of the larger.
        if (large < small << 4) {
            dist -= large * 40;
        }
        return dist + 512 >> 10;
    }

    /**
     * Figure: loads the body frame set for bodyIndex, builds a locked arm and an unlocked arm,
     * reads this body's arm table and hand offsets, and sets the starting pose. bodyIndex must
     * fall within sizes, 0..4.
     */
    public Fighter(int bodyIndex, int scale, int posX, Fighter root, Image handImage) {
        this.bodyIndex = (byte) bodyIndex;
        this.scale = scale;
        this.posX = posX;
        this.root = root;
        System.out.println("/body_" + bodyIndex + ".tfs");
        this.bodyModel = new Fighter("/db", "/body_" + bodyIndex + ".tfs");
        // Every sprite frame of the body is cut to rows 46 down to the display height minus 32
        // when drawn, through bottom and velY in drawScaled.
        for (int n = 0; n < this.bodyModel.frameSprites.length; ++n) {
            if (this.bodyModel.frameSprites[n] != null) {
                Fighter sprite = this.bodyModel.frameSprites[n];
                sprite.bottom = 46;
                sprite.velY = Displayable.getHeight() - 32;
            }
        }
        this.hands = new Fighter[2];
        // Arm 0 is locked and gets the image drawn by drawArm in pose 1; arm 1 is unlocked and has
        // none.
        this.hands[0] = new Fighter(this.bodyIndex, root, handImage, true);
        this.hands[0].dirty = true;
        this.hands[1] = new Fighter(this.bodyIndex, root, null, false);
        this.table = new byte[18];
        this.handOffsets = new byte[3];
        // Skips two tokens for each body index below this one, starting from 1, then reads 18
        // table values and 3 hand offsets, each narrowed to a byte.
        DataInputStream stream = openStream("/db", "armofs.txt");
        int line = 1;
        while (line++ < this.bodyIndex) {
            Util.readToken(stream);
            Util.readToken(stream);
        }
        int[] values = Util.readInts(stream, this.table.length);
        for (int n = 0; n < values.length; ++n) {
            this.table[n] = (byte) values[n];
        }
        int[] handValues = Util.readInts(stream, 3);
        for (int n = 0; n < 3; ++n) {
            this.handOffsets[n] = (byte) handValues[n];
        }
        closeQuietly(stream);
        this.image = SceneRunner.loadImage("/db", "/sombra.png");
        this.initPose();
        this.frameSteps = new byte[9];
        for (int n = 1; n < 9; ++n) {
            // frameSteps[n] is the x offset of body frame 12 + n relative to frame 12, for n from
            // 1 to 8 (deltas holds an x, y pair per frame), so the body model needs at least 21
            // frames.
            this.frameSteps[n] = (byte) (this.bodyModel.deltas[24 + (n << 1)] - this.bodyModel.deltas[24]);
        }
        this.screenX = SceneRunner.instance.frameStep;
        this.posY = sizes[this.bodyIndex][0];
        this.screenY = sizes[this.bodyIndex][1];
        this.tickRng = new Random();
        closeQuietly(stream);
    }

    /**
     * The stack is made on first use and holds 127 values; pushing a 128th throws.
     */
    public final void pushByte(int value) {
        if (history == null) {
            history = new byte[127];
        }
        history[stackTop++] = (byte) value;
    }

    /**
     * Also sets moved; popping an empty stack throws.
     */
    public final byte popByte() {
        this.moved = true;
        return this.history[--this.stackTop];
    }

    /**
     * Passes a 1/2^shift share of the offset from one arm's tip to the target into moveArm,
     * keeping the step in count and velX, and returns true while either step component exceeds 65
     * units. With shift 2 and the target 400 units to the right the step is 100 and the result
     * true.
     */
    public final boolean checkCollision(int part, int targetX, int targetY, int shift) {
        Fighter limb = this.getPart(part, 2);
        int oldX = limb.posX;
        int oldY = limb.offsetY;
        this.count = targetX - limb.posX >> shift;
        this.velX = targetY - limb.offsetY >> shift;
        this.moveArm(part, this.count, this.velX, false);
        int movedX = oldX - limb.posX;
        int movedY = oldY - limb.offsetY;
        if (movedX > 65 && movedX < -65 && movedY > 65 && movedY < -65) {
            return false;
        } else if (this.count <= 65 && this.count >= -65) {
            return this.velX <= 65 && this.velX >= -65 ? false : true;
        } else {
            return true;
        }
    }

    /**
     * Node 2 of the chosen arm's chain, the tip.
     */
    public final Fighter getPart(int part, int unused) {
        return this.hands[part].getLink(2);
    }

    /**
     * Pushes 5 down to 0, then pops 0 into choice, leaving 1..5 to come off in order; popByte also
     * sets moved. Both arm chains are then reset to their rest pose.
     */
    public final void initPose() {
        this.stackTop = 0;
        this.pushByte(5);
        this.pushByte(4);
        this.pushByte(3);
        this.pushByte(2);
        this.pushByte(1);
        this.pushByte(0);
        this.choice = this.popByte();
        this.start = null;
        this.dirty = true;
        this.hands[0].initLimbs();
        this.hands[1].initLimbs();
    }

    public final void setPoseFrame(int part, int pose) {
        this.hands[part].setPose(pose);
    }

    /**
     * When armIndex is the current arm, offsetY drops by screenY and is floored at 0. With track
     * set, runs of non-zero dx or dy calls step stepCount or toggle within 0..2.
     */
    public final void moveArm(int armIndex, int dx, int dy, boolean track) {
        if (armIndex == this.armIndex) {
            this.offsetY -= this.screenY;
        }
        if (this.offsetY < 0) {
            this.offsetY = 0;
        }
        this.hands[armIndex].moveHand(dx, dy);
        if (track) {
            if (dx != 0) {
                ++this.repeatX;
            } else {
                this.repeatX = 0;
            }
            if (dy != 0) {
                ++this.verticalHold;
            } else {
                this.verticalHold = 0;
            }
            // Four tracked calls in a row with non-zero dx step stepCount once in dx's direction:
            // four calls with dx 5 take it from 0 to 1.
            if (this.repeatX >= 4) {
                this.repeatX = 0;
                if (dx < 0 && this.stepCount > 0) {
                    --this.stepCount;
                }
                if (dx > 0 && this.stepCount < 2) {
                    ++this.stepCount;
                }
            }
            // Two in a row with non-zero dy step toggle once; negative dy raises it.
            if (this.verticalHold >= 2) {
                this.verticalHold = 0;
                if (dy > 0 && this.toggle > 0) {
                    --this.toggle;
                }
                if (dy < 0 && this.toggle < 2) {
                    ++this.toggle;
                }
            }
        }
    }

    /**
     * Frame set: the entry holds a frame count, then per frame a name, a type (0 for an image,
     * else a scaled sprite) and seven ints, then two header ints and optional step bytes.
     */
    public Fighter(String dir, String file) {
        loadResource(dir, file.substring(1));
        DataInputStream stream = openStream(dir, file.substring(1));
        this.stepCount = (byte) Integer.parseInt(Util.readToken(stream));
        this.frames = new Image[this.stepCount];
        this.frameSprites = new Fighter[this.stepCount];
        String[] loadedNames = new String[this.stepCount];
        this.deltas = new int[this.stepCount << 1];
        this.corners = new int[this.stepCount << 1];
        this.history = new byte[this.stepCount];
        this.offsets = new int[this.stepCount << 2];
        int pos = 0;
        this.table = new byte[this.stepCount];

        for (int n = 0; n < this.stepCount; ++n) {
            boolean shared = false;
            String name = Util.readToken(stream);
            this.table[n] = (byte) Integer.parseInt(Util.readToken(stream));
            // reuse an already loaded frame with the same name and type
            int prev = 0;
            while (prev < this.stepCount) {
                // A frame with the same name and type as an earlier one shares it; only frames
                // loaded from the archive record their name, so every share points at the first
                // load.
                if (loadedNames[prev] == null || name.compareTo(loadedNames[prev]) != 0 || this.table[n] != this.table[prev]) {
                    prev++;
                    continue;
                }
                shared = true;
                if (this.table[n] == 0) {
                    this.frames[n] = this.frames[prev];
                } else {
                    this.frameSprites[n] = this.frameSprites[prev];
                }
                break;
            }

            if (!shared) {
                if (this.table[n] == 0) {
                    this.frames[n] = SceneRunner.loadImage(dir, name);
                } else {
                    try {
                        // Sprite frames are built at scale 3, which becomes 12288.
                        this.frameSprites[n] = new Fighter(dir, name, 3, (byte) 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                loadedNames[n] = name;
            }

            // Seven ints per frame: x and y draw offset into deltas, a flag into history, then
            // cell x, cell y, cell width and cell height into offsets.
            int[] values = Util.readInts(stream, 7);
            this.deltas[pos] = values[0];
            this.deltas[pos + 1] = values[1];
            this.history[n] = (byte) values[2];
            this.offsets[n << 2] = values[3];
            this.offsets[(n << 2) + 1] = values[4];
            this.offsets[(n << 2) + 2] = values[5];
            this.offsets[(n << 2) + 3] = values[6];
            pos += 2;
            // Sprite frames are drawn at scale 4096, natural size, through offsetY.
            this.offsetY = 4096;
        }

        System.arraycopy(this.deltas, 0, this.corners, 0, this.deltas.length);
        // stackTop and toggle come from two trailing ints; when stackTop is positive, stackTop *
        // (toggle + 1) step values follow.
        int[] header = Util.readInts(stream, 2);
        this.stackTop = (byte) header[0];
        this.toggle = (byte) header[1];
        if (this.stackTop > 0) {
            this.frameSteps = new byte[this.stackTop * (this.toggle + 1)];
            int[] steps = Util.readInts(stream, this.frameSteps.length);
            for (int k = 0; k < this.frameSteps.length; ++k) {
                this.frameSteps[k] = (byte) steps[k];
            }
        }

        closeQuietly(stream);
    }

    public final void releaseFrames() {
        this.frames = null;
        if (this.frameSprites != null) {
            for (int n = 0; n < this.frameSprites.length; ++n) {
                if (this.frameSprites[n] != null) {
                    this.frameSprites[n].release();
                    this.frameSprites[n] = null;
                }
            }
        }
        this.frameSprites = null;
    }

    public final void drawFrame(Graphics painter, int index, int x, int y) {
        drawFrameCentered(painter, index, x, y, false);
    }

    /**
     * Draws one frame at (x, y) plus its offset. Centring applies only to image frames. Sprite
     * frames are drawn through their own scaled cache at offsetY's scale.
     */
    public final void drawFrameCentered(Graphics painter, int index, int x, int y, boolean center) {
        int clipX = 0;
        int clipY = 0;
        int clipW = 0;
        int clipH = 0;
        int deltaIndex = index << 1;
        int offsetIndex = index << 2;
        if (center && this.table[index] == 0) {
            x -= this.frames[index].getWidth() >> 1;
            y -= this.frames[index].getHeight() >> 1;
        }

        // A non-zero cell width draws one cell of a sheet: the clip sits at the frame's offset
        // position and the image is shifted back by the cell's x and y so that cell falls inside
        // it; posY receives the cell width.
        if (this.offsets[offsetIndex + 2] != 0) {
            clipX = painter.getClipX();
            clipY = painter.getClipY();
            clipW = painter.getClipWidth();
            clipH = painter.getClipHeight();
            painter.clipRect(x + this.deltas[deltaIndex], y + this.deltas[deltaIndex + 1], this.offsets[offsetIndex + 2], this.offsets[offsetIndex + 3]);
            this.posY = this.offsets[offsetIndex + 2];
            x -= this.offsets[offsetIndex];
            y -= this.offsets[offsetIndex + 1];
        }

        if (this.table[index] == 0) {
            // An image frame with its flag set is not drawn; only its width goes to posY.
            if (this.history[index] != 0) {
                this.posY = this.frames[index].getWidth();
            } else {
                painter.drawImage(this.frames[index], x + this.deltas[deltaIndex], y + this.deltas[deltaIndex + 1], 0);
            }
        } else {
            this.frameSprites[index].drawScaledAt(painter, x + this.deltas[deltaIndex], y + this.deltas[deltaIndex + 1], this.offsetY, true);
        }

        if (clipW != 0) {
            painter.setClip(clipX, clipY, clipW, clipH);
        }
    }

    private Fighter(String dir, String[] files, int scale) {
        // Scales below 10 are whole multiples and become 12-bit fixed point: 3 becomes 12288.
        if (scale < 10) {
            scale <<= 12;
        }

        Image source = SceneRunner.loadImage(dir, files[0]);
        this.cols = (short) source.getWidth();
        this.rows = (short) source.getHeight();
        this.pixels = new int[this.rows][this.cols];
        int[] line = new int[this.cols];

        for (int row = 0; row < this.rows; ++row) {
            source.getRGB(line, 0, this.cols, 0, row, this.cols, 1);
            for (int col = 0; col < this.cols; ++col) {
                // opaque green is the transparent key colour
                if (line[col] != -16711936) {
                    this.pixels[row][col] = line[col];
                }
            }
        }

        System.gc();
        // The output buffer is square, its side the larger source side times scale; 40 rows at
        // 13312 give 130 pixels.
        short side = this.cols > this.rows ? this.cols : this.rows;
        this.reach = (short) (side * scale >> 12);
        this.scaledHeight = (short) (side * scale >> 12);
        this.deltas = new int[this.reach * this.scaledHeight];
        this.rowBuffer = new int[this.reach];
        this.dirty = true;
        this.corners = new int[16];
        this.offsets = new int[16];
        // Rest corners centred on the origin in 12-bit fixed point, clockwise from top left, with
        // texture coordinates 0 or 4096 at 8..15; for a 26-pixel width the x values are -53248 and
        // 53248.
        this.corners[0] = -this.cols / 2 << 12;
        this.corners[1] = -this.rows / 2 << 12;
        this.corners[8] = 0;
        this.corners[9] = 0;
        this.corners[2] = this.cols / 2 << 12;
        this.corners[3] = -this.rows / 2 << 12;
        this.corners[10] = 4096;
        this.corners[11] = 0;
        this.corners[4] = this.cols / 2 << 12;
        this.corners[5] = this.rows / 2 << 12;
        this.corners[12] = 4096;
        this.corners[13] = 4096;
        this.corners[6] = -this.cols / 2 << 12;
        this.corners[7] = this.rows / 2 << 12;
        this.corners[14] = 0;
        this.corners[15] = 4096;
        System.arraycopy(this.corners, 0, this.offsets, 0, 16);
        this.jointOffsets = new int[8];
        // A zoom applied to the corners, 4096 for 1.0.
        this.velY = 4096;
    }

    public Fighter(String dir, String file, int scale) {
        this(dir, new String[]{file}, scale);
    }

    private void releasePixels() {
        for (int n = 0; n < this.pixels.length; ++n) {
            this.pixels[n] = null;
        }
        this.pixels = null;
        this.deltas = null;
        this.corners = null;
        this.offsets = null;
        this.jointOffsets = null;
        this.rowBuffer = null;
    }

    private void renderTexture() {
        int limit;
        // Rows touched by the previous render are blanked by copying the zero-filled rowBuffer
        // over them, up to the last drawn row.
        if ((limit = (this.bottom >> 12) * this.reach) >= this.deltas.length) {
            limit = this.deltas.length - 1;
        }
        // clear the rows drawn last time
        for (int pos = this.scaledRows >> 12; pos < limit; pos += this.reach) {
            System.arraycopy(this.rowBuffer, 0, this.deltas, pos, this.reach);
        }
        this.bottom = 0;
        // Bounds start at their extremes so each fillTriangle can narrow them: scaledRows (top) at
        // full height, bottom at 0, posY (left) at full width; drawTexture crops by them.
        this.scaledRows = this.scaledHeight << 12;
        this.posY = this.reach << 12;
        this.dirty = false;
        System.arraycopy(this.corners, 0, this.offsets, 0, 8);
        // Corners are zoomed by velY, then moved by the joint offsets from setJointOffset.
        for (int n = 0; n < 8; ++n) {
            this.offsets[n] = this.offsets[n] * this.velY >> 12;
        }
        for (int n = 0; n < 8; ++n) {
            this.offsets[n] += this.jointOffsets[n];
        }

        // offsetY is the angle in table steps, 512 per turn, and cosine is sine shifted by 128.
        // Corners turn by -offsetY: at 128 a corner (x, y) goes to (y, -x).
        long cos = sine(128 - -this.offsetY);
        long sin = sine(-this.offsetY);

        for (int n = 0; n < 8; n += 2) {
            int rotatedX = (int) ((cos * this.offsets[n] >> 12) - (sin * this.offsets[n + 1] >> 12));
            int rotatedY = (int) ((sin * this.offsets[n] >> 12) + (cos * this.offsets[n + 1] >> 12));
            this.offsets[n] = rotatedX;
            this.offsets[n + 1] = rotatedY;
        }

        // Two triangles sharing vertex 0 and the 0–2 diagonal cover the quad.
        this.fillTriangle(0, 1, 2);
        this.fillTriangle(0, 2, 3);
    }

    /**
     * Flips the source pixels left to right once; scale set to 1 marks it done, so later calls
     * leave them alone.
     */
    private void mirror(int unused) {
        if (this.scale == 1) {
            return;
        }
        this.scale = 1;
        int[] line = new int[this.cols];
        for (int row = 0; row < this.rows; ++row) {
            System.arraycopy(this.pixels[row], 0, line, 0, this.cols);
            for (int col = 0; col < this.cols; ++col) {
                this.pixels[row][col] = line[this.cols - 1 - col];
            }
        }
    }

    // Textured triangle fill; the first vertex is always 0, edges are stepped in 12-bit fixed point
    private void fillTriangle(int v0, int v1, int v2) {
        // Vertices are held in fields: the first in posX, screenY with texture coordinates count,
        // secondZ; the second in velX, secondY, scratchX, screenX; the third in tileRows,
        // tileCols, thirdX, pose.
        this.posX = this.offsets[0];
        this.screenY = this.offsets[1];
        this.count = this.offsets[8];
        this.secondZ = this.offsets[9];
        int second = v1 << 1;
        this.velX = this.offsets[second];
        this.secondY = this.offsets[second + 1];
        this.scratchX = this.offsets[second + 8];
        this.screenX = this.offsets[second + 9];
        int third = v2 << 1;
        this.tileRows = this.offsets[third];
        this.tileCols = this.offsets[third + 1];
        this.thirdX = this.offsets[third + 8];
        this.pose = this.offsets[third + 9];
        // Positions move from the quad's centre to the buffer's: a 130-pixel side gives 65 pixels,
        // 266240 in fixed point.
        int halfW = this.reach >> 1 << 12;
        int halfH = this.scaledHeight >> 1 << 12;
        this.posX += halfW;
        this.velX += halfW;
        this.tileRows += halfW;
        this.screenY += halfH;
        this.secondY += halfH;
        this.tileCols += halfH;
        int swap;
        // Three compare-and-swap steps sort the vertices by y, topmost first, each swap carrying x
        // and both texture coordinates along.
        if (this.secondY < this.screenY) {
            swap = this.secondY;
            this.secondY = this.screenY;
            this.screenY = swap;
            swap = this.velX;
            this.velX = this.posX;
            this.posX = swap;
            swap = this.scratchX;
            this.scratchX = this.count;
            this.count = swap;
            swap = this.screenX;
            this.screenX = this.secondZ;
            this.secondZ = swap;
        }

        if (this.tileCols < this.screenY) {
            swap = this.tileCols;
            this.tileCols = this.screenY;
            this.screenY = swap;
            swap = this.tileRows;
            this.tileRows = this.posX;
            this.posX = swap;
            swap = this.thirdX;
            this.thirdX = this.count;
            this.count = swap;
            swap = this.pose;
            this.pose = this.secondZ;
            this.secondZ = swap;
        }

        if (this.tileCols < this.secondY) {
            swap = this.tileCols;
            this.tileCols = this.secondY;
            this.secondY = swap;
            swap = this.tileRows;
            this.tileRows = this.velX;
            this.velX = swap;
            swap = this.thirdX;
            this.thirdX = this.scratchX;
            this.scratchX = swap;
            swap = this.pose;
            this.pose = this.screenX;
            this.screenX = swap;
        }

        // Updates the top row, bottom row and leftmost x seen so far, with the top floored at 0.
        if (this.screenY < this.scaledRows) {
            this.scaledRows = this.screenY;
        }
        if (this.tileCols > this.bottom) {
            this.bottom = this.tileCols;
        }
        if (this.scaledRows < 0) {
            this.scaledRows = 0;
        }
        if (this.posX < this.posY) {
            this.posY = this.posX;
        }
        if (this.velX < this.posY) {
            this.posY = this.velX;
        }
        if (this.tileRows < this.posY) {
            this.posY = this.tileRows;
        }

        int leftStepX = 0;
        int rightStepX = 0;
        int leftStepU = 0;
        int leftStepV = 0;
        int rightStepU = 0;
        int rightStepV = 0;
        int height;
        if ((height = this.secondY - this.screenY) != 0) {
            // 2^24 / height is 4096 per row in fixed point, so a difference times it, shifted by
            // 12, is its change per row: 10 pixels over 5 rows gives inverse 819 and a step of
            // 8190, about 2 pixels.
            int inverse = 16777216 / height;
            leftStepX = (this.velX - this.posX) * inverse >> 12;
            leftStepU = (this.scratchX - this.count) * inverse >> 12;
            leftStepV = (this.screenX - this.secondZ) * inverse >> 12;
        }

        if ((height = this.tileCols - this.screenY) != 0) {
            int inverse = 16777216 / height;
            rightStepX = (this.tileRows - this.posX) * inverse >> 12;
            rightStepU = (this.thirdX - this.count) * inverse >> 12;
            rightStepV = (this.pose - this.secondZ) * inverse >> 12;
        }

        // Row positions become buffer offsets by multiplying by the buffer width.
        int rowStart = (this.screenY >> 12) * this.reach;
        int rowMiddle = (this.secondY >> 12) * this.reach;
        int leftX = this.posX;
        int rightX = this.posX;
        int leftU = this.count;
        int rightU = this.count;
        int leftV = this.secondZ;
        int rightV = this.secondZ;

        int row;
        // Upper half, between edges top→middle and top→bottom; each span is drawn left to right
        // whichever edge lies left.
        for (row = rowStart; row < rowMiddle; row += this.reach) {
            if (leftX <= rightX) {
                this.fillSpan(row, leftX, rightX, leftU, leftV, rightU, rightV);
            } else {
                this.fillSpan(row, rightX, leftX, rightU, rightV, leftU, leftV);
            }
            leftX += leftStepX;
            rightX += rightStepX;
            leftU += leftStepU;
            rightU += rightStepU;
            leftV += leftStepV;
            rightV += rightStepV;
        }

        // Lower half: the short edge switches to middle→bottom and restarts at the middle vertex,
        // while the long edge carries on.
        if ((height = this.secondY - this.tileCols) != 0) {
            int inverse = 16777216 / height;
            leftStepX = (this.velX - this.tileRows) * inverse >> 12;
            leftStepU = (this.scratchX - this.thirdX) * inverse >> 12;
            leftStepV = (this.screenX - this.pose) * inverse >> 12;
        }

        leftX = this.velX;
        leftU = this.scratchX;
        leftV = this.screenX;
        int rowEnd = (this.tileCols >> 12) * this.reach;

        for (; row < rowEnd; row += this.reach) {
            if (leftX <= rightX) {
                this.fillSpan(row, leftX, rightX, leftU, leftV, rightU, rightV);
            } else {
                this.fillSpan(row, rightX, leftX, rightU, rightV, leftU, leftV);
            }
            leftX += leftStepX;
            rightX += rightStepX;
            leftU += leftStepU;
            rightU += rightStepU;
            leftV += leftStepV;
            rightV += rightStepV;
        }
    }

    /**
     * Texture coordinates 0..4096 times the source size minus one become 12-bit pixel positions,
     * stepped per output pixel. A 100-pixel span across a 26-wide source steps 40 * 25 = 1000 and
     * ends on source column 24.
     */
    private void fillSpan(int rowOffset, int startX, int endX, int startU, int startV, int endU, int endV) {
        int u = startU * (this.cols - 1);
        int v = startV * (this.rows - 1);
        int stepU = 0;
        int stepV = 0;
        if (endX - startX != 0) {
            stepU = (endU - startU << 12) / (endX - startX) * (this.cols - 1);
            stepV = (endV - startV << 12) / (endX - startX) * (this.rows - 1);
        }

        int from = startX >> 12;
        int to = endX >> 12;
        // rowOffset is kept inside the buffer; columns are written only from 1 to reach - 1.
        if (rowOffset < 0) {
            rowOffset = 0;
        }
        if (rowOffset >= this.deltas.length) {
            rowOffset = this.deltas.length - this.reach;
        }

        for (int px = from; px < to; ++px) {
            if (px > 0 && px < this.reach) {
                this.deltas[rowOffset + px] = this.pixels[v >> 12][u >> 12];
            }
            u += stepU;
            v += stepV;
        }
    }

    /**
     * Rest position of a corner in 12-bit fixed point, as a new two-element array.
     */
    private int[] getJointPos(int index) {
        int base = index << 1;
        return new int[]{this.corners[base], this.corners[base + 1]};
    }

    /**
     * Stores a corner displacement given in pixels as 12-bit fixed point and marks the texture for
     * re-rendering.
     */
    private void setJointOffset(int index, int x, int y, boolean unused) {
        int base = index << 1;
        this.jointOffsets[base] = x << 12;
        this.jointOffsets[base + 1] = y << 12;
        this.dirty = true;
    }

    /**
     * Rotation in sine-table steps, 512 per turn; an unchanged value avoids a re-render.
     */
    public final void setOffsetY(int offset) {
        if (offset == this.offsetY) {
            return;
        }
        this.offsetY = offset;
        this.dirty = true;
    }

    /**
     * Re-renders when dirty, then draws the buffer centred on (x, y), cropping the same margin
     * from both sides of each axis by the left bound and the top row. Untouched pixels are 0,
     * which processAlpha draws as transparent.
     */
    public final void drawTexture(Graphics painter, int x, int y, boolean flag) {
        int left = x - (this.reach >> 1);
        int top = y - (this.scaledHeight >> 1);
        if (this.dirty) {
            this.renderTexture();
        }
        int rowOffset = this.scaledRows >> 12;
        int colOffset = this.posY >> 12;
        painter.drawRGB(this.deltas, rowOffset * this.reach + colOffset, this.reach, left + colOffset, top + rowOffset, this.reach - (colOffset << 1), this.scaledHeight - (rowOffset << 1), true);
    }

    /**
     * Masks to 9 bits, so negative and large indices wrap: -1 reads entry 511 and 640 reads 128.
     */
    private static int sine(int idx) {
        return sineTable[idx & 511];
    }

    public Fighter() {
    }

    // Finds an entry in a packed resource file and reads it into resourceData; returns 1 when found
    public static int loadResource(String section, String entryName) {
        loading = true;
        resourceData = null;
        System.gc();
        InputStream in = Fighter.class.getResourceAsStream(section);
        DataInputStream stream = new DataInputStream(in);
        char[] name = new char[16];

        try {
            // Layout: 4 skipped bytes, a little-endian 32-bit directory size in bytes, then
            // 22-byte entries of a 16-byte zero-padded name, a 16-bit little-endian data size and
            // a 32-bit little-endian data offset counted from the end of the directory.
            stream.skipBytes(4);
            int listSize = stream.readUnsignedByte() | stream.readUnsignedByte() << 8 | stream.readUnsignedByte() << 16 | stream.readUnsignedByte() << 24;

            for (int entry = 0; entry < listSize; entry += 22) {
                int nameLength = 0;
                for (int k = 0; k < 16; ++k) {
                    name[k] = (char) stream.readByte();
                    // The length counts non-zero bytes, and a name matches when that count and
                    // each leading character equal entryName.
                    if (name[k] != '\0') {
                        ++nameLength;
                    }
                }

                boolean found = false;
                if (nameLength == entryName.length()) {
                    found = true;
                    for (int k = 0; k < nameLength; ++k) {
                        if (name[k] != entryName.charAt(k)) {
                            found = false;
                            break;
                        }
                    }
                }

                if (found) {
                    int size = stream.readUnsignedByte() | stream.readUnsignedByte() << 8;
                    int skip = stream.readUnsignedByte() | stream.readUnsignedByte() << 8 | stream.readUnsignedByte() << 16 | stream.readUnsignedByte() << 24;
                    resourceData = new byte[size];
                    // skip the rest of the directory
                    while (entry < listSize - 22) {
                        entry += 22;
                        stream.skipBytes(22);
                    }
                    stream.skipBytes(skip);
                    for (int k = 0; k < size; ++k) {
                        resourceData[k] = stream.readByte();
                    }
                    stream.close();
                    stream = null;
                    System.gc();
                    // Running totals over every successful load.
                    bytesLoaded += size;
                    ++loadCount;
                    loading = false;
                    return 1;
                }

                // A non-matching entry's size and offset, 6 bytes, are passed over.
                stream.skipBytes(6);
            }
            stream.close();
        } catch (IOException ex) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
            System.gc();
        }

        // Not found or a read error: resourceData stays null and 0 is returned.
        loading = false;
        return 0;
    }

    /**
     * The entry must exist, since a missing one leaves resourceData null.
     */
    public static DataInputStream openStream(String section, String entryName) {
        loadResource(section, entryName);
        return new DataInputStream(new ByteArrayInputStream(resourceData));
    }

    /**
     * Also clears the shared resourceData so its buffer is not held past the stream.
     */
    public static void closeQuietly(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception ignored) {
        }
        resourceData = null;
    }

    /**
     * Returns null when the entry is missing, and clears resourceData either way.
     */
    public static Image loadImage(String section, String entryName) {
        Image result = null;
        loadResource(section, entryName);
        if (resourceData != null) {
            result = Image.createImage(resourceData, 0, resourceData.length);
        }
        resourceData = null;
        System.gc();
        return result;
    }

    /**
     * Arm: loads the arm, upper-arm and hand textures for the body group, and three move tables
     * from moves.txt. A locked arm has three hand textures and an unlocked one a single "b" hand.
     */
    private Fighter(int kind, Fighter start, Image image, boolean locked) {
        this.stepCount = (byte) kind;
        this.start = start;
        this.image = image;
        this.locked = locked;
        this.parts = new Fighter[5];
        String armPath;
        String upperArmPath;
        String handPath;
        // Body indices up to 2 share the arm-1 images; an unlocked arm among them uses the
        // variants ending in b.
        if (kind <= 2) {
            armPath = "/brazo_" + (this.locked ? "1" : "1b") + ".png";
            upperArmPath = "/abrazo_" + (this.locked ? "1" : "1b") + ".png";
            handPath = "/hand_1";
        } else {
            armPath = "/brazo_" + kind + ".png";
            upperArmPath = "/abrazo_" + kind + ".png";
            handPath = "/hand_" + kind;
        }
        // Arm textures at 13312 and hand textures at 14336, both 12-bit scales.
        this.parts[0] = new Fighter("/db", armPath, 13312);
        this.parts[1] = new Fighter("/db", upperArmPath, 13312);
        if (this.locked) {
            for (int n = 0; n < 3; ++n) {
                this.parts[n + 2] = new Fighter("/db", handPath + (n + 1) + ".png", 14336);
            }
        } else {
            this.parts[2] = new Fighter("/db", handPath + "1b.png", 14336);
        }
        // Each table is preceded by a count of three-int records.
        this.pixels = new int[3][];
        DataInputStream stream = openStream("/db", "moves.txt");
        int firstCount = Integer.parseInt(Util.readToken(stream)) * 3;
        this.pixels[0] = Util.readInts(stream, firstCount);
        int secondCount = Integer.parseInt(Util.readToken(stream)) * 3;
        this.pixels[1] = Util.readInts(stream, secondCount);
        int thirdCount = Integer.parseInt(Util.readToken(stream)) * 3;
        this.pixels[2] = Util.readInts(stream, thirdCount);
        closeQuietly(stream);
        this.corners = new int[8];
    }

    /**
     * Frees the chain, the textures' buffers and the move tables; the arm must not be moved or
     * drawn afterwards.
     */
    public final void releaseParts() {
        this.root.clearLinks();
        this.root.clearNodes();
        this.root = null;
        if (this.parts != null) {
            for (int n = 0; n < this.parts.length; ++n) {
                if (this.parts[n] != null) {
                    this.parts[n].releasePixels();
                }
            }
        }
        this.parts = null;

        for (int n = 0; n < this.pixels.length; ++n) {
            this.pixels[n] = null;
        }
        this.pixels = null;
        this.image = null;
    }

    /**
     * When dirty and moved: unfolds a reversed bend, keeps the tip a minimum distance from the
     * first node and eases its x past a limit. Then the screen origin follows the owning figure
     * and the chain is simulated if moved.
     */
    public final void updateTarget(int step) {
        if (this.dirty && this.moved) {
            Fighter anchor = this.root.links[0].start;
            Fighter elbow = this.root.links[1].end;
            int dx = anchor.posX - elbow.posX;
            int dy = anchor.offsetY - elbow.offsetY;
            // A negative sign means the middle node lies on the other side of the line from the
            // first node to the tip.
            if (this.computeAngle() < 0) {
                // reflect the joint across the line through anchor and elbow
                int dist = approxDistance(dx, dy);
                int nx = (int) (-((long) dy << 16) / dist);
                int ny = (int) (((long) dx << 16) / dist);
                // The line through the first node has normal (nx, ny) and offset -n·first; side =
                // n·middle + offset is the middle node's signed distance, and taking 2·side·n off
                // it mirrors it across. Its previous position is set equal so the flip carries no
                // velocity.
                int planeOffset = -blendWeighted(nx, ny, anchor.posX, anchor.offsetY);
                Fighter joint = this.root.links[0].end;
                int side = weightedOffset(nx, ny, planeOffset, joint.posX, joint.offsetY);
                joint.posX -= nx * (side << 1) >> 16;
                joint.offsetY -= ny * (side << 1) >> 16;
                joint.screenY = joint.posX;
                joint.posY = joint.offsetY;
            }

            Fighter first = this.root.getNode(0);
            Fighter hand = this.root.getNode(2);
            int hx = hand.posX - first.posX;
            int hy = hand.offsetY - first.offsetY;
            int dist;
            // Keeps the tip at least 9830 from the first node by pushing it outward in proportion
            // to the shortfall: at 4915 the push is 32768, moving it out by half its offset.
            if ((dist = approxDistance(hx, hy)) < 9830) {
                int push = (int) (((long) (9830 - dist) << 16) / 9830L);
                hand.posX += hx * push >> 16;
                hand.offsetY += hy * push >> 16;
                hand.screenY = hand.posX;
                hand.posY = hand.offsetY;
            }

            // The minimum x depends on the body group and on whether the arm is locked; the tip
            // closes a quarter of the gap per call.
            int minX;
            if (this.stepCount <= 2) {
                minX = first.posX + (this.locked ? -13107 : 7864);
            } else {
                minX = first.posX + (this.locked ? -13107 : 6553);
            }
            if (hand.posX < minX) {
                hand.posX += minX - hand.posX >> 2;
            }
        }

        // The owning figure's reach, screenX and scale times 16 become the chain's screen origin
        // and multiplier on every call.
        this.root.posX = this.start.reach;
        this.root.offsetY = this.start.screenX;
        this.root.velX = this.start.scale << 4;
        if (this.moved) {
            this.root.simulate(step);
        }
    }

    /**
     * Dot product of the first link's normal with the offset from the tip to the first node, both
     * in 16.16; its sign tells which side of the first link the tip is on.
     */
    private int computeAngle() {
        Fighter from = this.root.links[0].start;
        Fighter to = this.root.links[0].end;
        int nx = (int) (((long) -(to.offsetY - from.offsetY) << 16) / this.root.links[0].scale);
        int ny = (int) (((long) (to.posX - from.posX) << 16) / this.root.links[0].scale);
        Fighter elbow = this.root.links[1].end;
        return blendWeighted(nx, ny, from.posX - elbow.posX, from.offsetY - elbow.offsetY);
    }

    /**
     * pose picks parts[2 + pose]; an unlocked arm has one hand texture, so its pose is forced to
     * 0.
     */
    public final void setPose(int pose) {
        if (!this.locked) {
            pose = 0;
        }
        this.pose = pose;
    }

    /**
     * On the first call builds a damped container of three nodes from armPoses with rigid links
     * and an anchor box; later calls only reset positions and the box. Ends by choosing the
     * starting hand pose and setting moved.
     */
    private void initLimbs() {
        boolean created = false;
        if (this.root == null) {
            this.root = new Fighter(6, Displayable.getWidth() / 2, false);
            created = true;
        }
        int shiftX = 0;
        int shiftY = 0;
        if (!this.locked) {
            // Unlocked arms start shifted by an offset that depends on the body group.
            shiftX = this.stepCount <= 2 ? 14417 : 28835;
            shiftY = this.stepCount <= 2 ? -3932 : 1310;
        }
        int poseSet = this.stepCount <= 2 ? 0 : 1;
        for (int k = 0; k < armPoses[0].length; k += 2) {
            Fighter node;
            if (created) {
                node = new Fighter(32768, (byte) 0);
                this.root.addChild(node);
            } else {
                node = this.root.getNode(k / 2);
            }
            // Position and previous position get the same value, so the arm starts at rest; pairs
            // k = 0, 2, 4 become the three nodes.
            node.posX = node.screenY = armPoses[poseSet][k] + shiftX;
            node.offsetY = node.posY = armPoses[poseSet][k + 1] + shiftY;
            if (k > 0 && created) {
                Fighter prev = this.root.getNode(k / 2 - 1);
                int length = approxDistance(prev.posX - node.posX, prev.offsetY - node.offsetY);
                // Links take the current node distance as rest length and start locked, so they
                // act as rods from the first step.
                this.root.addLink(prev, node, length);
                this.root.links[k / 2 - 1].locked = true;
            }
        }

        Fighter first = this.root.getNode(0);
        if (created) {
            addSegment(first, first.posX - 10, first.posX + 10, first.offsetY - 10, first.offsetY + 10, false);
        } else {
            first.links[0].posX = first.posX - 10;
            first.links[0].posY = first.posX + 10;
            first.links[0].screenX = first.offsetY - 10;
            first.links[0].screenY = first.offsetY + 10;
        }

        this.posY = 0;
        this.scaledRows = 0;
        if (this.locked) {
            // Locked arms start with hand texture parts[3] turned 60 steps and pose 1.
            this.parts[3].setOffsetY(60);
            this.setPose(1);
        } else {
            this.setPose(0);
        }
        this.moved = true;
    }

    /**
     * Does nothing until initLimbs has set moved. dy always moves the tip vertically; dx moves the
     * tip or the middle node depending on how the arm lies.
     */
    public final void moveHand(int dx, int dy) {
        if (!this.moved) {
            return;
        }
        Fighter body = this.root.getNode(0);
        Fighter middle = this.root.getNode(1);
        Fighter tip = this.root.getNode(2);

        if (dx >= 0) {
            tip.posX += dx;
            if (tip.posX < body.posX) {
                // A tip pushed right while still left of the first node also moves down by dx.
                tip.offsetY += dx;
            }
        } else {
            boolean able = true;
            int gap;
            if ((gap = middle.offsetY - tip.offsetY) < 0) {
                gap = -gap;
            }
            // When the arm lies nearly level, each node within 655 units vertically of the next, a
            // leftward move lowers the middle node by |dx| instead of moving along x.
            if (gap < 655) {
                int bodyGap;
                if ((bodyGap = body.offsetY - middle.offsetY) < 0) {
                    bodyGap = -bodyGap;
                }
                if (bodyGap < 655) {
                    middle.offsetY -= dx;
                    able = false;
                }
            }
            if (able) {
                // Otherwise the middle node moves left when the tip is below the first node, else
                // the tip does.
                if (tip.offsetY > body.offsetY) {
                    middle.posX += dx;
                } else {
                    tip.posX += dx;
                }
            }
        }

        tip.offsetY += dy;
    }

    public final Fighter getLink(int index) {
        return this.root.getNode(index);
    }

    /**
     * Lays out a quad around a link from its unit direction: corners 0 and 3 lie half the scaled
     * height back and forward along the link, shifted half the scaled width along its normal, and
     * corners 1 and 2 lie a full width back across it. Sizes are scaled by the owning figure's
     * 12-bit scale.
     */
    private void layoutJoints(Fighter limb, int w, int h) {
        int width = w * this.start.scale >> 12;
        int halfHeight = h * this.start.scale >> 12 >> 1;
        int dx = limb.getDx();
        int dy = limb.getDy();
        this.corners[0] = -(halfHeight * dx >> 16);
        this.corners[1] = -(halfHeight * dy >> 16);
        this.corners[6] = halfHeight * dx >> 16;
        this.corners[7] = halfHeight * dy >> 16;
        int normalX = -dy;
        int normalY = dx;
        int halfWidth = width >> 1;
        this.corners[0] = this.corners[0] + (halfWidth * normalX >> 16);
        this.corners[1] = this.corners[1] + (halfWidth * normalY >> 16);
        this.corners[6] = this.corners[6] + (halfWidth * normalX >> 16);
        this.corners[7] = this.corners[7] + (halfWidth * normalY >> 16);
        int backX = -normalX;
        int backY = -normalY;
        this.corners[2] = this.corners[0] + (width * backX >> 16);
        this.corners[3] = this.corners[1] + (width * backY >> 16);
        this.corners[4] = this.corners[6] + (width * backX >> 16);
        this.corners[5] = this.corners[7] + (width * backY >> 16);
    }

    /**
     * Draws the first segment, then the hand, then the second segment, each as a quad laid along
     * its link; the later draws cover the earlier ones.
     */
    public final void drawBody(Graphics painter) {
        this.root.syncPositions();
        this.layoutJoints(this.root.links[0], this.parts[0].cols, this.parts[0].rows);
        Fighter from = this.root.links[0].start;
        Fighter to = this.root.links[0].end;
        // The first segment is centred 1884/4096, about 46%, of the way along its link.
        this.drawLimb(painter, from.screenX + ((to.screenX - from.screenX) * 1884 >> 12), from.bottom + ((to.bottom - from.bottom) * 1884 >> 12), 0);
        this.drawArm(painter);
        this.layoutJoints(this.root.links[1], this.parts[1].cols, this.parts[1].rows);
        from = this.root.links[1].start;
        to = this.root.links[1].end;
        this.drawLimb(painter, from.screenX + ((to.screenX - from.screenX) * 1761 >> 12), from.bottom + ((to.bottom - from.bottom) * 1761 >> 12), 1);
    }

    private void drawArm(Graphics painter) {
        Fighter from = this.root.links[1].start;
        Fighter to = this.root.links[1].end;
        this.layoutJoints(this.root.links[1], this.parts[2 + this.pose].cols, this.parts[2 + this.pose].rows);
        switch (this.pose) {
            case 1:
                // Pose 1 mirrors its hand texture; mirror acts only the first time.
                this.parts[2 + this.pose].mirror(1);
                break;
            default:
                break;
        }

        // 4710/4096, about 115%, places the hand beyond the link's end, then two units along the
        // link's normal.
        int baseX = from.screenX + ((to.screenX - from.screenX) * 4710 >> 12);
        int baseY = from.bottom + ((to.bottom - from.bottom) * 4710 >> 12);
        int dy = this.root.links[1].getDy();
        int dx = -this.root.links[1].getDx();
        int x = baseX + (dy << 1 >> 16);
        int y = baseY + (dx << 1 >> 16);
        if (this.pose == 1 && this.image != null) {
            // The 18-pixel image is centred on the hand point moved 9 units further along the same
            // normal.
            int shadowX = x - 9 + (dy * 9 >> 16);
            int shadowY = y - 9 + (dx * 9 >> 16);
            painter.setClip(shadowX, shadowY, 18, 18);
            painter.drawImage(this.image, shadowX, shadowY, 0);
            Util.resetClip(painter);
        }

        this.drawLimb(painter, x, y, 2 + this.pose);
        // tileCols and bottom record the point a quarter of the way from quad corner 2 to corner
        // 3, in pixels.
        this.tileCols = x + this.corners[4] + (this.corners[6] - this.corners[4] >> 2);
        this.bottom = y + this.corners[5] + (this.corners[7] - this.corners[5] >> 2);
    }

    /**
     * Sets each texture corner's displacement to the laid-out corner minus its rest corner (12-bit
     * converted to pixels), stretching the rest quad onto the layout quad, then draws it centred
     * on (x, y).
     */
    private void drawLimb(Graphics painter, int x, int y, int part) {
        int[] joint = this.parts[part].getJointPos(0);
        int jx = this.corners[0] - (joint[0] >> 12);
        int jy = this.corners[1] - (joint[1] >> 12);
        this.parts[part].setJointOffset(0, jx, jy, true);
        joint = this.parts[part].getJointPos(1);
        jx = this.corners[2] - (joint[0] >> 12);
        jy = this.corners[3] - (joint[1] >> 12);
        this.parts[part].setJointOffset(1, jx, jy, true);
        joint = this.parts[part].getJointPos(2);
        jx = this.corners[4] - (joint[0] >> 12);
        jy = this.corners[5] - (joint[1] >> 12);
        this.parts[part].setJointOffset(2, jx, jy, true);
        joint = this.parts[part].getJointPos(3);
        jx = this.corners[6] - (joint[0] >> 12);
        jy = this.corners[7] - (joint[1] >> 12);
        this.parts[part].setJointOffset(3, jx, jy, true);
        this.parts[part].drawTexture(painter, x, y, true);
    }

    /**
     * Scaled sprite: offsetY and tileRows hold the source width and height, posY and scaledRows
     * the cache size at the given scale, and pose and tileCols the size last drawn.
     */
    public Fighter(String dir, String path, int scale, byte unused) {
        if (scale < 10) {
            scale <<= 12;
        }

        Image source = SceneRunner.loadImage(dir, path);
        this.offsetY = source.getWidth();
        this.tileRows = source.getHeight();
        this.pixels = new int[this.tileRows][this.offsetY];
        int[] line = new int[this.offsetY];

        for (int row = 0; row < this.tileRows; ++row) {
            source.getRGB(line, 0, this.offsetY, 0, row, this.offsetY, 1);
            for (int col = 0; col < this.offsetY; ++col) {
                if (line[col] != -16711936) {
                    this.pixels[row][col] = line[col];
                }
            }
        }

        System.gc();
        this.posY = this.offsetY * scale >> 12;
        this.scaledRows = this.tileRows * scale >> 12;
        // The cache is sized for this scale; drawScaled never fills more columns or rows than
        // that.
        this.rowBuffer = new int[this.posY * this.scaledRows];
    }

    public final void release() {
        if (this.pixels != null) {
            for (int i = 0; i < this.pixels.length; ++i) {
                this.pixels[i] = null;
            }
        }
        this.pixels = null;
        this.rowBuffer = null;
    }

    /**
     * Rebuilds the cache only when the requested size changes, then draws it centred on (x, y)
     * with optional top and bottom cut rows.
     */
    private void drawScaled(Graphics painter, int x, int y, int width, int height, boolean processAlpha) {
        if (width != this.pose || height != this.tileCols) {
            // rescale the cached bitmap with nearest-neighbour sampling
            this.pose = width;
            this.tileCols = height;
            int srcY = 0;
            // Nearest-neighbour steps in 12-bit fixed point: a 40-wide source drawn 80 wide steps
            // 2048, so each source column appears twice.
            int stepX = (this.offsetY << 12) / this.pose;
            int stepY = (this.tileRows << 12) / this.tileCols;
            int rowLength;
            if (this.pose < this.posY) {
                rowLength = this.pose;
            } else {
                rowLength = this.posY;
            }

            int rowEnd;
            if (this.tileCols < this.scaledRows) {
                rowEnd = this.tileCols * this.posY;
            } else {
                rowEnd = this.scaledRows * this.posY;
            }

            for (int rowBase = 0; rowBase < rowEnd; rowBase += this.posY) {
                int srcX = 0;
                for (int col = 0; col < rowLength; ++col) {
                    this.rowBuffer[rowBase + col] = this.pixels[srcY >> 12][srcX >> 12];
                    srcX += stepX;
                }
                srcY += stepY;
            }
        }

        int left = x - (this.pose >> 1);
        int top = y - (this.tileCols >> 1);
        if (width > this.posY) {
            width = this.posY;
        }
        if (height > this.scaledRows) {
            height = this.scaledRows;
        }

        int skip = 0;
        // bottom and velY are screen rows that cut the sprite at the top and at the bottom; 0
        // turns each off.
        if (this.bottom != 0 && top < this.bottom) {
            skip = this.bottom - top;
        }
        if (this.velY != 0 && top + height >= this.velY) {
            height -= top + height - this.velY;
        }

        painter.drawRGB(this.rowBuffer, skip * this.posY, this.posY, left, top + skip, width, height - skip, processAlpha);
    }

    /**
     * scale is 12-bit: 4096 draws at natural size, 8192 at double.
     */
    public final void drawScaledAt(Graphics painter, int x, int y, int scale, boolean unused) {
        this.drawScaled(painter, x, y, this.offsetY * scale >> 12, this.tileRows * scale >> 12, true);
    }
}
