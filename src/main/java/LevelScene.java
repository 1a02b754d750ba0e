/*
 * Runs one playable level: it keeps the level's events and objects as tables of int rows, moves
 * the player and camera, resolves contacts, and passes every sprite, HUD piece and short animation
 * to SpriteManager. Each frame, updateGame updates the player, makes the TileMap follow them,
 * applies shake and clamping, then checks object-on-object hits, player contacts with objects, and
 * event pickups. render then draws the map and HUD and, while drawing, advances the object state
 * machines, the event frame counters and the animations, and checks the map edges for a level
 * change. A level change only writes level and calls GameCanvas.setState(STATE_CHECK); loading
 * then runs through loadStep ids 4 to 9, where step 4 resets counters, step 7 rebuilds the tables
 * with loadLevel, and step 9 loads the TileMap and clears introPlaying. Object rows are shared
 * state: checkObjects and checkObjectOverlaps write their state column 8, and updateObjectSprites
 * reads and advances it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Game scene for the levels. Manages the TileMap, the player character,
 * collision checks, object rendering, animations and HUD elements.
 */
public final class LevelScene {

    /**
     * Taken from GameCanvas.instance in the constructor. openDialog uses it only to store the
     * dialog id.
     */
    GameCanvas game;
    /**
     * Supplies the camera position, the map size in tiles, and the isClearAbove test that the
     * falling and sliding objects and the effects use to detect solid ground.
     */
    TileMap map;
    /**
     * Created with this scene, so the player can reach the scene's fields. Its state, position and
     * facing are read throughout the contact and drawing code.
     */
    Player player;

    int[][] bricks;
    /**
     * frames is scratch space: updateObjectSprites replaces it with a fresh frame table each time
     * it draws an object type that needs one. loadLevel sets tiles to null.
     */
    short[][] tiles, frames;

    /**
     * Each table is an array of int rows. loadLevel sets all of them except events to null before
     * filling objects, and every method that reads one of these tables returns at once when it is
     * null.
     */
    int[][] pickups, objects, events, hazards, zones;
    public static boolean isDebugMode = false;
    /**
     * Holds int[9] rows built by addEffect. removeOffscreenEffects drops rows whose x leaves the
     * 128-pixel span starting at cameraX, or whose point is not clear on the map.
     */
    Vector effects = new Vector();

    /**
     * Written by checkLevelTransition and by the type 8 object contact. Event rows are shown and
     * collected only when their column 6 equals this value.
     */
    byte level; // Index of the current level
    public int health = 0; // Capped at 3
    public int stars = 0; // Capped at 3

    /**
     * timer, frameCounter, mode, spareCounter, offset, cooldown and progress are all zeroed
     * together by loadStep 4; elapsed, stepCount and pauseTimer are not in that reset.
     */
    int timer = 0;
    int frameCounter = 0;
    int mode = 0;
    int spareCounter = 0;
    int offset = 0;
    int elapsed = 0;
    int cooldown = 0;
    int stepCount = 0;
    public int progress = 0;
    int pauseTimer = 0;
    /**
     * 0 means no key, 1 means the red key and 2 means the blue key. The key pickups assign the
     * value rather than raise it, so taking a red key after the blue one sets it back to 1. The
     * HUD draws the first key icon when the value is above 0, and the second when it is 2.
     */
    byte keyLevel = 0;
    /**
     * A byte, so it holds at most 127. Type 3 events add 5 and type 4 events add 1, and
     * drawGemCount wraps the value to 0 once it reaches 100.
     */
    byte gems = 0;
    /**
     * Set to false when the level index moves forward or jumps ahead, and to true when it steps
     * back one level.
     */
    public boolean flip = false;
    /**
     * Set by loadStep 4 on levels 0, 6, 12 and 17 and cleared by loadStep 9. While it is true,
     * steps 5, 7 and 8 also reload the player frames, rebuild the events table and request the
     * sprite images.
     */
    public boolean introPlaying = false;

    /**
     *==================================================
     *      SPRITE FRAMES {x, y, w, h} FOR IMAGE 44
     *==================================================
     */
    short[][] tigerSprites = {
            {  0,  0, 17, 15 },
            { 17,  0,  7, 13 },
            {  0, 15,  5,  5 },
            {  5, 15,  5,  5 },
            { 10, 15, 12,  5 },
            {  0, 20, 13,  5 },
            { 13, 20, 10,  5 },
            {  0, 25,  7,  9 },
            {  7, 25,  6, 12 },
            { 13, 25,  6,  6 },
            {  0, 37, 27, 30 },
            {  0, 67, 27, 30 },
    };

    /**
     *==================================================
     *      SPRITE FRAMES {x, y, w, h} FOR IMAGE 29
     *==================================================
     */
    short[][] miceSprites = {
            {  0,  0, 23, 23 },
            { 23,  0, 20, 23 },
            { 43,  0, 23, 24 },
            {  0, 24, 29, 30 },
            { 29, 24, 28, 29 }
    };

    /**
     *==================================================
     *      SPRITE FRAMES {x, y, w, h}
     *==================================================
     */
    short[][] tileSheet = {
            {  0,  0, 25, 13 },
            {  0, 13, 27, 11 },
            {  0, 24, 25, 11 },
            {  0, 35, 20,  7 },
            {  0, 42, 23,  9 },
            {  0, 51, 19,  9 },
            {  0, 60, 14,  7 },
            {  0, 67, 14,  2 },
            {  0, 69, 12,  6 }
    };

    /**
     *==================================================
     *      SPRITE FRAMES {x, y, w, h}
     *==================================================
     */
    short[][] miscSprites = {
            {  0,  0, 26,  8 },
            {  0,  8, 26,  9 },
            { 26,  0, 18,  2 },
            { 26,  2, 25,  4 },
            { 26,  6, 26,  4 },
            { 26, 10, 24,  4 },
            { 52,  0, 22,  5 },
            { 52,  6, 26,  6 },
            { 78,  0, 26,  7 },
            { 78,  7, 26,  8 }
    };

    /**
     *==================================================
     *       SPRITE FRAMES {x, y, w, h} FOR IMAGE 1
     *==================================================
     */
    short[][] balloonSprites = {
            {  0,  0, 17, 17 },
            { 17,  0, 24, 24 },
            { 41,  0, 14, 14 },
            { 42, 14,  9,  9 },
            {  1, 18, 10,  6 }
    };

    /**
     *==================================================
     *         SPRITE FRAMES {x, y, w, h} FOR IMAGE 41
     *==================================================
     */
    short[][] springSprites = {
            {  0,  0, 26,  8 },
            {  0,  8, 24,  4 },
            {  2, 12, 24, 12 },
            { 26,  0, 26,  4 },
            { 28,  4, 24, 20 }
    };

    /**
     *=========================================================
     *              SPRITE FRAMES {x, y, w, h} FOR IMAGE 11
     *=========================================================
     */
    short[][] bossSprites = {
            {  0,  0,	41, 40 },
            { 41,  0, 	37, 41 },
            { 78,  0,	10, 39 },
            { 88,  0, 	22, 46 },
            {110,  0, 	12, 40 },
            {  0, 40, 	28, 18 },
            { 28, 41, 	38, 15 },
            { 50, 56,    3,  1 },
            { 66, 41,	21, 11 },
            { 87, 46,	27, 16 },
            {114, 46,	 9, 14 },
            {  0, 58,	15,  9 },
            { 15, 58,	15, 10 },
            { 30, 56,	14, 12 },
            { 44, 57,	14, 11 },
            { 46, 68,	10,  4 },
            { 32, 68,	 8,  8 },
            { 40, 69,	 6,  3 },
            {  2, 67,	14,  9 },
            { 16, 68,	16,  9 },
            { 58, 53,	16, 15 },
            { 56, 68,	17,  8 },
            { 74, 52,	11, 10 },
            { 85, 61,	 8,  7 },
            { 74, 68,	19,  8 },
            { 93, 62,	20, 11 },
            {113, 60,	 8, 16 },
    };

    boolean isReady = false;
    byte lastState;

    /**
     * Static, so it can be set without a scene reference. updateCamera counts it down by one each
     * frame and nudges the camera 2 pixels up or down until it reaches 0.
     */
    static byte shakeTimer = 0;

    boolean started = false;

    /**
     * Reset to 100 by loadStep 8.
     */
    short fadeAmount = 100;
    /**
     * Reset to 15 by loadStep 4. drawStatus draws the hover bar as hoverTicks fifteenths of 53
     * pixels.
     */
    byte hoverTicks = 0;

    /**
     * These are values of player.state. The methods below also compare player.state against
     * numbers outside this list, such as 15, 27 and 40, written as plain literals. STATE_GRAB is
     * also written as the literal 10 in several checks.
     */
    public static final byte	STATE_WALK_LEFT =  0,
                                STATE_WALK_RIGHT = 1,
                                STATE_JUMP =       2,
                                STATE_FALL =       3,
                                STATE_CROUCH =     4,
                                STATE_HOVER =      5,
                                STATE_HURT =       6,
                                STATE_DYING =      7,
                                STATE_SWIM = 	   8,
                                STATE_IDLE = 	   9,
                                STATE_GRAB =       10,
                                STATE_ROLL = 	   11,
                                STATE_DUCK =       12,
                                STATE_LADDER =     13;

	/**
	 * Each entry is an int[5] from addAnimation. The Vector is static, so it is shared by all
	 * scenes; loadStep 4 empties it and drawAnimations removes entries once they finish.
	 */
	public static Vector animations = new Vector(); // List of active animation instances

	/**
	 * GameCanvas.instance must already be set, because it is read here. The TileMap is sized to
	 * the screen and, like the Player, receives this scene.
	 */
	public LevelScene() {
        game = GameCanvas.instance;
        map = new TileMap(GameCanvas.SCREEN_W, GameCanvas.SCREEN_H, this);
        player = new Player(this);
    }

    /**
     * Resets the player's action on any key release; the released key code is not passed on.
     */
    public void keyReleased() {
        player.resetAction();
    }

    /**
     * Forwards the given input to the player.
     */
    public void handleKey(int keyCode) {
        player.handleKey(keyCode);
    }

    /**
     * Has no body. updateGame calls it every frame unless the player is on a ladder.
     */
    public void tick() {
    }

    /**
     * Has no body. render calls it only while GameCanvas.state is STATE_GAME.
     */
    public void paintOverlay(Graphics g) {
    }

    /**
     * Draws the map, the objects, the HUD and the animations.
     */
    public void render(Graphics g, boolean drawPlayer) {
        /* automatically translates everything */
        /* so you don't have to worry about camera */
        g.translate(-map.cameraX, -map.cameraY);

        // Draws the gem counter at screen position (90, 145). drawGemCount adds the camera offset
        // itself, so after the translate above the counter stays fixed on screen.
        drawGemCount(90,145);
        // Has no body, but it is called on every render.
        onResize();
        map.render(g);
        // prepareObjects loops over the hazard rows without doing anything, and returns early
        // while hazards is null.
        prepareObjects(hazards);

        // When drawPlayer is false, the player is not drawn, but all other objects still are.
        if (drawPlayer) {
            player.render();
        }
        // The camera position is passed so that the HUD pieces, drawn in map coordinates under the
        // translate, land at fixed screen places.
        drawStatus(g, map.cameraX, map.cameraY);
        // This call also moves the objects and advances their state machines while drawing them.
        // Calling render more than once per frame would therefore move objects faster.
        updateObjectSprites(objects);
        // Draws the event rows of the current level, and increments each drawn row's frame counter
        // in column 2.
        drawObjects(events);

        if (GameCanvas.state == GameCanvas.STATE_GAME) {
            paintOverlay(g);
            scanEffects();
        }

        // The level edges are checked here in render, after drawing, not in updateGame.
        checkLevelTransition();
        // Drawn last. Each call advances every animation by one frame and removes the finished
        // ones.
        drawAnimations(g);
    }

    /**
     * Moves to the next or previous level when the player walks past the edge of the map.
     */
    public void checkLevelTransition() {
        // In a chapter-start level, the player cannot leave while facing left. Passing the right
        // edge (mapWidth - 40) while not facing left advances the level. Passing x < 5 while
        // facing left goes back one level. The flip field records which way the move went.
        if ((level == 0 || level == 6 || level == 12 || level == 17) && player.facingLeft) {
        } else {
            // The right edge is the map width in pixels minus 40. For example, in a map 960 pixels
            // wide, the level advances once posX exceeds 920 while the player is not facing left.
            if (player.posX > (map.mapDimensions[0] * TileMap.tileWidth) - 40 && !player.facingLeft) {
                level++;
                // STATE_CHECK starts loading the new level. The level index has already changed,
                // so the load reads the new value.
                GameCanvas.setState(GameCanvas.STATE_CHECK);
                flip = false;
            } else if (player.posX < 5 && player.facingLeft) {
                // Level 0 is one of the chapter-start levels, where this branch is never reached
                // while facing left, so stepping back here never takes level below 0.
                level--;
                GameCanvas.setState(GameCanvas.STATE_CHECK);
                flip = true;
            }
        }
    }

	/**
	 * Order matters: the player moves first, then the camera follows and is clamped, and only then
	 * are contacts checked, so collisions use this frame's positions and camera.
	 */
	public void updateGame() {
        // While the player is on a ladder, tick and the effect cleanup are skipped, but the
        // player, camera and contacts still update.
        if (player.state != STATE_LADDER) {
            tick();
            removeOffscreenEffects();
        }
        player.update();
        // The camera follows the player's horizontal centre (posX + width/2) and top edge, with
        // the facing passed so the TileMap can take the direction into account.
        map.followPlayer(player, player.posX + player.width/2, player.posY, player.facingLeft);
        // Runs after followPlayer, so the shake offset and the clamping apply to the position that
        // following produced.
        updateCamera();
        // Runs after the camera is settled. These checks can move the player or change the level
        // index, which render picks up in the same frame.
        updateObjects();
	}

