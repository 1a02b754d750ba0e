/*
 * Implements the player character as a state machine that runs once per tick, keyed by a byte
 * state code. setState only queues a new state in nextState. update applies it at the start of the
 * next tick, resetting timer, and then runs the branch for the current state. That branch picks a
 * sprite tile, may move the player through moveAndCollide, and leaves the draw position in dx and
 * dy for render. moveAndCollide sizes the collision box from the current tile, probes the tile map
 * around it, snaps against walls, floors and ceilings, and queues the landing or falling states.
 * Health lives in the shared scene as game.health, and reaching zero or dropping below the map
 * leads through states 7 and 41 to GameCanvas.STATE_CHECK.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The state codes as update handles them: 0 and 1 walk left and right, 2 rises, 5 hovers, 15
 * falls, 9 idles, 17 plays the hurt pose, 19 hangs on a vine, 20 climbs it, 10 and 40 are the two
 * fire actions, 27 holds still until a key, 39 pans the camera, 31 parks the sprite far away, and
 * 7 then 41 play the death and game-over sequence.
 */
public final class Player extends Actor {
    public static final byte TILE_SIZE = 8;

  /**
   * The vertical inset of the foot-level wall probe in moveAndCollide, and the amount a landing
   * sinks into the floor row. moveAndCollide resets it to 2 on every call.
   */
  public static byte groundOffset = 2;

  /**
   * Static, so every Player shares one scene, and the constructor overwrites it with the scene of
   * the latest instance.
   */
  public static LevelScene game;
  /**
   * Set by moveAndCollide: true after a free horizontal step and false after a wall snap. The idle
   * state clears it again every tick.
   */
  public static boolean onPlatform = false;
  public static boolean paused = false;

  public boolean canInteract = true;

  Vector items = new Vector();

  short[][] frames;

  /**
   * Static queue pair used by setState and update. nextState is applied on the following update,
   * and prevState holds the state that was current when setState was last called. The key handlers
   * use prevState to block some transitions from repeating.
   */
  public static byte prevState;

  public static byte nextState;

  short moveSpeed = 4;

  /**
   * The draw position that update works out for render. These fields are hidden inside
   * moveAndCollide by its parameters of the same names.
   */
  int dx, dy;

  byte action;

  static byte jumpState;

  byte health;

  byte maxHealth;

  /**
   * Counted down by one per update, except in state 31. takeHit ignores hits while it is above
   * zero.
   */
  byte invulnerableTicks;

  byte anim;

  boolean facingLeft;

  /**
   * Added to the probe offset in moveAndCollide. setSize zeroes it before each probe, so the probe
   * sits on the back or front edge of the box.
   */
  byte facingOffset = 4;

  byte animCounter = 4;

  boolean onGround;

  /**
   * Blocks all input in handleKey once the death check in update fires. initLevel clears it.
   */
  static boolean locked = false;

  /**
   * Selects between the two animation sets in the walk and idle states, and decides whether fire
   * starts state 10 or state 40.
   */
  public boolean normalMode = true;

  public boolean wasTouched = false;

  int frameTick = 0;

  /**
   * A tile index from 0 to 32. It picks the collision size in setSize and the part list in
   * drawSprite.
   */
  byte currentTile;

  /**
   * The horizontal step used in the air states: 10, -10 or 0. The idle state, the end of a rise
   * and the end of a hover reset it to 0.
   */
  byte airSpeedX = 0;

  /**
   * While set, the next left or right press turns into a sideways jump. It also stops
   * moveAndCollide from running at all while any scene object has a 5 in slot 11.
   */
  public boolean jumpRequested = false;

  boolean portalMode = false;

  int tick;

  boolean hurt = false;

  /**
   * The climb direction for state 20: 1 moves up and 2 moves down. resetAction sets it back to 0.
   */
  byte subAction = 0;

  // Constructor
  public Player(LevelScene game) {
    // Assigns the static field, so this also rebinds the scene for any other Player.
    this.game = game;
  }

  // Initialize sprite frame coordinates
  public void initFrames() {
    // The table holds 57 rectangles, at indices 0 to 56. drawSprite indexes it through the first
    // byte of each part, so this must run before the first render.
    frames = new short[][] {
    // Source regions (x, y, width, height) of the individual sprite parts
        { 00, 00, 20, 9 }, { 00, 9, 14, 7 }, { 0, 16, 7, 3 }, { 7, 16, 7, 4 }, { 14, 16, 3, 3 }, { 0, 19, 7, 4 },
        { 0, 23, 7, 4 }, { 7, 20, 12, 8 }, { 6, 28, 11, 7 }, { 6 - 6, 27, 12 - 6, 11 }, { 6, 35, 16 - 11, 19 - 16 },
        { 0, 38, 13, 6 }, { 0, 44, 13 - 3, 4 }, { 0, 48, 11, 8 }, { 0, 56, 6, 10 }, { 0, 66, 11, 7 },
        { 6, 59, 9, 7 }, { 20, 00, 15, 16 }, { 19, 16, 13, 14 }, { 17, 30, 19, 10 }, { 13, 40, 13 + 1, 6 },
        { 11, 46, 10, 7 }, { 11, 53, 10, 6 }, { 15, 59, 10, 7 }, { 11, 66, 8, 9 }, { 19, 66, 8, 7 },
        { 27, 41, 16, 12 }, { 25, 55, 7, 10 }, { 32, 53, 11, 6 }, { 36, 59, 9, 10 }, { 27, 65, 4, 4 },
        { 27, 69, 11, 6 }, { 35, 00, 18, 11 }, { 35, 11, 18, 11 }, { 37, 22, 6, 18 }, { 43, 22, 5, 8 },
        { 53, 0, 17, 10 }, { 54, 10, 16, 15 }, { 48, 25, 19, 10 }, { 43, 35, 15, 5 }, { 43, 40, 14, 13 },
        { 57, 50, 11, 11 }, { 45, 53, 10 + 2, 11 }, { 45, 64, 16, 11 }, { 70, 00, 8, 22 }, { 68, 23, 12, 31 },
        { 68, 54, 10, 9 }, { 57, 61, 11, 7 }, { 68, 63, 6, 5 }, { 61, 68, 5, 5 }, { 66, 69, 4, 4 },
        { 70, 68, 4, 5 }, { 74, 69, 3, 3 }, { 61, 68, 10, 7 }, { 71, 71, 4, 4 }, { 76, 69, 3, 3 },
        { 74, 63, 4, 5 } };

  }

