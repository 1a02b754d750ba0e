/*
 * Holds one level's tile grid and camera, draws that level's backdrop and visible tiles, and
 * answers per-tile attribute questions for movement and collision. loadLevel picks a map resource
 * and a start camera from the level index and game.flip. loadMap then reads the grid, tile size,
 * image names and attribute words, and the names go on to SpriteManager.loadMapImages. render
 * queues backdrop layers and then tiles through SpriteManager.addImageRegion at map pixel
 * positions. Screen size, tile size, camera and scroll offsets are static, so every instance and
 * the static draw helpers share them. Tile queries need loadMap to have run first, because tileAt
 * divides by the tile size that loadMap reads.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

    /**
     * ORIGIN is the lower bound for every camera clamp. The camera holds the player
     * PLAYER_X_OFFSET pixels from the left screen edge, or from the right edge when facing left,
     * and PLAYER_Y_OFFSET pixels below the top edge.
     */
    static final int ORIGIN = 0;
    static final int PLAYER_X_OFFSET = 65;
    static final int PLAYER_Y_OFFSET = 100;

    /**
     * The constructor sets these, and every drawing and camera method reads them. Because they are
     * static, the most recently constructed TileMap's screen size applies to all instances.
     */
    static int screenWidth, screenHeight;
    /**
     * loadMap reads these as signed bytes, so sizes up to 127 pixels are kept as given. tileAt,
     * drawTiles and the camera clamps all divide or multiply by them.
     */
    static byte tileWidth, tileHeight; // tile size

    // Current map loaded
    int mapDimensions[] = new int[2]; //Dimensions The width and height of the map in tiles
    
    /**
     * Attribute flags for each map image
     */
    short [] tileAttributes;

    /**
     * Info for each map image
     */
    String [] imageNames;

    /**
     * Camera x/y-offset in pixels
     */
    
    static int cameraX, cameraY;
    
    /**
     * collideWithTrigger and collideWithItem write landingY as the touched object's y minus an
     * offset, for the player code to read.
     */
    short landingY;
    short fallOffset;
    /**
     * loadLevel resets this to zero for each new level.
     */
    byte frameCounter;

    /**
     * Loaded tiles
     */
    byte [] tileData;  // array of loaded tile-numbers

    /**
     * levelIndex selects the map file in loadLevel and the backdrop group in drawBackdrop. Values
     * outside 0 to 21 load no map and draw no backdrop.
     */
    byte levelIndex;
    LevelScene game;
    /**
     * This is the largest step, in pixels, that followPlayer moves the camera per call on each
     * axis, unless the camera snaps to a closer target.
     */
    public static byte cameraSpeed = 20;

    /**
     * Facing direction
     */
    int facing;
    /**
     * These are the running offsets of drawScrollingLayer and drawCloudLayer. They are kept
     * between calls, are shared by all maps, and wrap back by one image width.
     */
    static int scrollOffset = 0;
    static int cloudOffset = 0;

    /**
     * Free tiles
     */
    public void releaseTiles() {
        // The old grid is dropped and the runtime is asked to reclaim it before the next map is
        // read, so the old and new grids need not be held in memory together.
        tileData = null;
        System.gc();
    }

    /**
     * Constructor
     */
    public TileMap(int width, int height, LevelScene game) {
        // The screen size goes into static fields, so it applies to every instance. The camera
        // starts at the map's top-left corner.
        TileMap.screenWidth = width;
        TileMap.screenHeight = height;
        TileMap.setCamera(0, 0);
        this.game = game;
    }

    public static void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    /**
     * Load level
     */
    public void loadLevel(int level) {
        // levelIndex is stored first so that drawBackdrop follows the new level. Each case sets
        // the starting camera, loads the map file, and then passes the freshly read imageNames to
        // SpriteManager.loadMapImages; loadMap must run first because it fills imageNames. When
        // game.flip is set, the camera starts at an alternate place: level 0, for example, starts
        // at (1024, 80) instead of (0, 80). Levels 5, 11, 16 and 21 ignore flip. None of these
        // start positions is clamped here.
        levelIndex = (byte) level;
        releaseTiles();
        frameCounter = 0;

        // An index with no matching case leaves tileData null after releaseTiles, so drawTiles
        // draws nothing.
        switch (levelIndex) {
            case 0: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 80;
                } else {
                    cameraX = 1024;
                    cameraY = 80;
                }

                loadMap("map1-0.dat");
                
                SpriteManager.loadMapImages(imageNames, 1);

                break;
            }

            case 1: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 130;
                } else {
                    cameraX = 1384;
                    cameraY = 10;
                }

                loadMap("map1-1.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 2: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 178;
                } else {
                    cameraX = 1024;
                    cameraY = 34;
                }

                loadMap("map1-2.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 3: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 346;
                } else {
                    cameraX = 424;
                    cameraY = 0;
                }

                loadMap("map1-3.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 4: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 106;
                } else {
                    cameraX = 784;
                    cameraY = 106;
                }

                loadMap("map1-4.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 5: {
                cameraX = 0;
                cameraY = 0;

                loadMap("map1-5.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 6: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 34;
                } else {
                    cameraX = 784;
                    cameraY = 106;
                }

                loadMap("map2-0.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 7: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 272;
                } else {
                    cameraX = 1264;
                    cameraY = 250;
                }

                loadMap("map2-1.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 8: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 202;
                } else {
                    cameraX = 544;
                    cameraY = 130;
                }

                loadMap("map2-2.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 9: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 58;
                } else {
                    cameraX = 760;
                    cameraY = 0;
                }

                loadMap("map2-3.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 10: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 226;
                } else {
                    cameraX = 1264;
                    cameraY = 202;
                }

                loadMap("map2-4.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 11: {
                cameraX = 0;
                cameraY = 34;
                loadMap("map2-5.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 12: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 332;
                } else {
                    cameraX = 424;
                    cameraY = 0;
                }

                loadMap("map3-0.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 13: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 0;
                } else {
                    cameraX = 784;
                    cameraY = 272;
                }

                loadMap("map3-1.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 14: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 224;
                } else {
                    cameraX = 880;
                    cameraY = 34;
                }

                loadMap("map3-2.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 15: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 0;
                } else {
                    cameraX = 1744;
                    cameraY = 248;
                }

                loadMap("map3-3.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 16: {
                cameraX = 0;
                cameraY = 226;
                loadMap("map3-4.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 17: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 200;
                } else {
                    cameraX = 784;
                    cameraY = 154;
                }

                loadMap("map4-0.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 18: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 10;
                } else {
                    cameraX = 784;
                    cameraY = 442;
                }

                loadMap("map4-1.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 19: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 106;
                } else {
                    cameraX = 784;
                    cameraY = 0;
                }

                loadMap("map4-2.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 20: {
                if (!game.flip) {
                    cameraX = 0;
                    cameraY = 154;
                } else {
                    cameraX = 904;
                    cameraY = 296;
                }

                loadMap("map4-3.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }

            case 21: {
                cameraX = 0;
                cameraY = 200;
                loadMap("map4-4.dat");
                SpriteManager.loadMapImages(imageNames, 1);
                break;
            }
        }

    }

    /**
     * Draw background.
     */
    public void drawBackdrop(Graphics g) {
        // Levels fall into three groups. Levels 0 to 5 and 17 to 21 get a solid fill over a 128 by
        // 160 area at the camera, a cloud layer, and a parallax layer placed at 70 percent of
        // cameraX, so it drifts on screen at 30 percent of the camera's movement. Levels 6 to 11
        // and 12 to 16 each get a single layer at speed 100, which moves with the camera and so
        // stays fixed on screen. Any other index draws nothing.
        switch (levelIndex) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21: {
                // The fill is placed at the camera position in map coordinates, like every other
                // draw here. It is the only place where g is used directly.
                g.setColor(0x3040f8);
                g.fillRect(cameraX, cameraY, 128, 160);
                //Draw the cloud layer
                drawCloudLayer(2, cameraY + 30, 2, 1);
                //Then draw a parallax scrolling background
                drawParallaxLayer(3, cameraY + 151, 70, 0);
            }
            break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            {
                //Draw the parallax layer
                drawParallaxLayer(4, cameraY, 100, 0);
            }
            break;

            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            {
                //A scrolling background image
                drawParallaxLayer(5, cameraY, 100, 0);
            }
            break;
        }
    } //Background


    /**
     * Draws tiles within viewing rectangle, with two extra rows and columns
     * to cover partly visible tiles.
     */
    public void drawTiles() {
        if (tileData == null) {
            return;
        }
        // tileData is stored column by column, so a tile's index is its column times
        // mapDimensions[1] plus its row, and index here is the top-left visible tile. For example,
        // with 16-pixel tiles, 20 rows and the camera at (40, 70), the start is 2 * 20 + 4 = 44.
        // The two extra columns and rows cover tiles cut by the screen edges, and the bounds test
        // drops indexes past either end of the array.
        int index = (cameraX / tileWidth) * mapDimensions[1] + (cameraY / tileHeight);
        int left = screenWidth / tileWidth + 2;
        int top = screenHeight / tileHeight + 2;

        // Each drawn tile queues image id 300 plus its low six bits and passes the tile's variant
        // as the byte argument. Positions are in map pixels and are not shifted by the camera.
        for (int x = 0; x < left; x++) {
            int column = index + (x * mapDimensions[1]);
            for (int y = column; y < column + top; y++) {
                if ((y < tileData.length) && (y >= 0)) {
                    //A value of -1 (255) marks an empty tile, which is not drawn.
                    if (tileData[y] != -1) {
                        // The first screen coordinate comes from y / mapHeight (the column) times
                        // tileWidth, and the second from y % mapHeight (the row) times tileHeight.
                        SpriteManager.addImageRegion(300 + (tileIndex(tileData[y])), ((y / mapDimensions[1]) * tileWidth),
                                ((y % mapDimensions[1]) * tileHeight), 0, 0, tileWidth, tileHeight, 20, (byte) tileVariant(tileData[y]), 20
                                );
                    }
                }
            }
        }
    }

    /**
     * Draw the current map
     */
    public void render(Graphics g) {
        // Backdrop layers are queued before the tiles, and tick runs after both on every render.
        drawBackdrop(g);

        if (tileData != null) {
            drawTiles();
        }

        tick();
    }

    public void tick() {
        switch (levelIndex) {            
        }
        
    }
   
    /**
     * Puts the camera directly on the player's anchor with no easing, then clamps each axis
     * between ORIGIN and the map size minus the screen size. For example, with a 128-pixel screen
     * and the player at x = 300, cameraX becomes 235, or 300 - (128 - 65) = 237 when facing left.
     * A player at x = 40 clamps to 0.
     */
    public void centerCamera(int x, int y, boolean facingLeft) {
        if (!facingLeft) {
            cameraX = x - PLAYER_X_OFFSET;
        } else {
            // With facingLeft set, the player is held PLAYER_X_OFFSET pixels from the right edge of
            // the screen instead of the left edge.
            cameraX = x - (screenWidth - PLAYER_X_OFFSET);
        }
        cameraX = Math.max(cameraX, ORIGIN);
        cameraX = Math.min(cameraX, mapDimensions[0] * tileWidth - screenWidth);
        
        cameraY = y - PLAYER_Y_OFFSET;
        cameraY = Math.max(cameraY, ORIGIN);
        cameraY = Math.min(cameraY, mapDimensions[1] * tileHeight - screenHeight);
    }

    /**
     * Eases the camera toward the same anchors that centerCamera uses, moving up to cameraSpeed
     * pixels per call. In player state 39 the camera stays put, except that cameraY is clamped to
     * the bottom of the map. Horizontal tracking runs only while the static Player.onPlatform is
     * set; otherwise cameraX keeps its value.
     */
    public void followPlayer(Player p, int x, int y, boolean facingLeft) {

        if(p.state == 39){
            cameraY = Math.min(cameraY, mapDimensions[1] * tileHeight - screenHeight);
            return;
        }
        
        if (Player.onPlatform) {
            if (facingLeft) {
                // If the player is within cameraSpeed of the target spot, the camera snaps straight
                // to it. Otherwise it moves cameraSpeed pixels toward it, so the camera never
                // overshoots by more than one step.
                if (Math.abs(x - (cameraX + screenWidth - PLAYER_X_OFFSET)) <= cameraSpeed) {
                    cameraX = x - (screenWidth - PLAYER_X_OFFSET);
                } else {
                    if (x - cameraX < screenWidth - PLAYER_X_OFFSET) {
                        cameraX -= cameraSpeed;
                    }
                    if (x - cameraX > screenWidth - PLAYER_X_OFFSET) {
                        cameraX += cameraSpeed;
                    }
                }
            } else {
                // For example, with cameraX at 100 and the player at x = 200, the gap to the
                // anchor is 200 - (100 + 65) = 35. That is more than 20, so cameraX steps to 120.
                // On the next call the gap is 15, so cameraX snaps to 135.
                if (Math.abs(x - (cameraX + PLAYER_X_OFFSET)) <= cameraSpeed) {
                    cameraX = x - PLAYER_X_OFFSET;
                } else {
                    if (x - cameraX > PLAYER_X_OFFSET) {
                        cameraX += cameraSpeed;
                    }
                    if (x - cameraX < PLAYER_X_OFFSET) {
                        cameraX -= cameraSpeed;
                    }
                }
            }

            // The horizontal clamp sits inside the onPlatform branch, so it runs only when cameraX
            // may have changed.
            cameraX = Math.max(cameraX, ORIGIN);
            cameraX = Math.min(cameraX, mapDimensions[0] * tileWidth - screenWidth);
        }

        // Vertically, the camera moves at most cameraSpeed (20) pixels per call. For example, a
        // player 50 px below the anchor takes 3 calls to catch up: 20, then 20, then a 10-pixel
        // snap.
        if (Math.abs(y - cameraY - PLAYER_Y_OFFSET) > cameraSpeed) {
            if (y - cameraY - PLAYER_Y_OFFSET >= cameraSpeed) {
                cameraY += cameraSpeed;
            } else {
                cameraY -= cameraSpeed;
            }
        } else {
            cameraY = y - PLAYER_Y_OFFSET;
        }

        // Clamping comes after the step, so near the top or bottom of the map the camera stops at
        // the edge and the player moves away from the 100-pixel anchor.
        cameraY = Math.max(cameraY, ORIGIN);
        cameraY = Math.min(cameraY, mapDimensions[1] * tileHeight - screenHeight);
    }

    /**
     * Checks if a tile in the specified position is solid or not.
     */
    public boolean isFree(int x, int y) {
        // A tile is free when it is empty or off the map (tileAt returns -1 for both), or when bit
        // 10 of its image's attribute word is set. The attribute word is picked by the tile's low
        // six bits, so tiles that share an index share attributes whatever their variant.
        if ((tileAt(x, y) == -1 || SpriteManager.testBit(tileAttributes[tileIndex(tileAt(x, y))], (byte) 10))) {
            return true;
        }
        return false;
    }

    /**
     * Checks if a tile in the specified position is climbable or not.
     */
    public boolean isClimbable(int x, int y) {
        // With no map loaded nothing is climbable, and empty or off-map tiles are not climbable;
        // otherwise attribute bit 3 decides.
        if (tileData == null) {
            return false;
        }

        if (tileAt(x, y) == -1) {
            return false;
        } else if (SpriteManager.testBit(tileAttributes[tileIndex(tileAt(x, y))], (byte) 3)) {
            return true;
        }

        return false;
    }

    /**
     * Checks if a tile in the specified position is part of a vine.
     */
    public boolean isVine(int x, int y) {
        // Same test as isClimbable, but on attribute bit 2.
        if (tileData == null) {
            return false;
        }

        if (tileAt(x, y) == -1) {
            return false;
        } else if (SpriteManager.testBit(tileAttributes[tileIndex(tileAt(x, y))], (byte) 2)) {
            return true;
        }

        return false;
    }

    /**
     * Checks if a tile in the specified position is a talk spot.
     */
    public boolean isTalkSpot(int x, int y) {
        // Same test as isClimbable, but on attribute bit 0.
        if (tileData == null) {
            return false;
        }

        if (tileAt(x, y) == -1) {
            return false;
        } else if (SpriteManager.testBit(tileAttributes[tileIndex(tileAt(x, y))], (byte) 0)) {
            return true;
        }

        return false;
    }

    /**
     * Checks if a tile in the specified position is a portal, and records
     * its facing from the tile variant.
     */
    public boolean isPortal(int x, int y) {
        // Portal tiles are marked by attribute bit 1. Variant 1 sets facing to 1 and variant 0
        // sets it to 0. Variants 2 and 3 still count as a portal but leave facing as it was.
        if (tileAt(x, y) == -1) {
            return false;
        }

        if (SpriteManager.testBit(tileAttributes[tileIndex(tileAt(x, y))], (byte) 1)) {
            if (tileVariant(tileAt(x, y)) == 1)
            {
                facing = 1;
            } else if (tileVariant(tileAt(x, y)) == 0) {
                facing = 0;
            }
            return true;
        }

        return false;
    }

    /**
     * Checks if a tile in the specified position is clear or not.
     */
    public final boolean isClearAbove(int x, int y) {
        // This is the opposite default to isClimbable: no map, empty tiles and off-map tiles all
        // count as clear. A solid tile counts as clear only when attribute bit 11 is set.
        if (tileData == null) {
            return true;
        }

        if (tileAt(x, y) == -1) {
            return true;
        } else if (SpriteManager.testBit(tileAttributes[tileIndex(tileAt(x, y))], (byte) 11)) {
            return true;
        }

        return false;
    }

    /**
     * Returns false on contact, and true when nothing is touched or no object table exists. Each
     * object row's first four values go to SpriteManager.intersects as the second rectangle, and
     * only rows whose column 9 equals 9 count. The player rectangle is narrowed by animCounter and
     * facingOffset. The first matching row wins: it sets landingY, sets column 7 to 1 and clears
     * column 4, and later rows are not checked.
     */
    public final boolean collideWithTrigger(int x, int y) {
        if (game.objects == null) {
            return true;
        }
        for (int i = 0; i < game.objects.length; i++) {
            if (SpriteManager.intersects(x, y, game.player.width - game.player.animCounter - game.player.facingOffset, game.player.height, game.objects[i][0], game.objects[i][1], game.objects[i][2], game.objects[i][3]) && game.objects[i][9] == 9) {
                // landingY is set to the object's top minus its height. The player code is expected
                // to read it after this returns false.
                landingY = (short) (game.objects[i][1] - game.objects[i][3]);
                if (game.player.state == 9) {
                    // In player state 9 the player and the camera both move 5 pixels right, so the
                    // player keeps the same place on screen.
                    game.player.posX += 5;
                    cameraX += 5;
                }
                game.objects[i][7] = 1;
                game.objects[i][4] = 0;
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the player touches an object it can land on.
     */
    public final boolean collideWithItem(int x, int y) {
        // The test box is the player's own position, two pixels narrower than the player and 10
        // pixels tall. Only rows whose column 11 is 6, 7, 11 or 15 count, and the first one
        // touched ends the loop. Each case sets landingY before it calls game.player.checkFall(),
        // so the new value is already in place during that call. The result is false for a
        // landing, and true for no contact or for a row that refuses the landing.
        if (game.objects == null) {
            return true;
        }
        for (int i = 0; i < game.objects.length; i++) {
            if (SpriteManager.intersects(game.player.posX, game.player.posY, game.player.width - 2, 10, game.objects[i][0], game.objects[i][1], game.objects[i][2], game.objects[i][3]) && (game.objects[i][11] == 6 || game.objects[i][11] == 7 || game.objects[i][11] == 11 || game.objects[i][11] == 15)) {
                switch (game.objects[i][11]) {
                    case 6: {
                        // For type 6, a column 6 value of 1 gives a landing at the object's top
                        // minus its height; any other value lands 20 pixels lower.
                        if (game.objects[i][6] == 1) {
                            landingY = (short) (game.objects[i][1] - game.objects[i][3]);
                        } else {
                            landingY = (short) (game.objects[i][1] - game.objects[i][3] + 20);
                        }
                        game.player.checkFall();
                    }
                    break;

                    case 7: {
                        // Type 7 with column 8 at 2 is reported as no contact and ends the search.
                        // Otherwise, column 8 becomes 1 on the first touch.
                        if (game.objects[i][8] == 2) {
                            return true;
                        }
                        game.objects[i][8] = 1;
                        landingY = (short) (game.objects[i][1] - game.objects[i][3]);
                        game.player.checkFall();

                    }
                    break;

                    case 11: {
                        // Type 11 uses column 8 as a stage. Stage 0 advances to stage 1 and clears
                        // column 4. Stages 0 to 3 land 65, 38 and 17 pixels, and then column 5
                        // plus 8 pixels, above the object's y. For example, an object at y 200 in
                        // stage 2 gives a landingY of 183. A stage outside 0 to 3 sets nothing but
                        // still returns false.
                        switch (game.objects[i][8]) {
                            case 0: {
                                game.objects[i][8] = 1;
                                game.objects[i][4] = 0;
                                landingY = (short) (game.objects[i][1] - 65);
                                game.player.checkFall();
                            }
                            break;
                            case 1: {
                                landingY = (short) (game.objects[i][1] - 38);
                                game.player.checkFall();
                            }
                            break;
                            case 2: {
                                landingY = (short) (game.objects[i][1] - 17);
                                game.player.checkFall();
                            }
                            break;
                            case 3: {
                                landingY = (short) (game.objects[i][1] - (game.objects[i][5] + 8));
                                game.player.checkFall();
                            }
                            break;
                        }
                    }
                    break;
                    case 15: {
                        // Type 15 can be landed on only while column 8 is 0; any other value is
                        // reported as no contact.
                        if (game.objects[i][8] == 0) {
                            landingY = (short) (game.objects[i][1] - game.objects[i][3]);
                            game.player.checkFall();
                        } else {
                            return true;
                        }
                    }
                    break;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * No map, empty tiles and off-map tiles all count as safe. A tile is unsafe only when
     * attribute bit 12 is set.
     */
    public boolean isSafeTile(int x, int y) {
        if (tileData == null) {
            return true;
        }

        if (tileAt(x, y) == -1) {
            return true;
        } else if (SpriteManager.testBit(tileAttributes[tileIndex(tileAt(x, y))], (byte) 12)) {
            return false;
        }

        return true;
        
    }

    /**
     * Returns tile at specified position.
     */
    public byte tileAt(int x, int y) {
        // Converts pixel coordinates to a column and row by integer division, then reads the
        // column-major grid. For example, with 16-pixel tiles and 20 rows, (40, 70) gives column
        // 2, row 4 and index 44. Anything outside the map returns -1, the same value as an empty
        // tile. Pixels from -15 to -1 truncate to 0, so they read the first column or row.
        int i = x / tileWidth;
        int j = y / tileHeight;

        if ((i >= ORIGIN) && (i < mapDimensions[0]) && (j >= ORIGIN) && (j < mapDimensions[1])) {
            int index = i * mapDimensions[1] + j;
            return tileData[index];
        }

        return -1;
    }

    /**
     * Gets tile number variant (picture) from bits 6 and 7.
     */
    // 11000000 bit mask
    public static int tileVariant(int tileIndex) {
        // This also works on sign-extended bytes, because bits 6 and 7 survive the arithmetic
        // shift. For example, tile byte -123 (0x85) gives variant 2 and index 5.
        return ((tileIndex >> 6) & 3);
    }

    //Returns bit 6 of the tile value
    public static int tileFlipped(int tileIndex) {
        // For example, 64 gives (128 >> 7) & 1 = 1, while -123, whose bit 6 is clear, gives 0.
        return ((tileIndex << 1) >> 7) & 1;
    }

    /**
     * Gets the index within a tile-sheet.
     */
    //00111111 bit mask
    public static int tileIndex(int tileIndex) {
        // The result, from 0 to 63, indexes tileAttributes and the tile-sheet images. An empty
        // tile (-1) would give 63, so callers test for -1 first.
        return tileIndex & 63;
    }

    // This is used when making indexes into unsigned values
    static int toUnsigned(byte b) {
        // For example, a width byte of -56 becomes 200, which lets loadMap read map sizes of up to
        // 255 tiles.
        int result = b;
        if (b < 0) {
            result += 0x100;
        }
        return result;
    }

    /**
     * Each call moves the layer scrollSpeed pixels left whatever the camera does, and wraps once
     * the offset reaches minus the image width. While scrollSpeed is no more than the width, this
     * keeps the offset above -imageWidth and at most 0. Two copies placed side by side from
     * cameraX plus the offset cover twice the image width. The speed depends on how often this is
     * called; with a 128-pixel image at speed 2, the offset wraps every 64 calls.
     */
    public static void drawScrollingLayer(int imageId, int y, int scrollSpeed, int transform) {
        Image image = SpriteManager.getCachedImage(imageId);
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        scrollOffset = scrollOffset - scrollSpeed;
        if (scrollOffset <= -imageWidth) {
            scrollOffset += imageWidth;
        }
        for (int i = 0; i < 2; i++) { //Two copies of the image cover the screen while the layer wraps
            SpriteManager.addImageRegion(imageId, scrollOffset + (imageWidth * i) + cameraX, y, 0, 0, imageWidth, imageHeight, 20, (byte) 0, transform);
        }

    }

    /**
     * Places the layer at scrollSpeed percent of cameraX, because xOffset is cameraX * scrollSpeed
     * * 10 / 1000 in integer math. For example, cameraX 400, scrollSpeed 70 and a 128-pixel image
     * give an xOffset of 280. Since 400 - 280 = 120 is under 128, the copies start at 280, then
     * 408, and so on. At scrollSpeed 100, xOffset equals cameraX and the layer stays fixed on
     * screen. nTiles adds two copies beyond those that fit the screen.
     */
    public static void drawParallaxLayer(int imageId, int y, int scrollSpeed, int transform) {
        Image image = SpriteManager.getCachedImage(imageId);
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int nTiles = (screenWidth / imageWidth) + 2;
        int xOffset = cameraX * (scrollSpeed * 10) / 1000;
        while (cameraX - xOffset >= imageWidth) {
            xOffset += imageWidth;
        } //Move the first copy up to the left edge of the screen
        for (int i = 0; i < nTiles; i++) {
            SpriteManager.addImageRegion(imageId, xOffset + (i * imageWidth), y, 0, 0, imageWidth, imageHeight, 20, (byte) 0, transform);
        }

    }

    /**
     * Uses the same wrapping scroll as drawScrollingLayer but keeps its own cloudOffset, so a
     * cloud layer and a scrolling layer can move at different rates in the same frame.
     */
    public static void drawCloudLayer(int imageId, int y, int scrollSpeed, int transform) {
        Image image = SpriteManager.getCachedImage(imageId);
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        cloudOffset = cloudOffset - scrollSpeed;
        if (cloudOffset <= -imageWidth) {
            cloudOffset += imageWidth;
        }
        for (int i = 0; i < 2; i++) {
            SpriteManager.addImageRegion(imageId, cloudOffset + (imageWidth * i) + cameraX, y, 0, 0, imageWidth, imageHeight, 20, (byte) 0, transform);
        }
    }

    /**
     * Each entry's two values are multiplied by xOffset to get map pixels, so xOffset acts as a
     * grid step on both axes; for example, xOffset 16 and entry (10, 4) place the image at (160,
     * 64). The loop stops at the first entry whose x is past the right edge of the view, so
     * entries need ascending x for the visible ones to be drawn. Entries lying wholly left of the
     * view are skipped.
     */
    public void drawSprites(int id, short[][] sprites, boolean useLine, int transform, int xOffset) {
        Image image = SpriteManager.getCachedImage(id);
        short imageWidth = (short)image.getWidth();
        short imageHeight = (short)image.getHeight();
        int scaleX;
        int scaleY;

        for (int i = 0; i < sprites.length; i++) {
            scaleX = sprites[i][0] * xOffset;
            scaleY = sprites[i][1] * xOffset;
            if (scaleX > cameraX + screenWidth) {
                break;
            }
            if (scaleX + imageWidth >= cameraX) {
                SpriteManager.addImageRegion(id, scaleX, scaleY, 0, 0, imageWidth, imageHeight, 20, (byte) 0, transform);
            }
        }
    }

    /**
     * Draws sprites repeated horizontally by the count in their third value.
     */
    public void drawTiledSprites(int id, short[][] sprites, boolean useLine, int transform) {
        // Whether counts are present is decided from the first entry's length and applied to every
        // entry, so all entries need the same length. A strip is drawn when any part of its full
        // width, the image width times the count, reaches the view. The loop stops at the first
        // strip that starts past the right edge. The count is cast to byte, so values above 127
        // wrap.
        Image image = SpriteManager.getCachedImage(id);
        short iWidth = (short)image.getWidth();
        short iHeight = (short)image.getHeight();
        byte multiplier;
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[0].length == 2) {
                multiplier = 1;
            } else {
                multiplier = (byte) sprites[i][2];
            }
            if (sprites[i][0] > cameraX + screenWidth) {
                break;
            }
            if (sprites[i][0] + (iWidth * multiplier) >= cameraX) {
                for (int q = 0; q < multiplier; q++) {
                    SpriteManager.addImageRegion(id, sprites[i][0] + (q * iWidth), sprites[i][1], 0, 0, iWidth, iHeight, 36, (byte) 0, transform);
                }
            }
        }
    }
     
    /**
     * Reads, in order: width and height as unsigned bytes, tile width and height as signed bytes,
     * width times height tile bytes column by column, and a short image count. Then, for each
     * image, it reads a length byte, that many name bytes and a short attribute word. The name
     * bytes become a String in the platform's default encoding. On an IOException the stack trace
     * is printed and the fields keep whatever was read so far; the stream is closed either way.
     * tileData and tileAttributes are cleared first, so a failure before either is rebuilt leaves
     * it null.
     */
    public void loadMap(String fileName) {
        tileData = null;
        tileAttributes = null;
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(fileName));

        try {
            mapDimensions[0] = toUnsigned((in.readByte())); //Width
            mapDimensions[1] = toUnsigned((in.readByte())); //Height
            tileWidth = in.readByte();
            tileHeight = in.readByte();
            
            tileData = new byte[mapDimensions[0] * mapDimensions[1]];
            in.readFully(tileData);
            
            short imageCount = in.readShort();

            imageNames  = new String [imageCount];
            tileAttributes   = new short[imageCount];
            
            for (int i = 0; i < tileAttributes.length; i++) {
                final byte[] buf = new byte[in.readByte()];
                in.readFully(buf);
                imageNames[i] = new String(buf);
                tileAttributes[i] = in.readShort();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
            }
        }
    }
}