    /**
     * Switches the game to the dialog screen with the given dialog id.
     */
    public void openDialog(int id) {
        // Resets the canvas frame counter so that the dialog starts from frame 0. The dialog id
        // is stored as a byte.
        GameCanvas.counter = 0;
        // Assigns GameCanvas.state directly, whereas the level changes in this class go through
        // GameCanvas.setState.
        GameCanvas.state = GameCanvas.STATE_DIALOG;
        // The cast keeps only the low 8 bits, so ids above 127 become negative. For example, id
        // 200 is stored as -56.
        game.dialogId = (byte) id;
    }

    public void onResize() {
    }

    /**
     * Applies the vertical screen shake and keeps the camera inside the map.
     */
    public void updateCamera() {
        if (shakeTimer > 0) {
            shakeTimer--;
            // The timer is decremented before the parity test. Starting from 4, the timer becomes
            // 3, 2, 1, 0 and the camera moves -2, +2, -2, +2, which adds up to no net movement.
            map.cameraY = (shakeTimer % 2 == 0) ? map.cameraY + 2 : map.cameraY - 2;
        }
        // The camera is clamped after the shake, so shaking never shows anything above the map's
        // top edge.
        map.cameraY = Math.max(map.cameraY, 0);
        // The lower limit is the map height in pixels minus the screen height. The min is applied
        // last, so a map shorter than the screen gives a negative camera y. For example, height
        // 100 on a 160-pixel screen gives -60.
        map.cameraY = Math.min(map.cameraY, (map.mapDimensions[1] * TileMap.tileHeight) - TileMap.screenHeight);
    }

    /**
     * Checks the player against the hazard areas; contact has no effect.
     */
    private void checkHazards() {
        if (hazards == null) return;
        for (int i = 0; i < hazards.length; i++) {
            // Tests posX and posY, while checkEvents and checkObjects use dx and dy for the player
            // box. The dying state, the hover state and raw state 40 are excluded.
            if (SpriteManager.intersects(player.posX, player.posY, player.width, player.height, hazards[i][0], hazards[i][1], hazards[i][2], hazards[i][3]) &&
                    player.state != STATE_DYING &&
                    player.state != STATE_HOVER &&
                    player.state != 40) {
            }
        }
    }

    /**
     * Collects the items of the current level that the player touches.
     */
    private void checkEvents() {
        if (events == null) return;
        for (int i = 0; i < events.length; i++) {
            // Event rows are {x, y, frame, width, height, type, level}. Rows hidden with type 11
            // and rows of other levels are skipped. Types with no case below, such as the type 8
            // rows in the table, are drawn by drawObjects but do nothing on contact.
            if (events[i][6] == level &&
                    events[i][5] != 11 &&
                    SpriteManager.intersects(player.dx, player.dy, player.width, player.height, events[i][0], events[i][1], events[i][3], events[i][4]) &&
                    level == events[i][6]) {

                switch (events[i][5]) {
                    case 0: // heart
                        // Health and stars are capped at 3. Each pickup adds 1, and the value is
                        // clamped afterwards.
                        health += 1;
                        if (health >= 3) health = 3;
                        // Each collected item gets animation type 2, shifted 8 pixels left of the
                        // item; the type 3 case below uses no shift.
                        addAnimation(events[i][0] - 8, events[i][1], 2, 0);
                        // A collected item stays in the events table as type 11. The table is
                        // rebuilt only on chapter-start levels, so an item taken on another level
                        // stays gone if the player returns to that level.
                        events[i][5] = 11; // 11 - hidden
                        break;

                    case 1: // red key
                        // The key is assigned, not added, so a later red key lowers a blue key (2)
                        // back to 1.
                        keyLevel = 1;
                        events[i][5] = 11; // 11 - hidden
                        addAnimation(events[i][0] - 8, events[i][1], 2, 0);
                        break;

                    case 2: // star
                        stars += 1;
                        if (stars >= 3) stars = 3;
                        addAnimation(events[i][0] - 8, events[i][1], 2, 0);
                        events[i][5] = 11; // 11 - hidden
                        break;

                    case 3:
                        // No health conversion happens here even when gems reach 20 or more. The
                        // conversion waits for the next type 4 pickup.
                        addAnimation(events[i][0], events[i][1], 2, 0);
                        events[i][5] = 11; // 11 - hidden
                        // Type 3 adds 5 gems, and type 4 adds 1. Every 20 gems from type 4
                        // pickups turn into one health point and reset the gems to 0.
                        gems += 5;
                        break;

                    case 4:
                        addAnimation(events[i][0] - 8, events[i][1], 2, 0);
                        events[i][5] = 11; // 11 - hidden
                        // For example, with 18 gems a type 3 pickup gives 23 with no conversion.
                        // The next type 4 pickup gives 24, which resets gems to 0 and adds one
                        // health point, so the 4 extra gems are lost.
                        gems += 1;
                        if (gems >= 20) {
                            gems = 0;
                            health += 1;
                            if (health >= 3) health = 3;
                        }
                        break;

                    case 5: // blue key
                        keyLevel = 2;
                        addAnimation(events[i][0] - 8, events[i][1], 2, 0);
                        events[i][5] = 11; // 11 - hidden
                        break;

                    case 6: // opened by the blue key, otherwise pushes the player
                        // Types 6 and 7 act as barriers that stay in place and push the player
                        // back 8 pixels (states 0 and 1) or 10 pixels (states 5, 2 and 15) until
                        // the required key is held.
                        if (keyLevel == 2) events[i][5] = 11; // 11 - hidden
                        else if (player.state == 0 || player.state == 1) player.posX += player.facingLeft ? 8 : -8;
                        else if (player.state == 5 || player.state == 2 || player.state == 15)
                            player.posX += player.facingLeft ? 10 : -10;
                        break;

                    case 7: // opened by either key, otherwise pushes the player
                        // The push is opposite to the facing: facing left adds to posX and facing
                        // right subtracts from it, so a player who walks into the barrier is moved
                        // back out. States other than 0, 1, 2, 5 and 15 get no push, and contact
                        // repeats every frame while the boxes overlap.
                        if (keyLevel >= 1) events[i][5] = 11; // 11 - hidden
                        else if (player.state == 0 || player.state == 1) player.posX += player.facingLeft ? 8 : -8;
                        else if (player.state == 5 || player.state == 2 || player.state == 15)
                            player.posX += player.facingLeft ? 10 : -10;
                        break;
                }
            }
        }
    }