  // Initialize level-specific settings
  public void initLevel(int level) {
    // Each case sets the spawn point for one level, and game.flip picks the far end of that level.
    // A level outside 0 to 21 keeps the previous posX and posY.
    normalMode = true;
    // The level starts in idle state 9 with no invulnerability, facing the way it was entered,
    // before the intro's first render checks the level's edges. Only levels 5, 11, 16 and 21
    // ignore game.flip for the start position.
    state = 9;
    facingLeft = game.flip;
    frameTick = 1;
    onGround = false;
    health = 0;
    invulnerableTicks = 0;
    moveSpeed = 4;
    maxHealth = 3;

    switch (level) {
    case 0:
      if (!game.flip) {
        posX = 10;
        posY = 242;
      } else {
        posX = 1180;
        posY = 242;
      }

      break;
    case 1:
      if (!game.flip) {
        posX = 10;
        posY = 288;

      } else {
        posX = 1540;
        posY = 168;
      }
      break;
    case 2:
      if (!game.flip) {
        posX = 10;
        posY = 336;

      } else {
        posX = 1180;
        posY = 192;
      }
      break;
    case 3:
      if (!game.flip) {
        posX = 10;
        posY = 504;

      } else {
        posX = 580;
        posY = 96;
      }
      break;
    case 4:
      if (!game.flip) {
        posX = 10;
        posY = 264;

      } else {
        posX = 940;
        posY = 264;
      }
      break;
    case 5:
      posX = 10;
      posY = 144;

      break;
    case 6:
      if (!game.flip) {
        posX = 10;
        posY = 192;

      } else {
        posX = 940;
        posY = 264;
      }
      maxHealth = 3;
      break;
    case 7:
      if (!game.flip) {
        posX = 10;
        posY = 432;

      } else {
        posX = 1420;
        posY = 384;

      }
      break;
    case 8:
      if (!game.flip) {
        posX = 10;
        posY = 360;

      } else {
        posX = 700;
        posY = 288;

      }

      break;
    case 9:
      if (!game.flip) {
        posX = 10;
        posY = 216;

      } else {
        posX = 916;
        posY = 144;
      }
      break;
    case 10:
      if (!game.flip) {
        posX = 10;
        posY = 384;

      } else {
        posX = 1420;
        posY = 360;
      }
      break;
    case 11:
      posX = 10;
      posY = 192;
      break;
    case 12:
      if (!game.flip) {
        posX = 10;
        posY = 480;

      } else {
        posX = 580;
        posY = 120;
      }
      break;
    case 13:
      if (!game.flip) {
        posX = 10;
        posY = 144;

      } else {
        posX = 940;
        posY = 432;
      }
      break;
    case 14:
      if (!game.flip) {
        posX = 10;
        posY = 384;

      } else {
        posX = 1036;
        posY = 192;
      }
      break;
    case 15:
      if (!game.flip) {
        posX = 10;
        posY = 120;

      } else {
        posX = 1900;
        posY = 408;
      }
      break;
    case 16:
      posX = 10;
      posY = 384;
      break;
    case 17:
      if (!game.flip) {
        posX = 30;
        posY = 360;

      } else {
        posX = 940;
        posY = 312;
      }
      break;
    case 18:
      if (!game.flip) {
        posX = 10;
        posY = 168;

      } else {
        posX = 940;
        posY = 600;
      }
      break;
    case 19:
      if (!game.flip) {
        posX = 10;
        posY = 264;

      } else {
        posX = 940;
        posY = 96;
      }
      break;
    case 20:
      if (!game.flip) {
        posX = 10;
        posY = 312;

      } else {
        posX = 1060;
        posY = 456;
      }
      break;
    case 21:
      posX = 30;
      posY = 360;
    
    break;
    }
    // The scene's health, not the player's own health field, is what takeHit and the death check
    // in update read.
    game.health = maxHealth;
    locked = false;
  }

  /**
   * Turns a fall (state 15) or state 6 into idle. moveAndCollide calls it when a downward step
   * meets the floor, so this is the landing path.
   */
  public void checkFall() {
    if (state == 15 || state == 6)
      setState((byte) 9);
  }

  /**
   * Queues two animations with id 8, 50 pixels apart, but only when none with id 8 is already
   * playing. Repeated calls therefore do not stack them.
   */
  public void drawIndicator(int x, int y) {
    if (!LevelScene.isAnimating(8)) {

      LevelScene.addAnimation(x, y, 8, 0);
      LevelScene.addAnimation(x + 50, y, 8, 1);
    }
  }