    /**
     * Handles contact between the player and the level objects.
     */
    private void checkObjects() {
        // Runs before the null check, so the player's size is set even when there are no objects.
        player.setSize(player.currentTile);
        if (objects == null) return;
        for (int i = 0; i < objects.length; i++) {
            // Object rows hold x, y, width and height in columns 0 to 3, and the type in column
            // 11. A type 5 object uses (column 5 - 1) * 30 as its height. For example, column 5
            // set to 5 gives 120, a box height one 30-pixel segment shorter than the stack that
            // updateObjectSprites draws.
            if (SpriteManager.intersects(player.dx, player.dy, player.width, player.height, objects[i][0], objects[i][1], objects[i][2],
                    objects[i][11] == 5 ? (objects[i][5] - 1) * 30 : objects[i][3]) && player.state != LevelScene.STATE_DYING) {
                switch (objects[i][11]) { // type = objects[i][11]
                    case 0:
                    case 1:
                    case 2:
                        // Literal 10 is STATE_GRAB. Grabbing a patrolling enemy (state 0) sets it
                        // to state 7, which lifts it and then leads to being carried. The return
                        // ends checkObjects for this frame, but checkEvents still runs afterwards
                        // from updateObjects.
                        if (player.state == 10 && objects[i][8] == 0) {
                            player.normalMode = false;
                            objects[i][8] = 7;
                            objects[i][4] = 0;
                            addAnimation(objects[i][0] - 5, objects[i][1], 0, 0);
                            return;
                        } if (objects[i][8] == 0) {
                            player.takeHit(0);
                            if (health <= 0) player.setState(STATE_DYING);
                        }
                        break;

                    case 3:
                    case 4:
                        // Types 3 and 4 hurt on any contact, whatever their column 8 state.
                        player.takeHit(0);
                        break;

                    case 5:
                        // Lifts the player 10 pixels, snaps their x to the object's x, and sets
                        // raw state 15 with a jump request. This repeats every frame while the
                        // boxes still overlap.
                        player.posY -= 10;
                        player.posX = objects[i][0];
                        player.setState((byte) 15);
                        player.jumpRequested = true;
                        break;

                    case 8: // needs three stars to open, then leads to another level
                        // Type 8 needs 3 stars. The first touch opens it (state 1), and a later
                        // touch moves the player on. Only levels 4, 8 and 16 have a destination.
                        // From any other level, an open object does nothing.
                        if (objects[i][8] == 0 && stars >= 3) {
                            objects[i][8] = 1;
                        } else if (objects[i][8] == 1) {
                            // An open object on any other level does nothing, and flip is set to
                            // false because these are forward jumps.
                            switch (level) {
                                case 4:
                                    level = 6;
                                    flip = false;
                                    GameCanvas.setState(GameCanvas.STATE_CHECK);
                                    break;
                                case 8:
                                    level = 12;
                                    flip = false;
                                    GameCanvas.setState(GameCanvas.STATE_CHECK);
                                    break;
                                case 16:
                                    level = 17;
                                    flip = false;
                                    GameCanvas.setState(GameCanvas.STATE_CHECK);
                                    break;
                            }
                        }
                        break;

                    case 9:
                        // Only a closed type 9 object (state 0) pushes, and always to the left (-8
                        // in state 1, -10 in state 5), whatever the facing. updateObjectSprites
                        // opens it when the player is near and facing left.
                        if (objects[i][8] == 0) {
                            if (player.state == 1)
                                player.posX -= 8;
                            else if (player.state == 5)
                                player.posX -= 10;
                        }
                        break;

                    case 12:
                        // Type 12 catches a player in STATE_GRAB, moves them to a fixed offset (+8,
                        // +31) on the object, and marks it used (state 1). The drawing code sends
                        // it back to state 0 once the player leaves state 27.
                        if (objects[i][8] == 0 && player.state == LevelScene.STATE_GRAB) {
                            player.setState((byte) 27);
                            player.posX = objects[i][0] + 8;
                            player.posY = objects[i][1] + 31;
                            // The frame counter is zeroed so that updateObjectSprites starts the
                            // object's state 1 sequence from its first frame.
                            objects[i][4] = 0;
                            objects[i][8] = 1;
                        }
                        break;

                    case 13:
                        // Acts only in raw state 15, which type 5 contact sets. The first contact
                        // puts the player 23 pixels above the object and starts the bounce
                        // animation (state 1). Contact during state 1 launches a jump from 16
                        // pixels above, with airSpeedX ±10 in the facing direction, and returns
                        // the object to state 0.
                        if (player.state == 15) {
                            switch (objects[i][8]) {
                                case 0:
                                    player.posX = objects[i][0];
                                    player.posY = objects[i][1] - 23;
                                    objects[i][8] = 1;
                                    objects[i][4] = 0;
                                    break;
                                case 1:
                                    if (player.state != LevelScene.STATE_JUMP) {
                                        player.setState(LevelScene.STATE_JUMP);
                                        player.posX = objects[i][0];
                                        player.posY = objects[i][1] - 16;
                                        player.airSpeedX = (byte) (player.facingLeft ? -10 : 10);
                                    }
                                    objects[i][8] = 0;
                                    objects[i][4] = 0;
                                    break;
                            }
                        }
                        break;

                    case 14:
                        // Sets health to 0 but does not change the player state here. Only the
                        // enemy contact above switches to STATE_DYING when health reaches 0.
                        health = 0;
                        break;

                    case 15:
                        // A type 15 object is picked up only in state 10 (STATE_GRAB) and when the
                        // player's y is within 5 pixels of it. It then switches to state 1, and
                        // updateObjectSprites draws it above the player.
                        if (player.state == 10 && Math.abs(player.posY - objects[i][1]) <= 5) {
                            player.normalMode = false;
                            objects[i][8] = 1;
                            addAnimation(objects[i][0] - 5, objects[i][1], 0, 0);
                            return;
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks the player against the pickup areas; contact has no effect.
     */
    private void checkPickups() {
        if (pickups == null) return;
        for (int i = 0; i < pickups.length; i++) {
            if (SpriteManager.intersects(player.posX, player.posY, player.width, player.height, pickups[i][0], pickups[i][1], pickups[i][2], pickups[i][3]) &&
                    pickups[i][5] == 0) {
            }
        }
    }

    /**
     * Lets objects in state 2 knock out the objects they hit.
     */
    private void checkObjectOverlaps() {
        if (objects == null) return;
        for (int i = 0; i < objects.length; i++) {
            // Every other object is visited, before or after i in the array. The pair only acts
            // when object i is in state 2.
            for (int j = 0; j < objects.length; j++) {
                // Bounding boxes use columns 0 to 3 of both rows. Only object i being in state 2
                // matters, so a thrown object checks every other object in the level each frame.
                if (i != j && SpriteManager.intersects(objects[i][0], objects[i][1], objects[i][2], objects[i][3], objects[j][0], objects[j][1], objects[j][2], objects[j][3]) &&
                        objects[i][8] == 2) {
                    // A thrown enemy of type 0, 1 or 2 is knocked out (state 6) on its first hit.
                    // Its state is then no longer 2, so it hits only the first overlapping object
                    // in array order. Other thrown types, such as type 15, stay in state 2 and
                    // keep hitting.
                    if ((objects[i][11] == 0) || (objects[i][11] == 1) || (objects[i][11] == 2))
                        objects[i][8] = 6;
                    switch (objects[j][11]) {
                        case 0:
                        case 1:
                        case 2:
                            objects[j][8] = 6;
                            break;
                        case 4:
                            // A type 4 object loses one from column 7 on every frame of overlap.
                            // In the level 21 table, this column starts at 8.
                            objects[j][7]--;
                            break;
                    }
                }
            }
        }
    }

    public void updateObjects() {
        // Object-on-object hits run first, so an enemy knocked out this frame is already out of
        // state 0 when player contact is checked. Event pickups run last.
        checkObjectOverlaps();
        checkObjects();
        checkEvents();
    }

    /**
     *==========================================================
     *                    UI HUD INTERFACE
     *==========================================================
     */
    final void drawStatus(Graphics g, int cx, int cy) {
        // All HUD pieces are drawn from image 23 at positions relative to the camera. The
        // background bar is 129 by 24 and is passed layer 100, and the icons drawn on it are
        // passed layer 101.
        SpriteManager.addImageRegion(23, cx, cy, 0, 0, 129, 24, 20, (byte) 0, 100);
        if (keyLevel > 0) SpriteManager.addImageRegion(23, cx + 90, cy + 7, 24, 24, 13, 12, 20, (byte) 0, 101);
        if (keyLevel == 2) SpriteManager.addImageRegion(23, cx + 102, cy + 8, 38, 24, 12, 11, 20, (byte) 0, 101);
        // Hearts are drawn 12 pixels apart starting at cx + 13, one per health point; the pickups
        // cap health at 3.
        for (int i = 0; i < health; i++)
            SpriteManager.addImageRegion(23, cx + 13 + i * 12, cy + 9, 0, 25, 11, 9, 20, (byte) 0, 101);
        // The hover bar, from image 20, appears only while the player is in state 5 (STATE_HOVER).
        if (player.state == 5) {
            SpriteManager.addImageRegion(20, cx, cy + 145, 0, 0, 61, 10, 20, (byte) 0, 99);
            // The bar width scales with hoverTicks out of 15. A count of 15 gives the full 53
            // pixels, and a count of 5 gives 17.
            SpriteManager.addImageRegion(20, cx + 4, cy + 149, 3, 10, (53 * hoverTicks) / 15, 3, 20, (byte) 0, 100);
        }
        // Stars are drawn 11 pixels apart starting at cx + 53, one per star.
        for (int i = 0; i < stars; i++)
            SpriteManager.addImageRegion(23, cx + 53 + i * 11, cy + 8, 13, 25, 9, 10, 20, (byte) 0, 101);
    }

    /**
     *==========================================================
     *                 MISCELLANEOUS DRAWING
     *==========================================================
     */
    final void drawObjects(int[][] map) {
        // The parameter named map hides the map field, so inside this method map means the passed
        // table; render passes the events table.
        if (map == null) return;
        for (int i = 0; i < map.length; i++) {
            // Only rows of the current level that are not hidden (type 11) are drawn.
            if (map[i][6] == level && map[i][5] != 11) {
                // Every type that reaches the draw call needs a case below. Otherwise frameOrder,
                // shiftX and sizes stay null.
                int imageId = -1;
                byte[] frameOrder = null;
                byte[] shiftX = null;
                byte[][] sizes = null;
                switch (map[i][5]) {
                    case 0:
                        sizes = new byte[][]{{0, 0, 16, 15}, {16, 0, 13, 15}, {29, 0, 6, 15}};
                        frameOrder = new byte[]{0, 1, 2, 1};
                        shiftX = new byte[]{0, 1, 5, 2};
                        imageId = 7;
                        break;
                    case 1:
                        sizes = new byte[][]{{0, 0, 16, 15}};
                        frameOrder = new byte[]{0, 0, 0, 0};
                        shiftX = new byte[]{0, 0, 0, 0};
                        imageId = 35;
                        break;
                    case 2:
                        sizes = new byte[][]{{0, 0, 13, 15}, {13, 0, 12, 15}, {25, 0, 5, 15}};
                        frameOrder = new byte[]{1, 0, 1, 2};
                        shiftX = new byte[]{0, -1, -1, 3};
                        imageId = 21;
                        break;
                    case 3:
                        sizes = new byte[][]{{0, 0, 14, 16}, {14, 0, 14, 16}};
                        frameOrder = new byte[]{0, 1, 0, 1};
                        shiftX = new byte[]{0, 0, 0, 0};
                        imageId = 9;
                        break;
                    case 4:
                        sizes = new byte[][]{{0, 0, 8, 8}, {8, 0, 8, 8}};
                        frameOrder = new byte[]{0, 1, 0, 1};
                        shiftX = new byte[]{0, 0, 0, 0};
                        imageId = 22;
                        break;
                    case 5:
                        sizes = new byte[][]{{0, 0, 16, 14}};
                        frameOrder = new byte[]{0, 0, 0, 0};
                        shiftX = new byte[]{0, 0, 0, 0};
                        imageId = 10;
                        break;
                    case 6:
                        sizes = new byte[][]{{0, 0, 24, 48}};
                        frameOrder = new byte[]{0, 0, 0, 0};
                        shiftX = new byte[]{0, 0, 0, 0};
                        imageId = 8;
                        break;
                    case 7:
                        sizes = new byte[][]{{0, 0, 24, 48}};
                        frameOrder = new byte[]{0, 0, 0, 0};
                        shiftX = new byte[]{0, 0, 0, 0};
                        imageId = 34;
                        break;
                    // Type 8 is a single 85 by 122 frame from image 0. The draw call passes it
                    // layer 2 instead of 25.
                    case 8:
                        sizes = new byte[][]{{0, 0, 85, 122}};
                        frameOrder = new byte[]{0, 0, 0, 0};
                        shiftX = new byte[]{0, 0, 0, 0};
                        imageId = 0;
                        break;
                    case 11: // hidden
                        sizes = new byte[][]{{0, 0, 1, 1}};
                        frameOrder = new byte[]{0, 0, 0, 0};
                        shiftX = new byte[]{0, 0, 0, 0};
                        imageId = 0;
                        break;
                }
                if (level == map[i][6]) {
                    // The frame counter in column 2, taken modulo 4, picks both the size entry
                    // (through frameOrder) and an x offset (through shiftX). For type 0 at frame
                    // 2, it draws size entry 2 shifted 5 pixels right. Every frameOrder value must
                    // be a valid index into sizes.
                    SpriteManager.addImageBytes(imageId, map[i][0] + shiftX[map[i][2] % 4], map[i][1],
                            sizes[frameOrder[map[i][2] % 4]], 36, (byte) 0,
                            (map[i][5] != 8 && map[i][5] != 9) ? 25 : 2);
                    // The counter in column 2 grows on every draw and is only ever read modulo 4.
                    map[i][2]++;
                }
            }
        }
    }

    final void prepareObjects(int[][] map) {
        if (map == null) return;
        for (int i = 0; i < map.length; i++) {
        }
    }

    /**
     * Rows use column 4 as a frame counter, column 6 as direction, and column 8 as state. For
     * patrolling types, columns 5 and 9 are the low and high bounds. Columns 12 and 13 give the
     * respawn x and the state to return to, and column 10 the respawn y. The parameter hides the
     * map field, so this.map is used for TileMap calls.
     */
    final void updateObjectSprites(int[][] map) {
        if (map == null) return;
        for (int i = 0; i < map.length; i++) {
            switch (map[i][11]) { // type = map[i][11]
                case 0:
                    byte f1[] = null;
                    switch (map[i][8]) {
                        // Type 0 moves 3 pixels right while the direction is 0 and left while it
                        // is 1. It turns at column 9 and at column 5. For example, the level 0 row
                        // patrols x from 218 to 397.
                        case 0:
                            f1 = new byte[]{0, 1, 2};
                            drawTigerPose(map[i][0] += ((map[i][6] == 0) ? 3 : -3), map[i][1], f1[map[i][4] % f1.length], (map[i][6] == 0), 22);
                            if (map[i][0] >= map[i][9] && map[i][6] == 0) map[i][6] = 1;
                            else if (map[i][0] < map[i][5] && map[i][6] == 1) map[i][6] = 0;
                            map[i][4]++;
                            break;
                        case 1:
                            // The carried enemy follows the player each frame. Entering state 2 or
                            // 3 places it at the player and restores normalMode, so the player can
                            // grab again.
                            f1 = new byte[]{3, 4, 5, 6};
                            // State 1 draws the enemy above the player's head while it is carried.
                            // Player state 40 throws it sideways (state 2), and STATE_HOVER outside
                            // normalMode drops it straight down (state 3).
                            drawTigerPose(player.posX - 4, player.posY - player.width - 5, f1[map[i][4] % f1.length], (map[i][6] == 0), 31);
                            map[i][4]++;
                            if (player.state == 40) {
                                map[i][8] = 2;
                                map[i][0] = player.facingLeft ? player.posX : player.posX + player.width;
                                map[i][1] = player.posY;
                                player.normalMode = true;
                                // Facing left gives direction 0, which state 2 turns into 15
                                // pixels leftwards per frame, so the enemy flies the way the
                                // player faces.
                                map[i][6] = player.facingLeft ? 0 : 1;
                            } else if (player.state == LevelScene.STATE_HOVER && !player.normalMode) {
                                map[i][8] = 3;
                                map[i][0] = player.posX - 5;
                                map[i][1] = player.posY - player.height;
                                player.normalMode = true;
                            }
                            break;
                        case 2:
                            f1 = new byte[]{3, 4, 5, 6};
                            drawTigerPose(map[i][0] += ((map[i][6] == 0) ? -15 : 15), map[i][1], f1[map[i][4] % f1.length], (map[i][6] == 0), 31);

                            // TileMap.cameraX is read through the class, so it is a static field,
                            // the same value as map.cameraX. The throw ends outside the 128-pixel
                            // span starting at the camera.
                            if (map[i][0] >= 128 + TileMap.cameraX || map[i][0] <= TileMap.cameraX) map[i][8] = 6;
                            map[i][4]++;
                            break;
                        case 3:
                            f1 = new byte[]{3, 4, 5, 6};
                            drawTigerPose(map[i][0], map[i][1] += 15, f1[map[i][4] % f1.length], (map[i][6] == 0), 31);
                            // The drop falls 15 pixels per frame. It ends on reaching a point that
                            // is not clear on the map, or on leaving the 160-pixel span below
                            // cameraY.
                            if (!this.map.isClearAbove(map[i][0], map[i][1]) || map[i][1] >= 160 + TileMap.cameraY || map[i][1] <= TileMap.cameraY)
                                map[i][8] = 6;
                            map[i][4]++;
                            break;
                        case 4:
                            // State 4 plays 20 frames from image 40 at the respawn point (columns
                            // 5 and 10), not at the place where the enemy was hit, then moves to
                            // state 5.
                            frames = new short[][]{{0, 0, 32, 29}, {32, 0, 32, 29}};
                            f1 = new byte[]{0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};
                            SpriteManager.addImageShorts(40, map[i][5], map[i][10], frames[f1[map[i][4] % f1.length]], 36, (byte) 0, 21);
                            if (++map[i][4] >= f1.length) {
                                map[i][8] = 5;
                                map[i][4] = 0;
                            }
                            break;
                        case 5:
                            f1 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            byte f2 = f1[map[i][4] % f1.length];
                            // State 5 draws the enemy only on even frames for 10 frames, then
                            // restores x from column 12, y from column 10 and the state from
                            // column 13.
                            if (map[i][4] % 2 == 0) drawTigerPose(map[i][5] + 5, map[i][10], f2, map[i][6] == 0, 22);
                            if (++map[i][4] >= f1.length) {
                                map[i][8] = map[i][13];
                                map[i][4] = 0;
                                map[i][0] = map[i][12];
                                map[i][1] = map[i][10];
                            }
                            break;
                        case 6:
                            // State 6 lasts a single frame: it adds animation type 3 and hands
                            // over to state 4 with the counter reset.
                            addAnimation(objects[i][0], objects[i][1] - 8, 3, 0);
                            map[i][8] = 4;
                            map[i][4] = 0;
                            break;
                        case 7:
                            f1 = new byte[]{2, 2, 3};
                            // f1 is indexed without modulo. This works because checkObjects zeroes
                            // column 4 when it sets state 7, and the counter leaves this state
                            // when it reaches 3.
                            byte f3 = f1[map[i][4]];
                            byte[] rx = {0, 3, 13};
                            byte[] ry = {0, -7, -13};
                            // The rx offsets 0, 3 and 13 move the sprite toward the player's
                            // facing side over three frames.
                            drawTigerPose(map[i][0] + ((player.facingLeft) ? rx[map[i][4]] : -rx[map[i][4]]), map[i][1], f3, (map[i][6] == 0), 22);
                            if (++map[i][4] >= f1.length) {
                                map[i][8] = 1;
                                map[i][4] = 0;
                            }
                            break;
                    }
                    break;
                case 1:
                    switch (map[i][8]) {
                        case 0:
                            f1 = new byte[]{0, 0, 2, 2, 1, 1};
                            // Type 1 uses the opposite direction convention to type 0: direction 0
                            // moves it left by 3. It turns to direction 1 below column 5 and back
                            // to 0 at or beyond column 9.
                            drawMicePose(map[i][0] += ((map[i][6] == 0) ? -3 : 3), map[i][1], f1[map[i][4] % f1.length], (map[i][6] == 0), 22);
                            if (map[i][0] >= map[i][9] && map[i][6] == 1) map[i][6] = 0;
                            else if (map[i][0] < map[i][5] && map[i][6] == 0) map[i][6] = 1;
                            map[i][4]++;
                            break;
                        case 1:
                            f1 = new byte[]{3, 4, 5, 6};
                            drawMicePose(player.posX - 4, player.posY - player.width - 5, f1[map[i][4] % f1.length], (map[i][6] == 0), 31);
                            map[i][4]++;
                            if (player.state == 40) {
                                map[i][8] = 2;
                                map[i][0] = player.facingLeft ? player.posX : player.posX + player.width;
                                map[i][1] = player.posY;
                                player.normalMode = true;
                                map[i][6] = player.facingLeft ? 0 : 1;
                            } else if (player.state == LevelScene.STATE_HOVER && !player.normalMode) {
                                map[i][8] = 3;
                                map[i][0] = player.posX - 5;
                                map[i][1] = player.posY - player.height;
                                player.normalMode = true;
                            }
                            break;
                        case 2:
                            f1 = new byte[]{3, 4, 5, 6};
                            drawMicePose(map[i][0] += ((map[i][6] == 0) ? -15 : 15), map[i][1], f1[map[i][4] % f1.length], (map[i][6] == 0), 31);
                            // Unlike type 0, a thrown type 1 also ends when its y leaves the
                            // 160-pixel span below cameraY.
                            if (map[i][0] >= 128 + TileMap.cameraX || map[i][0] <= TileMap.cameraX || map[i][1] >= 160 + TileMap.cameraY || map[i][1] <= TileMap.cameraY)
                                map[i][8] = 6;
                            map[i][4]++;
                            break;
                        case 3:
                            f1 = new byte[]{3, 4, 5, 6};
                            drawMicePose(map[i][0], map[i][1] += 15, f1[map[i][4] % f1.length], (map[i][6] == 0), 31);
                            if (!this.map.isClearAbove(map[i][0], map[i][1]) || map[i][1] >= 160 + TileMap.cameraY || map[i][1] <= TileMap.cameraY)
                                map[i][8] = 6;
                            map[i][4]++;
                            break;
                        case 4:
                            frames = new short[][]{{0, 0, 32, 29}, {32, 0, 32, 29}};
                            f1 = new byte[]{0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};
                            SpriteManager.addImageShorts(40, map[i][5], map[i][10], frames[f1[map[i][4] % f1.length]], 36, (byte) 0, 21);
                            if (++map[i][4] >= f1.length) {
                                map[i][8] = 5;
                                map[i][4] = 0;
                            }
                            break;
                        case 5:
                            f1 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            byte f2 = f1[map[i][4] % f1.length];
                            if (map[i][4] % 2 == 0) drawMicePose(map[i][5] + 5, map[i][10], f2, map[i][6] == 0, 22);
                            if (++map[i][4] >= f1.length) {
                                map[i][8] = map[i][13];
                                map[i][4] = 0;
                                map[i][0] = map[i][12];
                                map[i][1] = map[i][10];
                            }
                            break;
                        case 6:
                            addAnimation(objects[i][0], objects[i][1] - 8, 3, 0);
                            map[i][8] = 4;
                            map[i][4] = 0;
                            break;
                        case 7:
                            f1 = new byte[]{0, 3, 3};
                            byte f3 = f1[map[i][4]];
                            byte[] rx = {0, 3, 13};
                            byte[] ry = {0, -7, -13};
                            // Unlike the type 0 version, this lift also raises the sprite by the
                            // ry offsets 0, -7 and -13.
                            drawMicePose(map[i][0] + ((player.facingLeft) ? rx[map[i][4]] : -rx[map[i][4]]),
                                    map[i][1] + ry[map[i][4]], f3, (map[i][6] == 0), 31);
                            if (++map[i][4] >= f1.length) {
                                map[i][8] = 1;
                                map[i][4] = 0;
                            }
                            break;
                    }
                    break;
                case 3:
                    // Type 3 patrols vertically, 3 pixels per frame, where direction 0 means up.
                    // For example, the level 6 row starts at y 144 with bounds 144 and 207. It
                    // turns down once y drops below 144 and turns up again at 207.
                    SpriteManager.addImage(43, map[i][0], map[i][1] += ((map[i][6] == 0) ? -3 : 3), 36, (byte) 0, 23);
                    if (map[i][1] >= map[i][9] && map[i][6] == 1) map[i][6] = 0;
                    else if (map[i][1] < map[i][5] && map[i][6] == 0) map[i][6] = 1;
                    break;
                case 4:
                    byte[] f2 = {0, 1, 2};
                    byte[] f3 = {0, -3, -6};
                    // The boss moves 6 pixels per frame between columns 5 and 9. It cycles poses
                    // 0, 1 and 2 while lifting 0, -3 and -6 pixels, and is always drawn unflipped.
                    drawBossPose(map[i][0] += ((map[i][6] == 0) ? 6 : -6), map[i][1] + f3[map[i][4] % f3.length], f2[map[i][4] % f2.length], false, 22);
                    if (map[i][0] >= map[i][9] && map[i][6] == 0) map[i][6] = 1;
                    else if (map[i][0] < map[i][5] && map[i][6] == 1) map[i][6] = 0;
                    map[i][4]++;
                    break;
                case 5:
                    frames = new short[][]{{0, 0, 19, 30}};
                    f1 = new byte[]{0, 0};
                    // Draws column 5 copies of a 30-pixel segment stacked upwards from y. The
                    // transform alternates between 0 and 1 on every frame.
                    for (int h = 0; h < map[i][5]; h++) {
                        SpriteManager.addImageShorts(24, map[i][0], map[i][1] - h * 30, frames[f1[map[i][4] % f1.length]], 36, (map[i][4] % f1.length == 1) ? (byte) 1 : (byte) 0, 22);
                    }
                    map[i][4]++;
                    break;
                case 6:
                    // Type 6 moves 5 pixels per frame, where direction 0 means down. It turns at
                    // column 9 and at column 5, using <= there, where type 3 uses <. For example,
                    // the level 1 row moves between y 152 and 280.
                    SpriteManager.addImage(14, map[i][0], map[i][1] += ((map[i][6] == 0) ? 5 : -5), 36, (byte) 0, 25);
                    if (map[i][1] >= map[i][9] && map[i][6] == 0) map[i][6] = 1;
                    else if (map[i][1] <= map[i][5] && map[i][6] == 1) map[i][6] = 0;
                    break;
                case 7:
                    switch (map[i][8]) {
                        case 0:
                            SpriteManager.addImage(45, map[i][0], map[i][1], 36, (byte) 0, 25);
                            map[i][4] = 0;
                            break;
                        case 1:
                            frames = new short[][]{{0, 0, 30, 13}};
                            f1 = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                            // In state 1 the sprite is drawn only on steps 1, 3, 4, 7 and 9 of
                            // ten, so it flickers. State 2 then hides it for 60 frames before it
                            // returns to state 0.
                            if (map[i][4] == 1 || map[i][4] == 3 || map[i][4] == 4 || map[i][4] == 7 || map[i][4] == 9)
                                SpriteManager.addImageShorts(45, map[i][0], map[i][1], frames[f1[map[i][4]]], 36, (byte) 0, 25);
                            if (++map[i][4] >= f1.length) {
                                map[i][8] = 2;
                                map[i][4] = 0;
                            }
                            break;
                        case 2:
                            if (++map[i][4] >= 60) {
                                map[i][4] = 0;
                                map[i][8] = 0;
                            }
                            break;
                    }
                    break;
                case 8:
                    switch (map[i][8]) {
                        case 0:
                            SpriteManager.addImageRegion(16, map[i][0], map[i][1], 0, 0, 32, 32, 36, (byte) 0, 21);
                            break;
                        case 1:
                            // State 1 is set by the three-star contact in checkObjects, and shows
                            // the second 32-pixel frame.
                            SpriteManager.addImageRegion(16, map[i][0], map[i][1], 32, 0, 32, 32, 36, (byte) 0, 21);
                            break;
                    }
                    break;
                case 9:
                    switch (map[i][8]) {
                        case 0:
                            SpriteManager.addImageRegion(25, map[i][0], map[i][1], 0, 0, 11, 24, 36, (byte) 2, 21);
                            SpriteManager.addImageRegion(25, map[i][0], map[i][1] - 24, 0, 0, 11, 24, 36, (byte) 0, 21);
                            // Opens (state 1) while the player is within 40 pixels on x and facing
                            // left. It closes again once either condition fails.
                            if (Math.abs(player.posX - map[i][0]) < 40 && player.facingLeft) map[i][8] = 1;
                            else map[i][8] = 0;
                            break;
                        case 1:
                            SpriteManager.addImageRegion(25, map[i][0] - 13, map[i][1], 11, 0, 24, 11, 36, (byte) 2, 21);
                            SpriteManager.addImageRegion(25, map[i][0] - 13, map[i][1] - 37, 11, 0, 24, 11, 36, (byte) 0, 21);
                            // Because the tests are < 40 to open and > 40 to close, a player
                            // exactly 40 pixels away keeps the current state.
                            if (Math.abs(player.posX - map[i][0]) > 40 || !player.facingLeft) map[i][8] = 0;
                            break;
                    }
                    break;
                case 12:
                    byte[] f5 = null;
                    int f4 = 0;
                    switch (map[i][8]) {
                        case 0:
                            f5 = new byte[]{0, 1};
                            // The offY values are added to x, giving a 1-pixel sideways bob
                            // between poses 0 and 1.
                            byte[] offY = new byte[]{0, -1};
                            byte f6 = f5[map[i][4] % f5.length];
                            drawBalloonPose(map[i][0] + offY[map[i][4] % offY.length], map[i][1], f6, map[i][6] == 0, 35);
                            map[i][4]++;
                            break;
                        case 1:
                            f4 = 2;
                            drawBalloonPose(map[i][0], map[i][1], f4, map[i][6] == 0, 35);
                            // State 1 (set by the grab contact) shows pose 2 for a single frame.
                            // State 2 then holds pose 3 until the player leaves raw state 27.
                            if (++map[i][4] >= 1) {
                                map[i][4] = 0;
                                map[i][8] = 2;
                            }
                            break;
                        case 2:
                            f4 = 3;
                            drawBalloonPose(map[i][0], map[i][1], f4, map[i][6] == 0, 35);
                            if (player.state != 27) {
                                map[i][4] = 0;
                                map[i][8] = 0;
                            }
                            break;
                    }
                    break;
                case 13:
                    switch (map[i][8]) {
                        case 0:
                            drawSpringPose(map[i][0], map[i][1], 1, map[i][6] == 0, 21);
                            map[i][4] = 0;
                            break;
                        case 1:
                            f5 = new byte[]{0, 1, 2};
                            // Column 4 indexes f5 directly. checkObjects zeroes it when it sets
                            // state 1, and it is reset after 3 frames.
                            drawSpringPose(map[i][0], map[i][1], f5[map[i][4]], map[i][6] == 0, 21);
                            if (++map[i][4] >= f5.length) {
                                map[i][4] = 0;
                                map[i][8] = 0;
                            }
                            break;
                    }
                    break;
                case 14:
                    frames = new short[][]{{0, 0, 25, 48}, {25, 0, 23, 48}, {48, 0, 25, 53}};
                    f1 = new byte[]{0, 1, 2};
                    // Draws column 5 tiles 24 pixels apart with a 3-frame cycle. For example, a
                    // level 6 row with column 5 set to 2 has width 48.
                    for (int h = 0; h < map[i][5]; h++) {
                        SpriteManager.addImageShorts(6, map[i][0] + h * 24, map[i][1], frames[f1[map[i][4] % f1.length]], 36, (byte) 0, 19);
                    }
                    map[i][4]++;
                    break;
                case 15:
                    switch (map[i][8]) {
                        case 0:
                            SpriteManager.addImage(36, map[i][0], map[i][1], 36, (byte) 0, 20);
                            // A resting type 15 object falls 15 pixels per frame while the point
                            // is clear. Otherwise its y is rounded down to a tile multiple; for
                            // example, with a tile height of 24, y 250 becomes 240.
                            if (!this.map.isClearAbove(map[i][0], map[i][1])) map[i][1] = (map[i][1] / TileMap.tileHeight) * TileMap.tileHeight;
                            else map[i][1] += 15;
                            break;
                        case 1:
                            SpriteManager.addImage(36, player.posX - 4, player.posY - 25, 36, (byte) 0, 20);
                            if (player.state == 40) {
                                map[i][8] = 2;
                                map[i][0] = player.facingLeft ? player.posX : player.posX + player.width;
                                map[i][1] = player.posY - 3;
                                player.normalMode = true;
                                map[i][6] = player.facingLeft ? 0 : 1;
                            } else if (player.state == LevelScene.STATE_HOVER && !player.normalMode) {
                                map[i][8] = 3;
                                map[i][0] = player.posX - 5;
                                map[i][1] = player.posY - player.height;
                                player.normalMode = true;
                            }
                            break;
                        case 2:
                            SpriteManager.addImage(36, map[i][0] += ((map[i][6] == 0) ? -15 : 15), map[i][1], 36, (byte) 0, 20);
                            // The slide tests two corners, (x, y) and (x + width, y - height). On
                            // a hit, the object stops (state 0) and x is snapped to a tile edge:
                            // rounded down for direction 1, and rounded down plus one tile for
                            // direction 0.
                            if (!this.map.isClearAbove(map[i][0], map[i][1]) ||
                                    !this.map.isClearAbove(map[i][0] + map[i][2], map[i][1] - map[i][3])) {
                                map[i][8] = 0;
                                if (map[i][6] == 1) map[i][0] = (map[i][0] / TileMap.tileWidth) * TileMap.tileWidth;
                                else map[i][0] = (map[i][0] / TileMap.tileWidth) * TileMap.tileWidth + TileMap.tileWidth;
                            }
                            break;
                        case 3:
                            SpriteManager.addImage(36, map[i][0], map[i][1] += 15, 36, (byte) 0, 20);
                            if (!this.map.isClearAbove(map[i][0], map[i][1]) ||
                                    !this.map.isClearAbove(map[i][0] + map[i][2], map[i][1] - map[i][3])) {
                                map[i][8] = 0;
                                map[i][1] = (map[i][1] / TileMap.tileHeight) * TileMap.tileHeight;
                            }
                            break;
                    }
                    break;
            }
        }
    }

    final void scanObjects(int[][] map) {
        if (map == null) return;
        for (int i = 0; i < map.length; i++) {
        }
    }

    final void scanEffectTable(int[][] map) {
        if (map == null) return;
        for (int i = 0; i < map.length; i++) {
        }
    }

    /**
     * Runs the loading step with the given id and recenters the camera on the player.
     */
    public void loadStep(int step) {
        // Only ids 4 to 9 do anything. The camera recentring at the end runs for every id,
        // including unknown ones.
        switch (step) {
            case 4:
                // Resets the scene-level counters. hoverTicks 15 shows a full hover bar.
                GameCanvas.sceneTick = 0;
                timer = 0;
                frameCounter = 0;
                mode = 0;
                cooldown = 0;
                offset = 0;
                spareCounter = 0;
                progress = 0;
                hoverTicks = 15;
                player.canInteract = true;
                // Levels 0, 6, 12 and 17 start a chapter. These reset health to 3, clear stars,
                // keys and gems, and mark the intro as playing so the events table gets
                // rebuilt.
                if (level == 0 || level == 6 || level == 12 || level == 17) {
                    stars = 0;
                    keyLevel = 0;
                    health = 3;
                    gems = 0;
                    introPlaying = true;
                }
                player.normalMode = true;
                // animations is static, so this clears animations left over from the previous
                // level as well.
                animations.removeAllElements();
                effects.removeAllElements();
                // The listed image ids are passed as the set to keep, and the listed map ids
                // likewise to releaseMapsExcept.
                SpriteManager.releaseImagesExcept(new int[]{23, 40, 43, 31, 7, 35, 21, 9, 24, 8, 14, 16, 45, 34, 25, 17, 18, 42, 0,
                        3, 4, 5, 38, 15, 2, 6, 13, 36, 20});
                SpriteManager.releaseMapsExcept(new int[]{2, 3, 4, 5, 6, 7, 8, 9});
                break;

            case 5:
                // Player frames are reloaded only on chapter-start levels.
                if (introPlaying) player.initFrames();
                break;

            case 6:
                player.initLevel(level);
                break;

            case 7:
                // Must run before step 9 clears introPlaying, or the events table would not be
                // rebuilt on a chapter start.
                loadLevel(level);
                break;

            case 8:
                if (introPlaying) loadSprites();
                fadeAmount = 100;
                break;

            case 9:
                // The TileMap loads the level index, and introPlaying is cleared so that later
                // loads within the chapter keep the events table.
                map.loadLevel((int) level);
                introPlaying = false;
                break;
        }
        // Recentres on the player's horizontal centre after each step, so the camera is correct
        // once initLevel has placed the player.
        map.centerCamera(player.posX + player.width / 2, player.posY, player.facingLeft);
    }

    public void loadSprites() {
        // Requests each image id through SpriteManager.getCachedImage and keeps none of the
        // results. loadStep 8 calls this only on chapter-start levels.
        SpriteManager.getCachedImage(23);
        SpriteManager.getCachedImage(40);
        SpriteManager.getCachedImage(43);
        SpriteManager.getCachedImage(31);
        SpriteManager.getCachedImage(7);
        SpriteManager.getCachedImage(35);
        SpriteManager.getCachedImage(21);
        SpriteManager.getCachedImage(9);
        SpriteManager.getCachedImage(22);
        SpriteManager.getCachedImage(10);
        SpriteManager.getCachedImage(24);
        SpriteManager.getCachedImage(8);
        SpriteManager.getCachedImage(14);
        SpriteManager.getCachedImage(16);
        SpriteManager.getCachedImage(45);
        SpriteManager.getCachedImage(34);
        SpriteManager.getCachedImage(25);
        SpriteManager.getCachedImage(17);
        SpriteManager.getCachedImage(18);
        SpriteManager.getCachedImage(42);
        SpriteManager.getCachedImage(0);
        SpriteManager.getCachedImage(3);
        SpriteManager.getCachedImage(4);
        SpriteManager.getCachedImage(5);
        SpriteManager.getCachedImage(38);
        SpriteManager.getCachedImage(15);
        SpriteManager.getCachedImage(2);
        SpriteManager.getCachedImage(6);
        SpriteManager.getCachedImage(13);
        SpriteManager.getCachedImage(36);
        SpriteManager.getCachedImage(20);
    }

    /**
     * Sets up the object tables of the given level.
     * events rows: {x, y, frame, width, height, type, level}
     * objects rows: x, y, width, height, frame, ..., state at 8, type at 11
     */
    public void loadLevel(int x) {
        // x is the level index. The previous level's tables are dropped before the new objects are
        // built.
        tiles = null;
        pickups = null;
        objects = null;
        zones = null;
        hazards = null;
        // The events table holds every level's items, with the level in column 6, and is rebuilt
        // only on a chapter start. Between chapter starts, collected items stay hidden and their
        // frame counters keep running.
        if (introPlaying) {
            events = new int[][]{{198, 198, 0, 8, 8, 4, 0}, {238, 198, 0, 8, 8, 4, 0}, {276, 197, 0, 8, 8, 4, 0},
                    {605, 154, 0, 8, 8, 4, 0}, {787, 148, 0, 8, 8, 4, 0}, {1004, 178, 0, 8, 8, 4, 0},
                    {1144, 223, 0, 8, 8, 4, 0}, {96, 241, 0, 0, 0, 8, 0}, {343, 241, 0, 0, 0, 8, 0},
                    {670, 241, 0, 0, 0, 8, 0}, {822, 144, 0, 0, 0, 8, 0}, {1036, 241, 0, 0, 0, 8, 0},
                    {966, 65, 0, 16, 15, 0, 0}, {66, 99, 0, 13, 15, 2, 0}, {237, 245, 0, 8, 8, 4, 1},
                    {357, 221, 0, 8, 8, 4, 1}, {681, 208, 0, 8, 8, 4, 1}, {798, 90, 0, 8, 8, 4, 1},
                    {909, 100, 0, 8, 8, 4, 1}, {1005, 125, 0, 8, 8, 4, 1}, {107, 289, 0, 0, 0, 8, 1},
                    {474, 241, 0, 0, 0, 8, 1}, {642, 145, 0, 0, 0, 8, 1}, {1085, 193, 0, 0, 0, 8, 1},
                    {1352, 169, 0, 0, 0, 8, 1}, {413, 331, 0, 14, 16, 3, 1}, {1192, 104, 0, 16, 15, 0, 1},
                    {425, 79, 0, 13, 15, 2, 1}, {269, 252, 0, 16, 15, 1, 2}, {309, 364, 0, 8, 8, 4, 2},
                    {213, 365, 0, 8, 8, 4, 2}, {117, 317, 0, 8, 8, 4, 2}, {428, 389, 0, 8, 8, 4, 2},
                    {645, 365, 0, 8, 8, 4, 2}, {861, 292, 0, 8, 8, 4, 2}, {645, 268, 0, 8, 8, 4, 2},
                    {861, 364, 0, 8, 8, 4, 2}, {731, 409, 0, 0, 0, 8, 2}, {510, 433, 0, 0, 0, 8, 2},
                    {958, 265, 0, 0, 0, 8, 2}, {1025, 433, 0, 0, 0, 8, 2}, {1159, 354, 0, 14, 16, 3, 2},
                    {269, 93, 0, 16, 15, 0, 2}, {300, 385, 0, 24, 48, 7, 3}, {189, 317, 0, 8, 8, 4, 3},
                    {92, 100, 0, 8, 8, 4, 3}, {188, 101, 0, 8, 8, 4, 3}, {405, 76, 0, 8, 8, 4, 3},
                    {501, 76, 0, 8, 8, 4, 3}, {444, 313, 0, 0, 0, 8, 3}, {221, 529, 0, 0, 0, 8, 3},
                    {439, 529, 0, 0, 0, 8, 3}, {76, 505, 0, 0, 0, 8, 3}, {283, 145, 0, 0, 0, 8, 3},
                    {425, 418, 0, 14, 16, 3, 3}, {498, 209, 0, 13, 15, 2, 3}, {181, 289, 0, 24, 48, 6, 4},
                    {117, 125, 0, 8, 8, 4, 4}, {165, 101, 0, 8, 8, 4, 4}, {213, 76, 0, 8, 8, 4, 4},
                    {261, 101, 0, 8, 8, 4, 4}, {309, 124, 0, 8, 8, 4, 4}, {-1, 265, 0, 0, 0, 8, 4},
                    {501, 217, 0, 0, 0, 8, 4}, {829, 265, 0, 0, 0, 8, 4}, {549, 217, 0, 0, 0, 8, 4},
                    {444, 217, 0, 0, 0, 8, 4}, {533, 93, 0, 16, 15, 0, 4}, {27, 521, 0, 16, 14, 5, 5},
                    {333, 317, 0, 8, 8, 4, 5}, {151, 332, 0, 8, 8, 4, 5}, {753, 401, 0, 8, 8, 4, 5},
                    {728, 450, 0, 8, 8, 4, 5}, {369, 568, 0, 8, 8, 4, 5}, {261, 557, 0, 8, 8, 4, 5},
                    {180, 361, 0, 0, 0, 8, 5}, {31, 625, 0, 0, 0, 8, 5}, {456, 553, 0, 0, 0, 8, 5},
                    {397, 385, 0, 0, 0, 8, 5}, {532, 385, 0, 0, 0, 8, 5}, {52, 385, 0, 0, 0, 8, 5},
                    {497, 297, 0, 16, 15, 0, 5}, {51, 353, 0, 16, 15, 1, 6}, {262, 412, 0, 8, 8, 4, 6},
                    {453, 413, 0, 8, 8, 4, 6}, {501, 341, 0, 8, 8, 4, 6}, {597, 340, 0, 8, 8, 4, 6},
                    {395, 245, 0, 8, 8, 4, 6}, {741, 317, 0, 8, 8, 4, 6}, {309, 413, 0, 8, 8, 4, 7},
                    {357, 388, 0, 8, 8, 4, 7}, {429, 341, 0, 8, 8, 4, 7}, {477, 317, 0, 8, 8, 4, 7},
                    {549, 316, 0, 8, 8, 4, 7}, {775, 298, 0, 8, 8, 4, 7}, {851, 329, 0, 8, 8, 4, 7},
                    {1077, 388, 0, 8, 8, 4, 7}, {1246, 364, 0, 8, 8, 4, 7}, {1316, 364, 0, 8, 8, 4, 7},
                    {594, 177, 0, 14, 16, 3, 7}, {1109, 285, 0, 14, 16, 3, 7}, {222, 306, 0, 13, 15, 2, 7},
                    {213, 245, 0, 8, 8, 4, 8}, {164, 221, 0, 8, 8, 4, 8}, {117, 172, 0, 8, 8, 4, 8},
                    {141, 316, 0, 8, 8, 4, 8}, {462, 117, 0, 8, 8, 4, 8}, {305, 321, 0, 16, 15, 0, 8},
                    {78, 88, 0, 13, 15, 2, 8}, {568, 128, 0, 16, 14, 5, 9}, {875, 145, 0, 24, 48, 7, 9},
                    {549, 389, 0, 8, 8, 4, 9}, {669, 389, 0, 8, 8, 4, 9}, {429, 364, 0, 8, 8, 4, 9},
                    {381, 342, 0, 8, 8, 4, 9}, {333, 317, 0, 8, 8, 4, 9}, {717, 100, 0, 8, 8, 4, 9},
                    {669, 101, 0, 8, 8, 4, 9}, {1197, 389, 0, 8, 8, 4, 10}, {1269, 365, 0, 8, 8, 4, 10},
                    {1101, 413, 0, 8, 8, 4, 10}, {969, 378, 0, 8, 8, 4, 10}, {573, 460, 0, 8, 8, 4, 10},
                    {621, 436, 0, 8, 8, 4, 10}, {669, 412, 0, 8, 8, 4, 10}, {741, 316, 0, 8, 8, 4, 10},
                    {465, 352, 0, 8, 8, 4, 10}, {273, 355, 0, 8, 8, 4, 10}, {1037, 308, 0, 14, 16, 3, 10},
                    {857, 320, 0, 16, 15, 0, 10}, {31, 193, 0, 24, 48, 6, 11}, {141, 485, 0, 8, 8, 4, 11},
                    {189, 510, 0, 8, 8, 4, 11}, {285, 533, 0, 8, 8, 4, 11}, {469, 474, 0, 8, 8, 4, 11},
                    {188, 138, 0, 16, 15, 0, 11}, {57, 439, 0, 13, 15, 2, 11}, {137, 129, 0, 16, 15, 1, 12},
                    {333, 125, 0, 8, 8, 4, 12}, {453, 91, 0, 8, 8, 4, 12}, {489, 185, 0, 8, 8, 4, 12},
                    {200, 351, 0, 8, 8, 4, 12}, {213, 226, 0, 8, 8, 4, 12}, {273, 541, 0, 8, 8, 4, 12},
                    {79, 620, 0, 14, 16, 3, 12}, {185, 464, 0, 16, 15, 0, 12}, {49, 145, 0, 24, 48, 7, 13},
                    {189, 365, 0, 8, 8, 4, 13}, {309, 365, 0, 8, 8, 4, 13}, {405, 340, 0, 8, 8, 4, 13},
                    {549, 389, 0, 8, 8, 4, 13}, {789, 413, 0, 8, 8, 4, 13}, {885, 413, 0, 8, 8, 4, 13},
                    {692, 316, 0, 8, 8, 4, 13}, {645, 292, 0, 8, 8, 4, 13}, {453, 148, 0, 8, 8, 4, 13},
                    {45, 236, 0, 8, 8, 4, 13}, {34, 345, 0, 14, 16, 3, 13}, {449, 322, 0, 16, 15, 0, 13},
                    {378, 85, 0, 13, 15, 2, 13}, {45, 341, 0, 8, 8, 4, 14}, {213, 340, 0, 8, 8, 4, 14},
                    {357, 269, 0, 8, 8, 4, 14}, {309, 317, 0, 8, 8, 4, 14}, {429, 317, 0, 8, 8, 4, 14},
                    {765, 341, 0, 8, 8, 4, 14}, {717, 365, 0, 8, 8, 4, 14}, {573, 364, 0, 8, 8, 4, 14},
                    {837, 340, 0, 8, 8, 4, 14}, {909, 340, 0, 8, 8, 4, 14}, {957, 365, 0, 8, 8, 4, 14},
                    {981, 172, 0, 8, 8, 4, 14}, {789, 150, 0, 8, 8, 4, 14}, {741, 172, 0, 8, 8, 4, 14},
                    {610, 220, 0, 8, 8, 4, 14}, {236, 196, 0, 8, 8, 4, 14}, {40, 159, 0, 16, 15, 0, 14},
                    {1002, 344, 0, 13, 15, 2, 14}, {857, 249, 0, 16, 14, 5, 15}, {265, 193, 0, 24, 48, 6, 15},
                    {645, 413, 0, 8, 8, 4, 15}, {741, 413, 0, 8, 8, 4, 15}, {837, 413, 0, 8, 8, 4, 15},
                    {885, 413, 0, 8, 8, 4, 15}, {1221, 316, 0, 8, 8, 4, 15}, {1379, 345, 0, 8, 8, 4, 15},
                    {1415, 345, 0, 8, 8, 4, 15}, {1067, 350, 0, 8, 8, 4, 15}, {1112, 349, 0, 8, 8, 4, 15},
                    {1509, 317, 0, 8, 8, 4, 15}, {1544, 138, 0, 8, 8, 4, 15}, {1448, 88, 0, 8, 8, 4, 15},
                    {1688, 351, 0, 8, 8, 4, 15}, {213, 340, 0, 8, 8, 4, 15}, {501, 149, 0, 8, 8, 4, 15},
                    {659, 162, 0, 8, 8, 4, 15}, {354, 342, 0, 14, 16, 3, 15}, {1842, 103, 0, 13, 15, 2, 15},
                    {765, 172, 0, 8, 8, 4, 16}, {429, 435, 0, 8, 8, 4, 16}, {477, 435, 0, 8, 8, 4, 16},
                    {525, 435, 0, 8, 8, 4, 16}, {381, 388, 0, 8, 8, 4, 16}, {693, 389, 0, 8, 8, 4, 16},
                    {789, 317, 0, 8, 8, 4, 16}, {660, 172, 0, 8, 8, 4, 16}, {941, 312, 0, 14, 16, 3, 16},
                    {436, 212, 0, 16, 15, 0, 16}, {45, 317, 0, 8, 8, 4, 17}, {93, 317, 0, 8, 8, 4, 17},
                    {285, 317, 0, 8, 8, 4, 17}, {213, 124, 0, 8, 8, 4, 17}, {453, 148, 0, 8, 8, 4, 17},
                    {500, 100, 0, 8, 8, 4, 17}, {357, 221, 0, 8, 8, 4, 17}, {405, 220, 0, 8, 8, 4, 17},
                    {453, 220, 0, 8, 8, 4, 17}, {501, 220, 0, 8, 8, 4, 17}, {693, 220, 0, 8, 8, 4, 17},
                    {621, 220, 0, 8, 8, 4, 17}, {741, 293, 0, 8, 8, 4, 17}, {861, 292, 0, 8, 8, 4, 17},
                    {165, 531, 0, 8, 8, 4, 18}, {284, 580, 0, 8, 8, 4, 18}, {477, 556, 0, 8, 8, 4, 18},
                    {404, 604, 0, 8, 8, 4, 18}, {213, 173, 0, 8, 8, 4, 18}, {346, 148, 0, 8, 8, 4, 18},
                    {525, 77, 0, 8, 8, 4, 18}, {618, 153, 0, 14, 16, 3, 18}, {30, 475, 0, 16, 15, 0, 18},
                    {872, 212, 0, 13, 15, 2, 18}, {33, 87, 0, 8, 8, 4, 19}, {321, 185, 0, 8, 8, 4, 19},
                    {417, 184, 0, 8, 8, 4, 19}, {501, 244, 0, 8, 8, 4, 19}, {549, 293, 0, 8, 8, 4, 19},
                    {597, 292, 0, 8, 8, 4, 19}, {645, 292, 0, 8, 8, 4, 19}, {693, 268, 0, 8, 8, 4, 19},
                    {885, 196, 0, 8, 8, 4, 19}, {837, 196, 0, 8, 8, 4, 19}, {789, 196, 0, 8, 8, 4, 19},
                    {741, 196, 0, 8, 8, 4, 19}, {885, 100, 0, 8, 8, 4, 19}, {690, 223, 0, 16, 15, 1, 20},
                    {96, 121, 0, 24, 48, 6, 20}, {93, 340, 0, 8, 8, 4, 20}, {176, 397, 0, 8, 8, 4, 20},
                    {226, 397, 0, 8, 8, 4, 20}, {273, 397, 0, 8, 8, 4, 20}, {369, 398, 0, 8, 8, 4, 20},
                    {333, 398, 0, 8, 8, 4, 20}, {165, 147, 0, 8, 8, 4, 20}, {212, 219, 0, 8, 8, 4, 20},
                    {261, 220, 0, 8, 8, 4, 20}, {705, 354, 0, 8, 8, 4, 20}, {824, 412, 0, 8, 8, 4, 20},
                    {897, 412, 0, 8, 8, 4, 20}, {969, 412, 0, 8, 8, 4, 20}, {42, 93, 0, 13, 15, 2, 20}};
        }
        // objects is rebuilt on every load, so enemies and switches reset to their initial states
        // whenever a level is entered. Levels outside 0 to 21 leave it null.
        switch (x) {
            case 0:
                // Example row: type 0 at (218, 241), size 24 by 22, patrolling x from 218 (column
                // 5) to 397 (column 9). It respawns at x 218 (column 12) and y 241 (column 10) in
                // state 0 (column 13).
                objects = new int[][]{{218, 241, 24, 22, 0, 218, 0, 1, 0, 397, 241, 0, 218, 0},
                        {576, 241, 24, 22, 0, 576, 0, 1, 0, 736, 241, 0, 576, 0},
                        {938, 291, 19, 30, 0, 7, 0, 0, 0, 0, 0, 5, 0, 0}};
                break;
            case 1:
                objects = new int[][]{{1077, 193, 24, 22, 0, 1077, 0, 1, 0, 1151, 193, 1, 1077, 0},
                        {1296, 169, 24, 22, 0, 1296, 0, 1, 0, 1487, 169, 1, 1296, 0},
                        {1242, 152, 32, 25, 0, 152, 0, 0, 0, 280, 0, 6, 0, 0}};
                break;
            case 2:
                objects = new int[][]{{144, 409, 24, 22, 0, 144, 0, 1, 0, 197, 409, 0, 144, 0},
                        {457, 433, 24, 22, 0, 457, 0, 1, 0, 602, 433, 0, 457, 0},
                        {672, 409, 24, 22, 0, 672, 0, 1, 0, 941, 409, 0, 672, 0},
                        {961, 433, 24, 22, 0, 961, 0, 1, 0, 1160, 433, 0, 961, 0},
                        {937, 265, 24, 22, 0, 937, 0, 1, 0, 1031, 265, 0, 937, 0}};
                break;
            case 3:
                objects = new int[][]{{456, 312, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0},
                        {177, 376, 32, 25, 0, 376, 0, 0, 0, 489, 0, 6, 0, 0},
                        {79, 160, 32, 25, 0, 160, 0, 0, 0, 357, 0, 6, 0, 0},
                        {248, 145, 24, 22, 0, 248, 0, 1, 0, 384, 145, 0, 248, 0},
                        {358, 385, 26, 24, 0, 0, 0, 0, 0, 0, 0, 13, 0, 0},
                        {383, 528, 24, 22, 0, 383, 0, 1, 0, 502, 528, 1, 383, 0}};
                break;
            case 4:
                objects = new int[][]{{35, 136, 32, 25, 0, 90, 0, 0, 0, 250, 0, 6, 0, 0},
                        {384, 217, 24, 22, 0, 384, 0, 1, 0, 718, 217, 0, 384, 0},
                        {816, 265, 24, 22, 0, 816, 0, 1, 0, 891, 265, 1, 816, 0},
                        {247, 289, 32, 32, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0}};
                break;
            case 5:
                objects = new int[][]{{26, 256, 32, 25, 0, 256, 0, 0, 0, 352, 0, 6, 0, 0},
                        {312, 625, 24, 22, 0, 312, 0, 1, 0, 408, 625, 0, 312, 0},
                        {121, 601, 24, 22, 0, 121, 0, 1, 0, 195, 601, 0, 121, 0},
                        {364, 385, 24, 22, 0, 364, 0, 1, 0, 594, 385, 0, 364, 0}};
                break;
            case 6:
                objects = new int[][]{{218, 144, 23, 24, 0, 144, 0, 0, 0, 207, 0, 3, 0, 0},
                        {698, 280, 32, 25, 0, 280, 0, 0, 0, 365, 0, 6, 0, 0},
                        {776, 265, 24, 22, 0, 776, 0, 1, 0, 908, 265, 0, 776, 0},
                        {389, 284, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {430, 326, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {192, 480, 48, 48, 0, 2, 0, 0, 0, 0, 0, 14, 0, 0},
                        {302, 433, 24, 22, 0, 302, 0, 1, 0, 434, 433, 1, 302, 0},
                        {503, 384, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0}};
                break;
            case 7:
                objects = new int[][]{{73, 361, 23, 24, 0, 361, 0, 0, 0, 426, 0, 3, 0, 0},
                        {192, 457, 24, 22, 0, 192, 0, 1, 0, 266, 457, 1, 192, 0},
                        {405, 385, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0},
                        {951, 409, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0}};
                break;
            case 8:
                objects = new int[][]{{339, 410, 19, 30, 0, 5, 0, 0, 0, 0, 0, 5, 0, 0},
                        {154, 253, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {241, 433, 48, 48, 0, 2, 0, 0, 0, 0, 0, 14, 0, 0},
                        {56, 361, 24, 22, 0, 56, 0, 1, 0, 98, 361, 1, 56, 0},
                        {72, 193, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0},
                        {640, 217, 32, 32, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0}};
                break;
            case 9:
                objects = new int[][]{{144, 337, 23, 24, 0, 337, 0, 0, 0, 401, 0, 3, 0, 0},
                        {614, 144, 11, 48, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0},
                        {456, 456, 72, 48, 0, 3, 0, 0, 0, 0, 0, 14, 0, 0},
                        {576, 456, 72, 48, 0, 3, 0, 0, 0, 0, 0, 14, 0, 0},
                        {696, 457, 72, 48, 0, 3, 0, 0, 0, 0, 0, 14, 0, 0},
                        {254, 432, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0},
                        {168, 289, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0}};
                break;
            case 10:
                objects = new int[][]{{363, 347, 23, 24, 0, 347, 0, 0, 0, 455, 0, 3, 0, 0},
                        {721, 240, 23, 24, 0, 240, 0, 0, 0, 315, 0, 3, 0, 0},
                        {746, 290, 23, 24, 0, 290, 0, 0, 0, 336, 0, 3, 0, 0},
                        {937, 337, 23, 24, 0, 337, 0, 0, 0, 400, 0, 3, 0, 0},
                        {962, 289, 23, 24, 0, 289, 0, 0, 0, 400, 0, 3, 0, 0},
                        {74, 336, 23, 24, 0, 336, 0, 0, 0, 385, 0, 3, 0, 0},
                        {1035, 433, 24, 22, 0, 1035, 0, 1, 0, 1153, 433, 0, 1035, 0},
                        {361, 481, 24, 22, 0, 361, 0, 1, 0, 455, 481, 1, 361, 0}};
                break;
            case 11:
                objects = new int[][]{{218, 381, 32, 25, 0, 381, 0, 0, 0, 504, 0, 6, 0, 0},
                        {291, 316, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {372, 276, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {320, 130, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {325, 601, 24, 22, 0, 325, 0, 1, 0, 480, 601, 1, 325, 0},
                        {265, 601, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0},
                        {525, 265, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0}};
                break;
            case 12:
                objects = new int[][]{{361, 417, 23, 24, 0, 417, 0, 0, 0, 517, 0, 3, 0, 0},
                        {199, 611, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {91, 421, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {300, 445, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {48, 481, 24, 22, 0, 48, 0, 1, 0, 97, 481, 1, 48, 0},
                        {433, 289, 24, 22, 0, 433, 0, 1, 0, 558, 289, 1, 433, 0},
                        {31, 696, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0},
                        {407, 505, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0}};
                break;
            case 13:
                objects = new int[][]{{74, 217, 23, 24, 0, 217, 0, 0, 0, 264, 0, 3, 0, 0},
                        {243, 329, 23, 24, 0, 329, 0, 0, 0, 383, 0, 3, 0, 0},
                        {505, 241, 23, 24, 0, 241, 0, 0, 0, 336, 0, 3, 0, 0},
                        {747, 459, 19, 30, 0, 4, 0, 0, 0, 0, 0, 5, 0, 0},
                        {220, 459, 19, 30, 0, 4, 0, 0, 0, 0, 0, 5, 0, 0},
                        {26, 385, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {336, 361, 24, 22, 0, 336, 0, 1, 0, 414, 361, 1, 336, 0},
                        {288, 169, 24, 22, 0, 288, 0, 1, 0, 433, 169, 1, 288, 0},
                        {590, 289, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0}};
                break;
            case 14:
                objects = new int[][]{{673, 144, 23, 24, 0, 144, 0, 0, 0, 239, 0, 3, 0, 0},
                        {457, 313, 23, 24, 0, 313, 0, 0, 0, 379, 0, 3, 0, 0},
                        {386, 217, 23, 24, 0, 217, 0, 0, 0, 288, 0, 3, 0, 0},
                        {73, 49, 23, 24, 0, 49, 0, 0, 0, 192, 0, 3, 0, 0},
                        {98, 122, 23, 24, 0, 122, 0, 0, 0, 192, 0, 3, 0, 0},
                        {961, 98, 23, 24, 0, 98, 0, 0, 0, 192, 0, 3, 0, 0},
                        {695, 290, 23, 24, 0, 290, 0, 0, 0, 384, 0, 3, 0, 0},
                        {817, 288, 23, 24, 0, 288, 0, 0, 0, 360, 0, 3, 0, 0},
                        {888, 289, 23, 24, 0, 289, 0, 0, 0, 360, 0, 3, 0, 0},
                        {961, 313, 23, 24, 0, 313, 0, 0, 0, 384, 0, 3, 0, 0},
                        {69, 265, 23, 24, 0, 265, 0, 0, 0, 384, 0, 3, 0, 0},
                        {266, 242, 23, 24, 0, 242, 0, 0, 0, 336, 0, 3, 0, 0},
                        {794, 49, 23, 24, 0, 49, 0, 0, 0, 168, 0, 3, 0, 0},
                        {99, 411, 19, 30, 0, 5, 0, 0, 0, 0, 0, 5, 0, 0},
                        {652, 412, 19, 30, 0, 5, 0, 0, 0, 0, 0, 5, 0, 0},
                        {149, 179, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {792, 373, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {823, 373, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {855, 373, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {997, 397, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {481, 265, 24, 22, 0, 481, 0, 1, 0, 553, 265, 1, 481, 0},
                        {482, 385, 24, 22, 0, 482, 0, 1, 0, 629, 385, 1, 482, 0}};
                break;
            case 15:
                objects = new int[][]{{673, 49, 23, 24, 0, 49, 0, 0, 0, 168, 0, 3, 0, 0},
                        {1120, 97, 23, 24, 0, 97, 0, 0, 0, 144, 0, 3, 0, 0},
                        {819, 174, 19, 30, 0, 4, 0, 0, 0, 0, 0, 5, 0, 0},
                        {1156, 223, 19, 30, 0, 4, 0, 0, 0, 0, 0, 5, 0, 0},
                        {1347, 245, 19, 30, 0, 5, 0, 0, 0, 0, 0, 5, 0, 0},
                        {877, 77, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {978, 76, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {1655, 139, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {416, 151, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {164, 316, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {204, 287, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {154, 258, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {192, 241, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {414, 330, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {160, 235, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {1619, 181, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {842, 186, 192, 48, 0, 8, 0, 0, 0, 0, 0, 14, 0, 0},
                        {1369, 257, 312, 48, 0, 13, 0, 0, 0, 0, 0, 14, 0, 0},
                        {385, 234, 240, 48, 0, 10, 0, 0, 0, 0, 0, 14, 0, 0},
                        {1345, 422, 96, 48, 0, 4, 0, 0, 0, 0, 0, 14, 0, 0},
                        {1728, 169, 24, 22, 0, 1728, 0, 1, 0, 1848, 169, 1, 1728, 0},
                        {457, 409, 24, 22, 0, 457, 0, 1, 0, 604, 409, 1, 457, 0},
                        {720, 337, 24, 22, 0, 720, 0, 1, 0, 864, 337, 1, 720, 0},
                        {1519, 432, 24, 22, 0, 1519, 0, 1, 0, 1604, 432, 1, 1519, 0},
                        {1149, 385, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0},
                        {1679, 433, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0}};
                break;
            case 16:
                objects = new int[][]{{649, 232, 32, 25, 0, 232, 0, 0, 0, 368, 0, 6, 0, 0},
                        {95, 96, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {310, 101, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {145, 433, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {233, 432, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {330, 432, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {313, 181, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {145, 493, 216, 48, 0, 9, 0, 0, 0, 0, 0, 14, 0, 0},
                        {816, 424, 96, 48, 0, 4, 0, 0, 0, 0, 0, 14, 0, 0},
                        {864, 259, 192, 48, 0, 8, 0, 0, 0, 0, 0, 14, 0, 0},
                        {360, 282, 168, 48, 0, 7, 0, 0, 0, 0, 0, 14, 0, 0},
                        {25, 289, 24, 22, 0, 25, 0, 1, 0, 216, 289, 1, 25, 0},
                        {411, 456, 24, 22, 0, 411, 0, 1, 0, 549, 456, 1, 411, 0},
                        {118, 169, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0},
                        {981, 385, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0},
                        {26, 169, 32, 32, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0},
                        {240, 144, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0}};
                break;
            case 17:
                objects = new int[][]{{171, 389, 19, 30, 0, 8, 0, 0, 0, 0, 0, 5, 0, 0},
                        {71, 296, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {131, 275, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {196, 255, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {768, 325, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {811, 325, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {120, 408, 48, 48, 0, 2, 0, 0, 0, 0, 0, 14, 0, 0},
                        {453, 265, 24, 22, 0, 453, 0, 1, 0, 693, 265, 1, 453, 0},
                        {480, 145, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0},
                        {239, 361, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0}};
                break;
            case 18:
                objects = new int[][]{{366, 112, 23, 24, 0, 112, 0, 0, 0, 168, 0, 3, 0, 0},
                        {307, 113, 23, 24, 0, 112, 0, 0, 0, 168, 0, 3, 0, 0},
                        {409, 433, 23, 24, 0, 433, 0, 0, 0, 576, 0, 3, 0, 0},
                        {889, 530, 23, 24, 0, 530, 0, 0, 0, 600, 0, 3, 0, 0},
                        {424, 121, 32, 25, 0, 121, 0, 0, 0, 204, 0, 6, 0, 0},
                        {554, 145, 32, 25, 0, 145, 0, 0, 0, 229, 0, 6, 0, 0},
                        {154, 195, 32, 25, 0, 195, 0, 0, 0, 285, 0, 6, 0, 0},
                        {85, 511, 32, 27, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0},
                        {261, 253, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {25, 517, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {384, 324, 96, 48, 0, 4, 0, 0, 0, 0, 0, 14, 0, 0},
                        {560, 289, 24, 22, 0, 560, 0, 1, 0, 674, 289, 1, 560, 0},
                        {741, 289, 24, 22, 0, 741, 0, 1, 0, 871, 289, 1, 741, 0},
                        {593, 553, 24, 22, 0, 593, 0, 1, 0, 789, 553, 1, 593, 0},
                        {264, 313, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0},
                        {507, 650, 19, 30, 0, 5, 0, 0, 0, 0, 0, 5, 0, 0}};
                break;
            case 19:
                objects = new int[][]{{71, 112, 32, 25, 0, 121, 0, 0, 0, 215, 0, 6, 0, 0},
                        {358, 229, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {249, 253, 30, 13, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0},
                        {216, 385, 96, 48, 0, 4, 0, 0, 0, 0, 0, 14, 0, 0},
                        {336, 386, 72, 48, 0, 3, 0, 0, 0, 0, 0, 14, 0, 0},
                        {432, 385, 48, 48, 0, 2, 0, 0, 0, 0, 0, 14, 0, 0},
                        {120, 289, 24, 22, 0, 120, 0, 1, 0, 195, 289, 1, 120, 0},
                        {720, 217, 24, 22, 0, 720, 0, 1, 0, 841, 217, 1, 720, 0},
                        {528, 313, 24, 22, 0, 528, 0, 1, 0, 647, 313, 1, 528, 0},
                        {887, 217, 26, 26, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0}};
                break;
            case 20:
                objects = new int[][]{{289, 208, 32, 25, 0, 208, 0, 0, 0, 390, 0, 6, 0, 0},
                        {747, 457, 24, 22, 0, 747, 0, 1, 0, 960, 457, 0, 747, 0},
                        {651, 484, 19, 30, 0, 6, 0, 0, 0, 0, 0, 5, 0, 0},
                        {120, 505, 48, 48, 0, 2, 0, 0, 0, 0, 0, 14, 0, 0},
                        {528, 505, 120, 48, 0, 5, 0, 0, 0, 0, 0, 14, 0, 0},
                        {432, 280, 96, 48, 0, 4, 0, 0, 0, 0, 0, 14, 0, 0},
                        {252, 433, 24, 22, 0, 252, 0, 1, 0, 408, 433, 1, 252, 0}};
                break;
            case 21:
                // The first row is the only type 4 object in the tables. Column 7 starts at 8, and
                // each frame a thrown object overlaps it lowers that value by one.
                objects = new int[][]{{199, 238, 69, 77, 0, 98, 0, 8, 0, 323, 0, 4, 0, 0},
                        {361, 361, 24, 22, 0, 96, 0, 1, 0, 359, 361, 0, 96, 0},
                        {75, 389, 19, 30, 0, 11, 0, 0, 0, 0, 0, 5, 0, 0},
                        {386, 389, 19, 30, 0, 11, 0, 0, 0, 0, 0, 5, 0, 0},
                        {96, 361, 24, 22, 0, 96, 0, 1, 0, 359, 361, 1, 96, 0}};
                break;
            default:
                break;
        }
        // Sets tiles to null again after the tables are built.
        tiles = null;
    }

    /**
     * Draws and advances the short animations; finished ones are removed.
     */
    public void drawAnimations(Graphics g) {
        // Iterates backwards so that removing a finished entry does not skip the next one.
        for (int i = animations.size() - 1; i >= 0; i--) {
            // Rows are {x, y, frame index, type, flip}, as built by addAnimation.
            int[] arr = (int[]) animations.elementAt(i);
            int imageId = -1;
            byte[] stepY = null;
            byte[] frameOrder = null;
            short[][] sizes = null;
            byte[] stepX = null;
            byte[] stepXFlipped = null;

            // Only types 0, 2, 3 and 5 have data. Any other type leaves the arrays null when they
            // are read below.
            switch (arr[3]) {
                case 0:
                    // Type 0 is added when an object is grabbed, type 2 when an event item is
                    // collected, and type 3 when an enemy is knocked out. Each draws from its own
                    // image.
                    sizes = new short[][]{{0, 0, 27, 30}, {27, 0, 16, 15}, {43, 0, 11, 22}};
                    frameOrder = new byte[]{0, 1, 2};
                    stepY = new byte[]{0, -7, 3};
                    stepX = new byte[]{0, 7, 2};
                    stepXFlipped = new byte[]{0, 0, 0};
                    imageId = 42;
                    break;
                case 2:
                    sizes = new short[][]{{0, 0, 14, 14}, {14, 0, 22, 24}, {36, 0, 26, 28}, {62, 0, 26, 24}};
                    frameOrder = new byte[]{0, 1, 2, 3};
                    stepY = new byte[]{0, 6, 2, -2};
                    stepX = new byte[]{0, -4, -2, 0};
                    stepXFlipped = new byte[]{0, 0, 0, 0};
                    imageId = 17;
                    break;
                case 3:
                    sizes = new short[][]{{0, 0, 9, 12}, {9, 0, 20, 20}, {29, 0, 30, 21}};
                    frameOrder = new byte[]{0, 1, 2};
                    stepY = new byte[]{0, 6, -4};
                    stepX = new byte[]{0, 6, -5};
                    stepXFlipped = new byte[]{0, 0, 0};
                    imageId = 18;
                    break;
                case 5:
                    sizes = new short[][]{{0, 0, 35, 43}, {35, 0, 38, 45}};
                    frameOrder = new byte[]{0, 1, 0, 1, 0};
                    stepY = new byte[]{0, 0, 0, 0, 0};
                    stepX = new byte[]{0, 0, 0, 0, 0};
                    stepXFlipped = new byte[]{0, 0, 0, 0, 0};
                    imageId = 13;
                    break;
            }
            // Moves the position by a cumulative per-frame offset before drawing. When flip is 1,
            // stepXFlipped is used instead of stepX. For type 2, x moves 0, -4, -2, 0 across frames
            // 0 to 3, a total of -6.
            SpriteManager.addImageShorts(imageId, arr[0] += (arr[4] == 1) ? stepXFlipped[arr[2]] : stepX[arr[2]], arr[1] += stepY[arr[2]],
                    sizes[frameOrder[arr[2]]], 36, (arr[4] == 1) ? (byte) 1 : (byte) 0, 33);
            // The animation is removed once its frame index reaches the length of frameOrder, so
            // it shows each entry exactly once. Type 2 lasts 4 frames.
            if (++arr[2] == frameOrder.length) {
                // Removal happens in the same pass that drew the last frame, so the final frame is
                // visible for one render.
                animations.removeElementAt(i);
            }
        }
    }

    /**
     * Compares column 2, the frame index, against value, and returns true on the first match.
     */
    public static final boolean isAnimating(int value) {
        for (int i = 0; i < animations.size(); i++)
            if (((int[]) animations.elementAt(i))[2] == value)
                return true;
        return false;
    }

    /**
     * Static, so the contact code can add animations by class name. Each new animation starts at
     * frame 0, and flip 1 selects stepXFlipped and transform 1 when drawn.
     */
    public static final void addAnimation(int x, int y, int type, int flip) {
        animations.addElement(new int[]{
                x, y, 0, type, flip  // 0 - x ; 1 - y ; 2 - time ; 3 - type ; 4 - flip;
        });
    }

    /**
     * Builds a row {x, y, id, -1 if value is true else 1, direction, direction2, effect, emtSize,
     * layer}.
     */
    public void addEffect(int x, int y, int id, boolean value, int direction, int direction2, int effect, int emtSize, int layer) {
        int[] arr = new int[]{
                x, y, id, value ? -1 : 1, direction, direction2, effect, emtSize, layer
        };
        effects.addElement(arr);
    }

    public void scanEffects() {
        // Walks the effects from last to first and reads each row, but does nothing with it.
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] arr = (int[]) effects.elementAt(i);
        }
    }

    public void removeOffscreenEffects() {
        int[] arr = null;
        for (int i = effects.size() - 1; i >= 0; i--) {
            arr = (int[]) effects.elementAt(i);
            // Effects at or beyond cameraX + 128, or at or before cameraX itself, are removed.
            // Iterating from the end keeps removal from skipping entries.
            if (arr[0] >= map.cameraX + 128 || arr[0] <= map.cameraX) {
                effects.removeElementAt(i);
            } else {
                // An effect still on screen is removed when its point is not clear on the map.
                if (!map.isClearAbove(arr[0], arr[1]))
                    effects.removeElementAt(i);
            }
        }
    }

    /**
     * Draws one pose of image 44 as several slices. Each slice is a group of five bytes: frame
     * index into tigerSprites, x offset, y offset, x offset when flipped, and transform. When
     * flipped, the flipped x offset is used and bit 0 of the transform is toggled, so a slice
     * stored as 0 is drawn mirrored and one stored as 1 is drawn plain. For example, the slice {9,
     * 17, -16, 1, 0} is drawn at cx+17 normally and at cx+1 when flipped.
     */
    private void drawTigerPose(int cx, int cy, int id, boolean flip, int layer) {
        byte[] slices = null;
        // An id outside 0 to 6 leaves slices null. updateObjectSprites passes ids 0 to 2 for
        // patrolling and 3 to 6 for carried, thrown and falling enemies.
        switch (id) { // groups of 5: frame, x offset, y offset, x offset when flipped, transform
            case 0:
                slices = new byte[]{0, 0, -5, 7, 0, 6, 2, 0, 12, 0, 7, 12, 0, 5, 0, 1, 17, -6, 0, 0, 9, 17, -16, 1, 0};
                break;
            case 1:
                slices = new byte[]{0, 0, -5, 7, 0, 5, 2, 0, 9, 0, 2, 15, -1, 4, 0, 1, 17, -6, 0, 0};
                break;
            case 2:
                slices = new byte[]{0, 0, -5, 7, 0, 4, 2, 0, 10, 0, 3, 14, -1, 5, 0, 1, 17, -6, 0, 0};
                break;
            case 3:
                // Ids 3 to 6 are single slices of the 27 by 30 frames 10 and 11, each with
                // transform 0 and with transform 1.
                slices = new byte[]{10, 0, 0, 0, 0};
                break;
            case 4:
                slices = new byte[]{10, 0, 0, 0, 1};
                break;
            case 5:
                slices = new byte[]{11, 0, 0, 0, 0};
                break;
            case 6:
                slices = new byte[]{11, 0, 0, 0, 1};
                break;
        }
        // Each group of five draws one slice. Frame coordinates come from tigerSprites, and the
        // offsets are added to cx and cy.
        for (int i = 0; i < slices.length; i += 5) {
            SpriteManager.addImageRegion(44, cx + slices[i + ((!flip) ? 1 : 3)], cy + slices[i + 2], tigerSprites[slices[i]][0],
                    tigerSprites[slices[i]][1], tigerSprites[slices[i]][2], tigerSprites[slices[i]][3], 36,
                    (flip) ? (byte) (slices[i + 4] ^ 1) : slices[i + 4], layer);
        }
    }

    /**
     * Uses the same five-byte slice layout as drawTigerPose, drawing from image 29 with
     * miceSprites. Ids 5 and 6 reuse frames 4 and 3 with the transform bit set.
     */
    private void drawMicePose(int cx, int cy, int id, boolean flip, int layer) {
        byte[] slices = null;
        // Ids 0 to 4 draw frames 0 to 4 unchanged. An id outside 0 to 6 leaves slices null.
        switch (id) { // groups of 5: frame, x offset, y offset, x offset when flipped, transform
            case 0:
                slices = new byte[]{0, 0, 0, 0, 0};
                break;
            case 1:
                slices = new byte[]{1, 0, 0, 0, 0};
                break;
            case 2:
                slices = new byte[]{2, 0, 0, 0, 0};
                break;
            case 3:
                slices = new byte[]{3, 0, 0, 0, 0};
                break;
            case 4:
                slices = new byte[]{4, 0, 0, 0, 0};
                break;
            case 5:
                slices = new byte[]{4, 0, 0, 0, 1};
                break;
            case 6:
                slices = new byte[]{3, 0, 0, 0, 1};
                break;
        }
        for (int i = 0; i < slices.length; i += 5) {
            SpriteManager.addImageRegion(29, cx + slices[i + ((!flip) ? 1 : 3)], cy + slices[i + 2], miceSprites[slices[i]][0],
                    miceSprites[slices[i]][1], miceSprites[slices[i]][2], miceSprites[slices[i]][3], 36,
                    (flip) ? (byte) (slices[i + 4] ^ 1) : slices[i + 4], layer);
        }
    }

    /**
     * Uses the same five-byte slice layout, drawing from image 1 with balloonSprites. Each pose is
     * three slices: a centre piece and a mirrored pair whose x offsets swap between the normal and
     * flipped columns.
     */
    private void drawBalloonPose(int cx, int cy, int id, boolean flip, int layer) {
        byte[] slices = null;
        switch (id) { // groups of 5: frame, x offset, y offset, x offset when flipped, transform
            case 0:
                // For example, slice {3, 0, -13, 15, 0} is drawn at cx + 0 normally and at cx + 15
                // when flipped. Its partner {3, 15, -13, 0, 1} swaps these offsets, so the pair
                // keeps its shape either way.
                slices = new byte[]{2, 5, 0, 5, 0, 3, 0, -13, 15, 0, 3, 15, -13, 0, 1};
                break;
            case 1:
                slices = new byte[]{2, 6, 0, 6, 0, 4, 0, -12, 16, 0, 4, 16, -12, 0, 1};
                break;
            case 2:
                slices = new byte[]{0, 5, 0, 5, 0, 4, 0, -15, 17, 0, 4, 17, -15, 0, 1};
                break;
            case 3:
                slices = new byte[]{1, 4, 0, 4, 0, 4, 0, -21, 22, 0, 4, 22, -21, 0, 1};
                break;
        }
        for (int i = 0; i < slices.length; i += 5) {
            SpriteManager.addImageRegion(1, cx + slices[i + ((!flip) ? 1 : 3)], cy + slices[i + 2], balloonSprites[slices[i]][0],
                    balloonSprites[slices[i]][1], balloonSprites[slices[i]][2], balloonSprites[slices[i]][3], 36,
                    (flip) ? (byte) (slices[i + 4] ^ 1) : slices[i + 4], layer);
        }
    }

    /**
     * Uses the same five-byte slice layout, drawing from image 41 with springSprites. Across ids 0,
     * 1 and 2, the first slice rises by 8 pixels each step (y offsets -8, -16, -24).
     */
    private void drawSpringPose(int cx, int cy, int id, boolean flip, int layer) {
        byte[] slices = null;
        switch (id) { // groups of 5: frame, x offset, y offset, x offset when flipped, transform
            case 0:
                // Three slices each: frame 0 rising with the id, then frames 1, 2 or 4 just below
                // it, and frame 3 at the origin.
                slices = new byte[]{0, 0, -8, 0, 0, 1, 1, -4, 1, 0, 3, 0, 0, 0, 0};
                break;
            case 1:
                slices = new byte[]{0, 0, -16, 0, 0, 2, 1, -4, 1, 0, 3, 0, 0, 0, 0};
                break;
            case 2:
                slices = new byte[]{0, 0, -24, 0, 0, 4, 1, -4, 1, 0, 3, 0, 0, 0, 0};
                break;
        }
        for (int i = 0; i < slices.length; i += 5) {
            SpriteManager.addImageRegion(41, cx + slices[i + ((!flip) ? 1 : 3)], cy + slices[i + 2], springSprites[slices[i]][0],
                    springSprites[slices[i]][1], springSprites[slices[i]][2], springSprites[slices[i]][3], 36,
                    (flip) ? (byte) (slices[i + 4] ^ 1) : slices[i + 4], layer);
        }
    }

    /**
     * Uses the same five-byte slice layout, drawing from image 11 with bossSprites. Every frame
     * index in these tables must stay below bossSprites.length, which is 27.
     */
    private void drawBossPose(int cx, int cy, int id, boolean flip, int layer) {
        byte[] slices = null;
        // updateObjectSprites uses only ids 0, 1 and 2 here. Slices with a 1 in the last byte are
        // mirrored copies of the slice before them, with the two x offsets swapped.
        switch (id) { // groups of 5: frame, x offset, y offset, x offset when flipped, transform
            case 0:
                // Pose 0 has 9 slices. Paired entries such as frame 25 at x offsets 49 and 6
                // mirror each other around the body.
                slices = new byte[]{ 0, 17, -18, 15, 0, 5, 21, 0, 24, 0, 7, 47, -17, 23, 0, 25, 49, -45, 4, 0,
                                     25, 6, -45, 47, 1, 20, 57, -56, 0, 0, 20, 0, -56, 57, 1, 12, 31, -55, 27, 0,
                                     11, 31, -65, 27, 0, };
                break;
            case 1:
                slices = new byte[]{ 0, 15, -16, 14, 0, 9, 16, 0, 27, 0, 10, 43, -2, 18, 0, 15, 30, -56, 30, 0, 14,
                                     28, -60, 28, 0, 19, 46, -43, 8, 0, 19, 8, -43, 46, 1, 18, 48, -52, 8, 0, 18,
                                     8, -52, 48, 1, 26, 62, -48, 0, 0, 26, 0, -48, 62, 1, };
                break;
            case 2:
                slices = new byte[]{ 15, 27, -52, 29, 0, 0, 12, -13, 13, 0, 13, 25, -55, 27, 0, 6, 13, 0, 15, 0,
                                     24, 1, -40, 46, 0, 24, 46, -39, 1, 1, 21, 0, -48, 49, 0, 21, 49, -47, 0, 1, };
                break;
            case 3:
                slices = new byte[]{ 1, 11, -13, 11, 0, 22, 0, -27, 48, 0, 22, 48, -27, 0, 1, 9, 11, 0, 21, 0, 10, 37, -2, 13, 0, 7, 39, -15, 17, 0, };
                break;
            case 4:
                slices = new byte[]{3, 8, 0, 8, 0, 23, 0, -19, 30, 0, 23, 30, -18, 0, 1};
                break;
            case 5:
                slices = new byte[]{2, 0, -11, 11, 0, 2, 9, -11, 2, 1, 8, 0, 0, 0, 0};
                break;
            case 6:
                slices = new byte[]{4, 0, -11, 12, 0, 4, 12, -11, 0, 1, 16, 8, -3, 8, 0, 17, 9, 0, 9, 0};
                break;
        }
        for (int i = 0; i < slices.length; i += 5) {
            SpriteManager.addImageRegion(11, cx + slices[i + ((!flip) ? 1 : 3)], cy + slices[i + 2], bossSprites[slices[i]][0],
                    bossSprites[slices[i]][1], bossSprites[slices[i]][2], bossSprites[slices[i]][3], 36,
                    (flip) ? (byte) (slices[i + 4] ^ 1) : slices[i + 4], layer);
        }
    }


    /**
     * Draws the gem count as two digits from image 31, preceded by an 8-pixel icon.
     */
    public void drawGemCount(int x, int y) {
        // Entry n is the digit n. Entry 0 lies at x 112 in the strip, and entries 1 to 9 run from
        // x 0 upwards.
        int[][] digitRects = {
                {112, 0, 12, 15}, {0, 0, 8, 16}, {8, 0, 12, 16}, {20, 0, 13, 16}, {33, 0, 13, 16},
                {46, 0, 12, 16}, {58, 0, 13, 16}, {71, 0, 15, 16}, {86, 0, 12, 16}, {98, 0, 13, 16},
        };
        // Wraps the gems at 100 so that tens stays in 0..9 and always indexes digitRects.
        if (gems >= 100) gems = 0;
        // For example, 47 gems give tens 4 and ones 7. The tens digit is skipped below 10, so 7
        // shows as a single digit.
        int tens = gems / 10;
        int ones = gems % 10;
        // The 8 by 10 icon is drawn 8 pixels left of x. The camera position is added because
        // render has translated the graphics by the camera.
        SpriteManager.addImageRegion(31, map.cameraX + x - 8, y + map.cameraY, 0, 16, 8, 10, 20, (byte) 0, 100);
        // The ones digit is always drawn 15 pixels right of x, so a single-digit count leaves the
        // tens slot empty rather than moving left.
        if (gems >= 10)
            SpriteManager.addImageInts(31, map.cameraX + x, y + map.cameraY, digitRects[tens], 20, (byte) 0, 100);
        SpriteManager.addImageInts(31, map.cameraX + x + 15, y + map.cameraY, digitRects[ones], 20, (byte) 0, 100);
    }
}