  /**
   * Coordinates: posY is the foot line, and the head is at posY - height. Horizontal and vertical
   * steps are resolved one after the other, each snapping to the tile grid on contact.
   */
  public void moveAndCollide(int dx, int dy) {
    // The collision box follows the tile being shown, so switching animation frames can change
    // width and height between ticks.
    setSize(currentTile);

    for (int i = 0; i < game.objects.length; i++) {
      if (jumpRequested) {
        if (game.objects[i][11] == 5)
          return;
      }
    }

    tick = 0;

    // Because setSize has just zeroed facingOffset, the probe lands at the back edge when facing
    // left and at the front edge when facing right. For example, facing right with width 23 and dx
    // 8 gives deltaX 31.
    int deltaX = dx + (facingLeft ? facingOffset : width - facingOffset);

    int findMaxHeight = facingLeft ? 0 : width;

    // Collision detection and boundary handling (top wall)
    if (!game.map.isFree(posX + width / 2, posY - height + 2)) {
      // Pushes the player down until the head sits at the top of the next row. With 24-pixel
      // tiles, posY 100 and height 28 give a probe y of 74. That yields 74/24*24+24 = 96, so posY
      // becomes 124.
      posY = ((posY - height + 2) / TileMap.tileHeight) * TileMap.tileHeight + TileMap.tileHeight + height;
    }

    // Clamping on the left edge
    if (!game.map.isSafeTile(posX, posY - 9)) {
      // Moves the left edge to the start of the next column. With 24-pixel tiles, posX 50 becomes
      // 72.
      posX = (posX / TileMap.tileWidth) * TileMap.tileWidth + TileMap.tileWidth;
    } else {
      if (!game.map.isSafeTile(posX, posY - height + 2)) {
        posX = (posX / TileMap.tileWidth) * TileMap.tileWidth + TileMap.tileWidth;
      }
    }

    // Clamping on the right (keep X within bounds)
    if (!game.map.isSafeTile(posX + width, posY - 9)) {
      // Puts the right edge one pixel left of the column it had entered. With 24-pixel tiles, posX
      // 60 and width 20 give 80/24*24 - 20 - 1 = 51, so the right edge ends at 71.
      posX = (posX + width) / TileMap.tileWidth * TileMap.tileWidth - width - 1;
    } else {
      if (!game.map.isSafeTile(posX + width, posY - height + 2)) {
        posX = (posX + width) / TileMap.tileWidth * TileMap.tileWidth - width - 1;

      }
    }

    // Horizontal movement: snap to the grid on collision
    if (!game.map.isSafeTile(posX + deltaX, posY - groundOffset - 1)) {
      // The step is checked at foot level first and then at head level. Only when both are free is
      // dx applied.
      onPlatform = false;
      if (facingLeft)
        posX = (posX + deltaX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth;
      else
        posX = (posX + deltaX) / TileMap.tileWidth * TileMap.tileWidth - width - 1;
    } else {
      if (!game.map.isSafeTile(posX + deltaX, posY - height + 2)) {
        // State 26 drops back to idle when the head-level probe hits a wall.
        if (state == 26) {
          this.setState((byte) 9);
        }

        onPlatform = false;

        if (facingLeft)
          posX = (posX + deltaX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth;
        else
          posX = (posX + deltaX) / TileMap.tileWidth * TileMap.tileWidth - width - 1;

      } else {
        posX += dx;
        onPlatform = true;
      }
    }

    groundOffset = 2;

    // A downward step comes from gravity in the walk, idle and fall states. Idle uses 1, so
    // standing still still checks for ground every tick.
    if (dy > 0) {
      int xPos = posX + (width >> 1);

      if (!game.map.isClearAbove(xPos, posY + dy)) {
        // Snaps the feet to the top of the row being entered, plus groundOffset. With 24-pixel
        // tiles, posY 100 and dy 5 give 105/24*24 + 2 = 98.
        posY = ((posY + dy) / TileMap.tileHeight) * TileMap.tileHeight + groundOffset;
        checkFall();

      } else {
        // A false result takes landingY from the map as the new foot line. Otherwise the player
        // drops freely and starts falling, unless it is already falling or game.started is set.
        if (!game.map.collideWithItem(xPos, posY + dy)) {
          posY = game.map.landingY;
        } else {
          posY += dy;

          if (state != 15 && state != 6 && !game.started) {
            setState((byte) 15);
          }
        }
      }
    } else if (dy < 0) {
      // A blocked rise pins the head one pixel below the ceiling row and starts the fall at once.
      if (game.map.isFree(posX + width / 2, posY + dy - height)) {
        posY += dy;

      } else {
        posY = ((posY + dy - height) / TileMap.tileHeight) * TileMap.tileHeight + TileMap.tileHeight + height + 1;
        setState((byte) 15);

      }
    }

    if (GameCanvas.state == GameCanvas.STATE_GAME) {
      posX = Math.max(0, posX);
      // The clamp applies only during play. The right bound uses 24-pixel cells.
      posX = Math.min(posX, game.map.mapDimensions[0] * 24 - width);

    }


    if (state == 5) {

      // While rising in state 5, a vine cell at head height or at the feet catches the player
      // into state 19 and snaps the position into that cell.
      if (game.map.isVine(facingLeft ? posX + width / 2 : posX, posY - 24) ||
          game.map.isVine(facingLeft ? posX + width / 2 : posX, posY)) {
        setState((byte) 19);
        posX = (posX / TileMap.tileWidth) * TileMap.tileWidth + 3;
        posY = (posY / TileMap.tileHeight) * TileMap.tileHeight + 16;
      }
    }
  }

  // Rendering: adjust and draw agent sprite according to current state
  public void render() {
    // State 7 draws nothing here, because that state adds its own images.
    switch (state) {
      
    case 7:
      break;
    default:
      drawSprite(dx, dy, currentTile, facingLeft, 30);
      break;
    }
  }

  public void update() {

    // This is where a state queued by setState takes effect, one tick after the call. Checks later
    // in the same tick still see the old state.
    if (nextState != state) {
      timer = 0;
      state = nextState;
    }

    // State 31 returns before the invulnerability countdown and the death check run.
    if (state == 31) {
      dx = 0;
      dy = 99999;
      return;
    }

    dx = 0;
    dy = 0;

    if (invulnerableTicks > 0)
      invulnerableTicks--;

    // Death triggers once health reaches zero or the feet pass 10 pixels above the map's bottom
    // edge, measured in 24-pixel cells.
    if (state != 7 && state != 41) {
      if (game.health <= 0 || posY > game.map.mapDimensions[1] * 24 - 10) {
        locked = true;
        game.health = 0;
        this.setState((byte) 7);

      }
    }

    switch (state) {
    case 0:

      // Per-frame bob offsets. They are applied only in the alternate animation set.
      byte[] runX = { -1, -2, -3, -1, -1, -2 };
      byte[] runY = { 0, -1, 0, 0, -1, 0 };

      if (normalMode)
        animationFrames = new byte[] { 1, 2, 3, 4, 5, 6 };

      else if (!normalMode) {
        animationFrames = new byte[] { 26, 27, 28, 29, 30, 31 };
        dx += runX[timer % 6];
        dy += runY[timer % 6];
      }

      currentTile = animationFrames[timer % 6];

      // Moves 8 pixels left with a 5-pixel gravity step, and then the draw position is taken from
      // the resolved position.
      moveAndCollide(-8, 5);
      dx += posX;
      dy += posY;
      timer++;
      break;
    case 1:
      byte[] walkX = { 0, -3, 0, 1, -2, 0 };
      byte[] walkY = { 0, -1, 0, 0, -1, 0 };
      if (normalMode)
        animationFrames = new byte[] { 1, 2, 3, 4, 5, 6 };
      else if (!normalMode) {
        animationFrames = new byte[] { 26, 27, 28, 29, 30, 31 };
        dx += walkX[timer % 6];
        dy += walkY[timer % 6];
      }
      currentTile = animationFrames[timer % 6];
      moveAndCollide(8, 5);
      dx += posX;
      dy += posY;
      timer++;
      break;
    case 2:
      // timer indexes these arrays directly. That is safe because the check below queues the fall
      // once timer reaches 5, and the state change resets timer.
      animationFrames = new byte[] { 15, 15, 15, 15, 15 };
      currentTile = animationFrames[timer];

      byte[] riseSteps = { -10, -10, -10, -10, -10 };

      // airSpeedX is passed as the horizontal step, and riseSteps supplies a constant -10
      // vertical step for the rise.
      moveAndCollide(airSpeedX, riseSteps[timer]);
      // With no ceiling, a full rise lifts the player 50 pixels over 5 ticks.
      dx += posX;

      dy += posY;
      timer++;
      // game.hoverTicks is set to 15 here. State 5 counts it down, so it limits how many ticks
      // state 5 can last after a rise or fall.
      game.hoverTicks = 15;
      // Both the fall and airSpeedX = 0 apply once the five rise ticks are over.
      if (timer % 5 == 0) {
        this.setState((byte) 15);
        airSpeedX = 0;
      }
      break;
    case 5:

      if (normalMode) {

        // The state ends when game.hoverTicks reaches 0. animationFrames has 15 entries, so timer
        // stays in range as long as hoverTicks starts at or below 15.
        game.cooldown = 1;
        // Because states 2 and 15 set hoverTicks to 15 on every tick, a hover entered from them
        // lasts 15 ticks. The index then runs from 0 to 14.
        animationFrames = new byte[] { 11, 10, 11, 10, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12 };
        game.hoverTicks--;
        currentTile = animationFrames[timer];
        // The hover moves only sideways. The zero vertical step skips both floor and ceiling
        // handling.
        moveAndCollide(airSpeedX, 0);
        dx += posX;

        dy += posY;
        timer++;
        if (game.hoverTicks == 0) {
          this.setState((byte) 15);
          airSpeedX = 0;
        }
      } else {
        // In the alternate mode a hover request becomes another rise.
        this.setState((byte) 2);
      }

      break;
    case 7:

      // The three images at timers 0, 2 and 4 come before the switch to the game-over sequence
      // after the fifth tick.
      if ((timer == 0) || (timer == 2) || (timer == 4)) {
        SpriteManager.addImage(38, posX, posY - 20, 36, (byte) 0, 32);
      }

      timer++;
      if (timer >= 5) {
        this.setState((byte) 41);
      }
      break;
    
    case 9:
      // Idle animation

      if (normalMode) {
        // The third idle frame shifts 1 pixel right, but only when facing left.
        byte[] idleTiles = { 0, 13, 14 };
        byte[] idleShiftX = { 0, 0, 1 };
        currentTile = idleTiles[timer % 3];
        if (facingLeft) {
          // Unlike the walk states, the draw position is taken before moveAndCollide. After a
          // landing snap the sprite therefore lags one tick behind the position.
          dx += posX + idleShiftX[timer % 3];
          dy += posY;

        } else {
          dx += posX;

          dy = posY;
        }
      }

      else if (!normalMode) {
        currentTile = new byte[] { 18, 18, 18 }[timer % 3];

        dx += posX;

        dy = posY;
      }

      airSpeedX = 0;
      // A 1-pixel gravity probe. If nothing is underneath, moveAndCollide switches to falling.
      moveAndCollide(0, 1);

      onPlatform = false;
      timer++;

      break;
    case 10:
      byte[] grabTiles = { 20, 21, 22, 32 };
      // Applied only when facing left, to keep the wider tiles anchored at the same spot.
      byte[] grabShiftX = { -8, -24, -15, -12 };

      currentTile = grabTiles[timer];

      if (facingLeft) {
        dx = posX + grabShiftX[timer];

        dy += posY;

      } else {

        dx += posX;
        dy += posY;
      }
      timer++;

      // After four frames the player falls. There is no separate return to idle: landing goes
      // through checkFall.
      if (timer >= grabTiles.length) {
        this.setState((byte) 15);
      }
      onPlatform = false;

      break;

    case 15:
      // Falling animation
      animationFrames = new byte[] { 16, 16, 16, 16 };
      currentTile = animationFrames[timer % 4];
      byte[] fallSteps = { 15, 15, 15, 15 };

      // Falls 15 pixels per tick until moveAndCollide finds the floor, and then checkFall queues
      // idle.
      moveAndCollide(airSpeedX, fallSteps[timer % 4]);
      dx += posX;

      dy += posY;
      game.hoverTicks = 15;
      timer++;
      break;
    case 17:
      // Hurt animation
      animationFrames = new byte[] { 23, 23, 23, 23, 23 };
      currentTile = animationFrames[timer % 5];

      // On timers 1 and 3, dx and dy keep the zeroes from the reset at the top, so the sprite is
      // drawn at the origin instead of at the player. No movement or gravity runs while hurt.
      if ((timer == 0) || (timer == 2) || (timer == 4)) {
        dx += posX;
        dy += posY;

      }

      timer++;

      if (timer % 5 == 0) {
        this.setState((byte) 15);
      }

      break;
    case 19:
      animationFrames = new byte[] { 9, 9 };
      currentTile = animationFrames[timer % 2];
      dx += posX;
      dy += posY;
      timer++;
      airSpeedX = 0;
      // State 19 holds while the tile under the player is a vine. Leaving it returns to idle.
      if (!game.map.isVine(posX, posY))
        this.setState((byte) 9);
      break;
    case 20:
      // Climbing up or down
      byte[] height = { 5, 5 };

      // The climb skips moveAndCollide and changes posY by 5 pixels per tick directly. Collision
      // here comes only from the two checks below.
      switch (subAction) {
      case 1:
        animationFrames = new byte[] { 7, 8 };
        posY += -height[timer % 2];
        break;

      case 2:
        animationFrames = new byte[] { 9, 9 };
        posY += height[timer % 2];

        break;
      }

      currentTile = animationFrames[timer % 2];
      dx += posX;
      dy += posY;

      timer++;

      // Climbing up stops when the cell 24 pixels above is blocked. Climbing down ends as soon as
      // the current cell is no longer a vine.
      if (!game.map.isFree(posX, posY - 24) && (subAction == 1)) {

        this.setState((byte) 19);
      }

      if (!game.map.isVine(posX, posY) && (subAction == 2)) {
        this.setState((byte) 15);
      }

      break;
    case 27:
      animationFrames = new byte[] { 24, 24 };
      currentTile = animationFrames[timer % 2];
      dx += posX;
      dy += posY;
      
      timer++;
      break;
    case 39:
      timer++;
      // timer is incremented first, so the pan runs for timer values 1 to 24: 24 steps of 5
      // pixels, 120 in total. The state never ends by itself, and resetAction is what returns it
      // to idle.
      if (timer < 25)
        TileMap.cameraY += 5;

      dx = posX + (facingLeft ? 2 : -2);
      dy = posY;

      break;
    case 40:
      byte[] throwTiles = { 18, 19, 19, 19 };
      byte[] throwShiftX = { 0, -8, -8, -8 };

      currentTile = throwTiles[timer];
      if (timer == 0) {
        // On the first tick only, every object with a 1 in slot 9 is set to 2.
        for (int i = 0; i < game.objects.length; i++) {
          if (game.objects[i][9] == 1)
            game.objects[i][9] = 2;
        }
      }

      if (facingLeft) {
        dx = posX + throwShiftX[timer];

        dy += posY;
      } else {

        dx += posX;

        dy += posY;
      }
      timer++;

      if (timer >= throwTiles.length) {
        this.setState((byte) 15);
      }
      break;
    case 41:
      // Death sequence animation
      short[][] gameOverParts = {
          { 0, 0, 31, 27 }, { 0, 27, 24, 32 }, { 31, 0, 24, 25 }, { 56, 0, 24, 25 }, { 81, 0, 25, 25 },
          { 25, 26, 23, 25 }, { 49, 26, 31, 29 }, { 81, 26, 25, 24 }, { 0, 60, 87, 19 }, { 0, 79, 105, 15 },
          { 0, 95, 23, 22 }, { 27, 95, 38, 37 } };

      // The two-frame cycle alternates gameOverParts entries 0 and 1, offset by phase 0 or 5
      // pixels.
      byte[] circleFrame = { 0, 1 };

      // Indexed by timer. height2 covers timer values 0 to 26 and height1 covers 0 to 29. height1
      // matches height2 up to index 19, then climbs by 10 pixels per tick from index 20.
      byte[] height2 = { -5, -10, -15, -20, -25, -30, -32, -33, -30, -32, -33, -30, -32, -33, -30, -32, -33, -30, -32, -33,
          -30, -32, -33, -30, -32, -33, -30 };
      int[] height1 = { -5, -10, -15, -20, -25, -30, -32, -33, -30, -32, -33, -30, -32, -33, -30, -32, -33, -30, -32, -33,
          -35, -45, -55, -65, -75, -85, -95, -105, -115, -125 };

      byte[] phase = { 0, 5 };

      // The four figures are placed relative to the camera, so the sequence stays on screen
      // whatever the map position.
      SpriteManager.addImageRegion(19, TileMap.cameraX + 10, TileMap.cameraY + 23 - height2[timer], 31, 0, 24, 25, 36,
          (byte) 0, 400);
      SpriteManager.addImageRegion(19, TileMap.cameraX + 34, TileMap.cameraY + 44 - height1[timer], 56, 0, 24, 25, 36,
          (byte) 0, 400);
      SpriteManager.addImageRegion(19, TileMap.cameraX + 58, TileMap.cameraY + 26 - height2[timer], 81, 0, 25, 25, 36,
          (byte) 0, 400);
      SpriteManager.addImageRegion(19, TileMap.cameraX + 82, TileMap.cameraY + 47 - height2[timer], 25, 26, 23, 25, 36,
          (byte) 0, 400);

      SpriteManager.addImageShorts(19, TileMap.cameraX + 10 + phase[timer % 2], TileMap.cameraY + 23 - 25 - height2[timer],
          gameOverParts[circleFrame[timer % 2]], 36, (byte) 0, 400);
      // The second figure's circle stops at timer 17. From timer 17 to 19 the extra panels are
      // each drawn on a single tick.
      if (timer < 18)
        SpriteManager.addImageShorts(19, TileMap.cameraX + 34 + phase[timer % 2], TileMap.cameraY + 44 - 25 - height2[timer],
            gameOverParts[circleFrame[timer % 2]], 36, (byte) 0, 400);
      if (timer == 17)
        SpriteManager.addImageRegion(19, TileMap.cameraX + 24, TileMap.cameraY + 44 - 34, 0, 60, 87, 19, 36, (byte) 0,
            400);
      if (timer == 18) {
        SpriteManager.addImageRegion(19, TileMap.cameraX + 14, TileMap.cameraY + 51, 0, 79, 105, 15, 36, (byte) 0, 400);
        SpriteManager.addImageRegion(19, TileMap.cameraX + 24, TileMap.cameraY + 59, 0, 95, 23, 22, 36, (byte) 0, 399);
      }
      if (timer == 19)
        SpriteManager.addImageRegion(19, TileMap.cameraX + 14, TileMap.cameraY + 62, 27, 95, 38, 37, 36, (byte) 0, 400);

      SpriteManager.addImageShorts(19, TileMap.cameraX + 58 + phase[timer % 2], TileMap.cameraY + 26 - 25 - height2[timer], gameOverParts[circleFrame[timer % 2]], 36, (byte) 0, 400);
      SpriteManager.addImageShorts(19, TileMap.cameraX + 82 + phase[timer % 2], TileMap.cameraY + 47 - 25 - height2[timer], gameOverParts[circleFrame[timer % 2]], 36, (byte) 0, 400);

      // The switch to STATE_CHECK happens on timer 26, which is the 27th tick of this state.
      if (timer > 25) {

        GameCanvas.setState(GameCanvas.STATE_CHECK);
      }

      timer++;
      // Moves the player sprite that render still draws in this state far away from the scene.
      dx = -99999;
      dy = -99999;
      break;

    }
  }

  // Handle player key inputs and state transitions
  public void handleKey(int keyCode) {
    // Input is ignored once the death check has locked the player and during both death states.
    if (locked || state == 7 || state == 41)
      return;

    switch (keyCode) {
    case GameCanvas.KEY_RIGHT:
    case Canvas.KEY_NUM6: {
      // setState only queues, so each later check still sees the old state. The final idle check
      // looks at nextState so it does not replace a jump queued above.
      if (jumpRequested) {
        facingLeft = false;
        jumpRequested = false;
        airSpeedX = 10;
        this.setState((byte) 2);
      }
      if (state == 27) {
        facingLeft = false;
        airSpeedX = 0;
        this.setState((byte) 2);
      }

      if (state == 19) {
        facingLeft = false;
        airSpeedX = 10;
        this.setState((byte) 2);

      }

      // Changing airSpeedX in the air steers the current rise, hover or fall without changing
      // state.
      if (state == 15 || state == 2 || state == 5) {
        airSpeedX = 10;
        facingLeft = false;
      }
      // A jump taken above from a pending request is not replaced by the walk.
      if (state == 9 && nextState != 2) {
        facingLeft = false;
        this.setState((byte) 1);
      } else if (state == 15)
        facingLeft = false;
    }
      break;
    case GameCanvas.KEY_LEFT:
    case Canvas.KEY_NUM4: {
      if (jumpRequested) {
        facingLeft = true;
        jumpRequested = false;
        airSpeedX = -10;
        this.setState((byte) 2);
      }
      if (state == 27) {
        facingLeft = true;
        airSpeedX = 0;
        this.setState((byte) 2);
      }

      if (state == 19) {
        facingLeft = true;
        airSpeedX = -10;
        this.setState((byte) 2);

      }

      if (state == 15 || state == 2 || state == 5) {
        airSpeedX = -10;
        facingLeft = true;
      }
      // Same guard as the right-hand branch: a jump already queued from jumpRequested is not
      // turned into a walk.
      if (state == 9 && nextState != 2) {
        facingLeft = true;
        this.setState((byte) 0);
      } else if (state == 15)
        facingLeft = true;
    }
      break;

    case GameCanvas.KEY_FIRE:
    case Canvas.KEY_NUM5:
      // Fire is blocked when the fire action is the current state or was the state before the last
      // change, so holding or repeating it does not restart the animation.
      if (!normalMode) {
        if (prevState != 40 && state != 40) {
          this.setState((byte) 40);
        }
      }

      if (normalMode) {
        // The talk check probes the centre of the box. Levels 0, 5 and 8 each open their dialog
        // once, because canInteract is cleared and nothing here sets it back.
        if ((game.map.isTalkSpot((posX + width / 2), posY - height / 2) && canInteract)) {
          switch (game.level) {
          case 0:

            game.openDialog(0);
            canInteract = false;
            break;
          case 5:
            game.openDialog(1);

            canInteract = false;
            break;
          case 8:
            game.openDialog(2);

            canInteract = false;
            break;

          }

        }

        // Fire does not start state 10 while on a vine.
        if (prevState != 10 && state != 10 && state != 19 && state != 20) {
          this.setState((byte) 10);
        }
      }

      break;

    case GameCanvas.KEY_UP:
    case Canvas.KEY_NUM2:
      // Clears game.started, so from now on moveAndCollide can start a fall when the player walks
      // off a ledge.
      game.started = false;
      if (!wasTouched)
        wasTouched = true;

      // Climbing up needs a free cell 24 pixels above the feet, the same test that stops the climb
      // in update.
      if (state == 19 && game.map.isFree(posX, posY - 24)) {
        this.setState((byte) 20);
        subAction = 1;
      }

      if (state == 27) {
        airSpeedX = 0;
        this.setState((byte) 2);
      }

      // Starts a hover from a rise or a fall. Once a hover ends, prevState is 5, so pressing up
      // during the fall that follows does nothing.
      if ((state == 2 || state == 15) && prevState != 5) {
        this.setState((byte) 5);
      }
      // From idle this is a straight jump, because the idle state zeroes airSpeedX every tick.
      if (state == 9) {
        
        this.setState((byte) 2);
      }

      break;
    case GameCanvas.KEY_DOWN:
    case Canvas.KEY_NUM8:
      if (state == 5) {

        this.setState((byte) 15);
      }

      if (state == 27) {
        airSpeedX = 0;
        this.setState((byte) 15);

      }
      // Climbing down requires the current cell to be a vine, and update ends the climb as soon as
      // it is not.
      if ((state == 19) && game.map.isVine(posX, posY)) {
        this.setState((byte) 20);
        subAction = 2;
      }
      break;
    // Diagonal jumps from idle: 1 goes left and 3 goes right, each with a sideways speed of 10.
    case Canvas.KEY_NUM1:
      if (state == 9){
        facingLeft = true;
       airSpeedX = -10;
        this.setState((byte) 2);
      }
      break;
    case Canvas.KEY_NUM3:
      if (state == 9){
        facingLeft = false;
       airSpeedX = 10;
        this.setState((byte) 2);
      }
      break;
    case Canvas.KEY_NUM7:
      if (state == 9)
        this.setState((byte) 39);
      break;
    }
  }

  // Reset player action and state
  public void resetAction() {
    // Walking, the camera pan and a queued walk return to idle, and climbing returns to hanging.
    // Other states continue.
    frameTick = 0;
    subAction = 0;
    if (state == 0 || state == 1 || state == 39 || nextState == 0 || nextState == 1)
      this.setState((byte) 9);

    if (state == 20)
      this.setState((byte) 19);
  }

  // Set sprite size based on tile index
  public void setSize(int tile) {
    // Also zeroes the probe offset used by moveAndCollide. A tile outside 0 to 32 keeps the
    // previous width and height.
    animCounter = 0;
    facingOffset = 0;
    switch (tile) {
    case 0:
      width = 21;
      height = 27;
      break;
    case 1:
      width = 23;
      height = 28;
      break;
    case 2:
      width = 26;
      height = 26;
      break;
    case 3:
      width = 23;
      height = 28;
      break; 
    case 4:
      width = 22;
      height = 29;
      break;
    case 5:
      width = 26;
      height = 25;
      break;
    case 6:
      width = 24;
      height = 28;
      break;
    case 7:
      width = 15;
      height = 30;
      break;
    case 8:
      width = 15;
      height = 30;
      break;
    case 9:
      width = 19;
      height = 26;
      break;
    case 10:
      width = 22;
      height = 22;
      break;
    case 11:
      width = 23;
      height = 23;
      break;

    case 12:
      width = 22;
      height = 24;
      break;
    case 13:
      width = 21;
      height = 26;
      break;
    case 14:
      width = 20;
      height = 28;
      break;
    case 15:
      width = 20;
      height = 31;
      break;
    case 16:
      width = 20;
      height = 29;
      break;
    case 17:
      width = 20;
      height = 24;
      break;

    case 18:
      width = 20;

      height = 27;
      break;
    case 19:
      width = 26;
      height = 26;
      break;
    case 20:

      width = 28;
      height = 28;
      break;
    case 21: {
      width = 44;
      height = 31;
      break;
    }
    case 22: {
      width = 33;
      height = 29;
      break;
    }

    case 23:
      width = 21;
      height = 28;
      break;
    case 24:
      width = 19;
      height = 31;

      break;
    case 25:
      width = 22;
      height = 27;
      break;

    case 26:
      width = 21;
      height = 29;
      break;
    case 27:
      width = 25;
      height = 27;
      break;
    case 28:
      width = 23;
      height = 30;
      break;
    case 29:
      width = 20;
      height = 30;
      break;
    case 30:

      width = 23;

      height = 26;
      break;
    case 31:

      width = 22;

      height = 29;
      break;
    case 32:

      width = 29;

      height = 28;
      break;
    }

  }

  // Draw sprite based on tile index and modifiers
  public void drawSprite(int x, int y, int index, boolean left, int thd) {

    // Each tile is a list of parts of five bytes each: a frames index, the x offset when facing
    // right, the y offset, the x offset when facing left, and a transform flag. index must be a
    // case from 0 to 32, otherwise data stays null.
    byte[] data = null;

    switch (index) {
    case 0:
      data = new byte[] { 38, 2, -17, 0, 0, 39, 3, -12, 3, 0, 20, 5, -6, 2, 0, 21, 0, 0, 11, 0, 22, 10, 0, 1, 0 };
      break;
    case 1:
      data = new byte[] { 0, 3, -19, 0, 0, 39, 5, -14, 3, 0, 42, 6, -4, 5, 0, 9, 0, -4, 17, 0, 6, 1, 0, 15, 0 };
      break;
    case 2:
      data = new byte[] { 38, 7, -16, 0, 0, 39, 8, -11, 3, 0, 12, 12, -8, 4, 0, 11, 0, -5, 13, 0, 30, 4, -11, 18, 0, 13,
          13, 0, 2, 0 };
      break;
    case 3:
      data = new byte[] { 32, 4, -17, 1, 0, 39, 5, -12, 3, 0, 28, 6, -6, 6, 0, 8, 12, 0, 0, 0, 14, 0, -3, 17, 0 };
      break;
    case 4:
      data = new byte[] { 9, 0, -4, 16, 0, 39, 4, -15, 3, 0, 42, 5, -5, 5, 0, 0, 2, -20, 0, 0, 5, 1, 0, 14, 0 };
      break;
    case 5:
      data = new byte[] { 11, 0, -4, 13, 0, 2, 10, -6, 9, 0, 3, 8, -3, 11, 0, 38, 7, -15, 0, 0, 39, 8, -10, 3, 0, 1, 10,
          -7, 2, 0, 30, 4, -10, 18, 0, 15, 15, 0, 0, 0 };
      break;
    case 6:
      data = new byte[] { 39, 7, -12, 2, 0, 7, 11, -10, 1, 0, 31, 7, -6, 6, 0, 15, 11, 0, 2, 0, 24, 0, -5, 16, 0, 32,
          6, -17, 0, 0 };
      break;
    case 7:
      data = new byte[] { 17, 0, -14, 0, 0, 18, 2, 0, 0, 0 };
      break;
    case 8:
      data = new byte[] { 17, 0, -14, 0, 1, 18, 0, 0, 2, 1 };
      break;
    case 9:
      data = new byte[] { 17, 2, -10, 2, 0, 19, 0, 0, 0, 0 };
      break;
    case 10:
      data = new byte[] { 21, 2, 0, 10, 0, 0, 2, -13, 0, 0, 28, 4, -2, 7, 0, 39, 4, -8, 3, 0, 22, 11, 0, 1, 0, 51, 0, 0,
          18, 0, 52, 11, 0, 8, 0 };

      break;
    case 11:
      data = new byte[] { 21, 0, 0, 10, 0, 39, 2, -8, 3, 0, 28, 2, -2, 7, 0, 38, 1, -13, 0, 0, 22, 9, 0, 1, 0 };

      break;
    case 12:
      data = new byte[] { 21, 8, -1, 9, 0, 39, 10, -9, 2, 0, 28, 10, -3, 6, 0, 32, 9, -14, 0, 0, 22, 17, -1, 0, 0, 53,
          0, 0, 17, 0, 54, 16, -1, 7, 0 };

      break;
    case 13:
      data = new byte[] { 22, 10, 0, 1, 0, 21, 0, 0, 11, 0, 0, 1, -16, 0, 0, 39, 3, -11, 3, 0, 20, 4, -5, 3, 0 };

      break;
    case 14:
      data = new byte[] { 20, 5, -6, 1, 0, 21, 0, 0, 10, 0, 22, 10, 0, 0, 0, 39, 3, -12, 2, 0, 32, 2, -17, 0, 0 };

      break;
    case 15:
      data = new byte[] { 4, 2, -5, 15, 0, 39, 2, -17, 3, 0, 29, 4, -7, 7, 0, 4, 1, -8, 16, 0, 16, 0, 0, 11, 0, 0, 0,
          -22, 0, 0 };

      break;
    case 16:
      data = new byte[] { 32, 0, -18, 2, 0, 39, 1, -13, 4, 0, 41, 1, -11, 8, 0, 33, 2, 0, 0, 0 };
      break;
    case 17:
      data = new byte[] { 38, 1, -14, 0, 0, 39, 2, -9, 3, 0, 36, 0, 0, 3, 0 };
      break;
    case 18:
      data = new byte[] {  21, 0, 0, 10, 0, 39, 2, -12, 3, 0, 34, 5, -5, 9, 0, 35, 11, -5, 4, 0, 38, 1, -17, 0, 0, 22, 10, 0, 0, 0 };
      break;
    case 19:
      data = new byte[] { 0, 6, -17, 0, 0, 39, 8, -12, 3, 0, 26, 8, 0, 2, 0, 24, 0, -7, 18, 0 };
      break;
    case 20:
      data = new byte[] { 38, 0, -18, 9, 0, 39, 1, -13, 12, 0, 37, 4, 0, 8, 0, 44, 20, -2, 0, 0 };
      break;
    case 21:
      data = new byte[] { 38, 0, -20, 25, 0, 39, 1, -15, 28, 0, 1, 2, -12, 28, 0, 43, 4, -1, 24, 0, 45, 21, 0, 11, 0,
          47, 33, -12, 0, 0 };
      break;
    case 22:
      data = new byte[] { 39, 1, -14, 17, 0, 7, 5, -12, 16, 0, 40, 4, 0, 15, 0, 38, 0, -19, 14, 0, 46, 16, -10, 7, 0, 48,
          27, -12, 0, 0 };
      break;
    case 23:
      data = new byte[] { 27, 6, 0, 8, 0, 39, 1, -12, 5, 0, 32, 0, -17, 3, 0, 25, 13, -6, 0, 0, 4, 8, -9, 10, 3,28, 0, -7, 10, 0
     };
      break;
    case 24:
      data = new byte[] { 38, 0, -20, 0, 0, 39, 1, -15, 3, 0, 10, 8, -28, 6, 0, 29, 3, -5, 7, 0, 23, 3, 0, 6, 0, 4, 0,
          -6, 16, 0 };
      break;
    case 25:
      data = new byte[] { 0, 0, -18, 2, 0, 39, 2, -13, 5, 0, 28, 2, -7, 9, 0, 33, 4, 0, 0, 0 };

      break;

    case 26:
      data = new byte[] { 3, 3, -6, 11, 2, 39, 3, -15, 3, 0, 35, 10, -8, 6, 2, 34, 6, -8, 9, 0, 9, 0, -4, 15, 0, 6, 1, 0, 13, 0, 0, 1,
          -20, 0, 0, 5, 1, -5, 13, 0, 5, 2, -7, 12, 3, 3, 5, -7, 9, 2, 34, 6, -8, 9, 0 };

      break;
    case 27:
  
      data = new byte[] { 2, 3, -5, 15, 2, 39, 6, -12, 4, 0, 34, 9, -5, 10, 0, 24, 0, -3, 17, 0, 35, 15, -5, 5, 0, 38, 5,-17, 1, 0, 13, 14, 0, 0, 0, 34, 9, -5, 10, 0 };

      break;
      case 28:
  
        data = new byte[] { 10, 6, -8, 12, 0, 39, 3, -14, 5, 0, 34, 6, -7, 11, 0, 35, 12, -7, 6, 0, 14, 0, -3, 17, 0, 32, 2, -19, 3, 0, 8, 12, 0, 0, 0, 34, 6, -7, 11, 0 };

        break;

        case 29:
  
        data = new byte[] { 6, 1, -5, 12, 0, 39, 2, -16, 3, 0, 34, 5, -9, 9, 0, 9, 0, -4, 14, 0, 0, 0, -21, 0, 0, 5, 1, 0, 12, 0, 35, 8, -9, 7, 2,  2,3, -8, 10, 0, 2, 2, -7, 11, 0, 34, 5, -9, 9, 0 };

        break;
        case 30:
  
        data = new byte[] { 3, 12, -1, 4, 0, 39, 5, -11, 3, 0, 34, 8, -4, 9, 0, 24, 0, -2, 15, 0,
          35, 14, -4, 4, 0, 25, 14, 0, 1, 0, 38, 4, -16, 0, 0, 2, 10, -3, 6, 2, 34, 8, -4, 9, 0 };

        break;
        case 31:
  
        data = new byte[] { 5, 1, -4, 14, 1, 39, 3, -13, 4, 0, 34, 6, -6, 10, 0, 35, 12, -6, 5, 0, 16, 0, -2, 13, 0, 30, 1, -9, 17, 0,
          32, 2, -18, 2, 0, 15, 11, 0, 0, 0, 34, 6, -6, 10, 0 };

        break;
        case 32:
  
        data = new byte[] { 39, 1, -13, 13, 0, 38, 0, -18, 10, 0, 40, 3, 0, 12, 0, 7, 5, -11, 12, 0, 46, 12, -9, 7, 0, 48, 23,
    -11, 0, 0 };

        break;
    }

    // Example for tile 7 facing right: frames[17] is drawn at (x, y-14) and frames[18] at (x+2,
    // y). Facing left, frames[18] moves to (x, y) and bit 0 of each flag is toggled.
    for (int i = 0; i < data.length; i += 5) {
      SpriteManager.addImageRegion(37, (x + (left ? data[i + 3] : data[i + 1])), (y + data[i + 2]), frames[data[i]][0],
          frames[data[i]][1],
          frames[data[i]][2],
          frames[data[i]][3], 36, left?(byte) (data[i + 4]^1):data[i + 4], thd);
    }
  }

  // Change player state and reset timer
  public void setState(byte state) {
    // Only queues the change. update applies nextState on its next call, so calling this twice in
    // one tick keeps the second state and records the first call's current state in prevState.
    timer = 0;
    prevState = this.state;
    nextState = state;
  }

  // Take a hit: lose health and start the hurt animation
  public void takeHit(int type) {

    // invulnerableTicks counts down once per tick in update, so after a hit further calls do
    // nothing for 15 ticks.
    if (invulnerableTicks == 0) {
      // A fatal hit queues state 7, but the setState(17) below replaces it. The player shows state
      // 17 first, and the health check in update then queues state 7.
      game.health--;
      if(game.health<=0 && state != 41)this.setState((byte) 7);
      invulnerableTicks = 15;
      game.cooldown = 2;
      this.setState((byte) 17);

    }

  }

}
