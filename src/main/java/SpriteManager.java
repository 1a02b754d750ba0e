/*
 * Loads and caches the game's images and queues drawing commands that drawEntry renders later.
 * Named images load lazily by id and gain transformed copies on request, while map tiles load in
 * numbered groups with all four orientations built at once. Each add method culls its item against
 * a 128 by 160 view at the TileMap camera, writes the item into slot head of parallel arrays, and
 * calls advanceSlot, which records the slot in order and moves head around a 200-slot ring.
 * intersects and collides provide box overlap tests.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteManager
{
    public static Random random = new Random();
    /**
     * drawSprite treats any id at or above this value as a map tile id rather than an index into
     * imageNames.
     */
    public static final int GROUP_SIZE = 300;
    public static LevelScene game;

    /**
     * A name's position here is its image id for getCachedImage and addImage, and it is loaded
     * from /images/<name>.png, so reordering or inserting names changes every later id.
     */
    public static final String[] imageNames =
    {
        "abg1",
        "balloon",
        "bg1-1",
        "bg1",
        "bg2",
        "bg3",
        "blaze",
        "blood",
        "bluedoor",
        "bluegem",
        "bluekey",
        "boss",
        "cp",
        "cyclone",
        "desk",
        "dialogbox",
        "door",
        "dooreffect",
        "enemydeadeffect",
        "gameOver",
        "gas",
        "goldstar",
        "greengem",
        "interface",
        "leaf",
        "lift",
        "loading",
        "logo",
        "menu",
        "mice",
        "monternet",
        "number",
        "openBg1",
        "openBg2",
        "reddoor",
        "redkey",
        "rock",
        "role",
        "roledead",
        "sp",
        "spire",
        "spring",
        "suckenemy",
        "thorn",
        "tiger",
        "vanishdesk",
        "jihuo"
    };

    /**
     * drawEntry draws only types 0 to 5: 0 rounded rectangle, 1 rectangle, 2 arc, 3 line, 4 text
     * and 5 image region; entries with any other type draw nothing.
     */
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_8 = 8;
    public static final byte TYPE_9 = 9;
    public static final byte TYPE_10 = 10;
    public static final byte TYPE_11 = 11;
    public static final byte TYPE_12 = 12;
    public static final byte TYPE_13 = 13;
    public static final byte TYPE_14 = 14;
    public static final byte TYPE_15 = 15;
    public static final byte TYPE_16 = 16;
    public static final byte TYPE_17 = 17;
    public static final byte TYPE_18 = 18;
    public static final byte TYPE_19 = 19;
    public static final byte TYPE_20 = 20;
    public static final byte TYPE_21 = 21;
    public static final byte TYPE_22 = 22;
    public static final byte TYPE_23 = 23;
    public static final byte TYPE_24 = 24;
    public static final byte TYPE_25 = 25;
    public static final byte TYPE_26 = 26;
    public static final byte TYPE_28 = 28;
    public static final byte TYPE_29 = 29;
    public static final byte TYPE_30 = 30;
    public static final byte TYPE_31 = 31;
    public static final byte TYPE_32 = 32;
    public static final byte TYPE_33 = 33;

    public static final byte TYPE_34 = 34;
    public static final byte TYPE_35 = 35;
    public static final byte TYPE_36 = 36;
    public static final byte TYPE_37 = 37;
    public static final byte TYPE_38 = 38;
    public static final byte TYPE_39 = 39;
    public static final byte TYPE_40 = 40;
    public static final byte TYPE_41 = 41;
    public static final byte TYPE_42 = 42;
    public static final byte TYPE_43 = 43;
    public static final byte TYPE_44 = 44;
    public static final byte TYPE_45 = 45;
    public static final byte TYPE_46 = 46;

    /**
     * Under the Graphics constants 20 is TOP | LEFT and 36 is BOTTOM | LEFT; these are the only
     * anchors isVisible accepts.
     */
    public static final int ANCHOR_20 = 20;
    public static final int ANCHOR_36 = 36;

    /**
     * Per image id, index 0 holds the loaded image and 1 to 3 its mirrored, vertically flipped and
     * rotated copies, each filled on first request.
     */
    private static Image[][] imageCache = new Image[imageNames.length][4];
    private static Image[] singleImageCache = new Image[imageNames.length];
    /**
     * Up to 11 tile groups, each indexed by tile and then by the same four orientations as
     * imageCache.
     */
    private static Image[][][] mapImages = new Image[11][][];
    public static final byte STYLE_0 = 0;
    public static final byte STYLE_1 = 1;
    public static final byte STYLE_2 = 2;
    public static final byte STYLE_3 = 3;
    public static final byte SHAPE_0 = 0;
    public static final byte SHAPE_1 = 1;
    public static final byte SHAPE_2 = 2;
    public static final byte SHAPE_3 = 3;
    public static final byte SHAPE_4 = 4;
    public static final byte SHAPE_5 = 5;
    public static final int SLOT_COUNT = 200;

    /**
     * Slot the next add call writes; advanceSlot wraps it to 0 after slot 199, so older slots are
     * overwritten.
     */
    static int head = 0;

    /**
     * order[k] holds the slot written by the k-th queued entry, as counted by count.
     */
    public static int[] order = new int[SLOT_COUNT];
    public static short count = 0;
    /**
     * Parallel per-slot fields: srcX to srcH pick an image's source region, x and y the target
     * point, w and h a shape's size or a line's end point, arcW and arcH corner sizes or arc
     * angles, depth the caller's layer.
     */
    static short[] srcX = new short[SLOT_COUNT],srcY = new short[SLOT_COUNT],
    srcW = new short[SLOT_COUNT],srcH = new short[SLOT_COUNT],
    x = new short[SLOT_COUNT],y = new short[SLOT_COUNT],
    w = new short[SLOT_COUNT],h = new short[SLOT_COUNT],
    arcW = new short[SLOT_COUNT],arcH = new short[SLOT_COUNT],
    depth = new short[SLOT_COUNT],imageId = new short[SLOT_COUNT];

    static int[] anchor = new int[SLOT_COUNT];

    static byte[] flipMode = new byte[SLOT_COUNT];
    static boolean[] filled = new boolean[SLOT_COUNT];
    static int[] color = new int[SLOT_COUNT];
    static String[] text = new String[SLOT_COUNT];
    static byte[] type = new byte[SLOT_COUNT];

    public static final byte MODE_15 = 15;
    public static final byte MODE_14 = 14;
    public static final byte MODE_13 = 13;
    public static final byte MODE_12 = 12;
    public static final byte MODE_11 = 11;
    public static final byte MODE_10 = 10;
    public static final byte MODE_9 = 9;
    public static final byte MODE_8 = 8;
    public static final byte MODE_7 = 7;
    public static final byte MODE_6 = 6;
    public static final byte MODE_5 = 5;
    public static final byte MODE_4 = 4;
    public static final byte MODE_3 = 3;
    public static final byte MODE_2 = 2;
    public static final byte MODE_1 = 1;
    public static final byte MODE_0 = 0;

    public SpriteManager(LevelScene gs)
    {
        game = gs;
    }

    /**
     * Loads an image on first use and keeps it in slot 0; if loading fails the slot stays null, so
     * the next call tries again and the caller receives null.
     */
    public static Image getCachedImage(int id)
    {
        Image cached = imageCache[id][0];

        if(cached == null)
        {
            imageCache[id][0] = loadImage(imageNames[id]);
            cached = imageCache[id][0];
        }

        return cached;
    }

    public static Image mirrorImage(Image src)
    {
        return Image.createImage(src,0,0,src.getWidth(),src.getHeight(),Sprite.TRANS_MIRROR);
    }

    /**
     * TRANS_MIRROR_ROT180 reverses the rows, giving a top-to-bottom flip rather than a left-right
     * one.
     */
    public static Image flipVertical(Image src)
    {
        return Image.createImage(src,0,0,src.getWidth(),src.getHeight(),Sprite.TRANS_MIRROR_ROT180);
    }

    public static Image rotate180Image(Image src)
    {
        return Image.createImage(src,0,0,src.getWidth(),src.getHeight(),Sprite.TRANS_ROT180);
    }

    /**
     * dir must be 0 to 3. Direction 0 returns the base image directly since slot 0 already holds
     * it; other directions are built once from the base and then served from the cache.
     */
    public static Image getTransformedImage(int srcId,int dir)
    {
        Image base = getCachedImage(srcId);

        if(imageCache[srcId][dir] == null)
        {
            switch(dir)
            {
                case 0 :return base;
                case 1 :
                    imageCache[srcId][dir] = mirrorImage(base);
                    break;
                case 2 :
                    imageCache[srcId][dir] = flipVertical(base);
                    break;
                case 3 :
                    imageCache[srcId][dir] = rotate180Image(base);
                    break;
            }
        }

        return imageCache[srcId][dir];
    }

    // ids from GROUP_SIZE upward address map tiles: group = id / GROUP_SIZE, tile = id % GROUP_SIZE
    public static Image getMapImage(int srcId,int dir)
    {
        // Example: srcId 605 gives group 2, tile 5. The group must have been loaded by
        // loadMapImages and not released, or the lookup throws NullPointerException.
        int b = srcId / GROUP_SIZE;
        int idx = srcId % GROUP_SIZE;

        return mapImages[b][idx][dir];
    }

    public static void loadMapImages(String[] files,int id)
    {
        mapImages[id] = null;
        mapImages[id] = new Image[files.length][4];

        for(int i = 0; i < files.length; i++)
        {
            try
            {
                mapImages[id][i][0] = Image.createImage("/images/map/"+files[i]+".png");
                mapImages[id][i][1] = mirrorImage(mapImages[id][i][0]);
                mapImages[id][i][2] = flipVertical(mapImages[id][i][0]);
                mapImages[id][i][3] = rotate180Image(mapImages[id][i][0]);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static Image createBlankImage(int w,int h)
    {
        return Image.createImage(w,h);
    }

    public static Image loadImage(String file)
    {
        try
        {
            return Image.createImage("/images/"+file+".png");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Drops the base image and all transformed copies for one id; getCachedImage reloads it on
     * next use.
     */
    public static void resetImageGroup(int index)
    {
        imageCache[index] = null;
        imageCache[index] = new Image[4];
    }

    /**
     * Empties both caches and suggests a garbage collection, so every named image is reloaded
     * lazily when next requested. Map tile groups are not touched.
     */
    public static void releaseImages()
    {
        imageCache = null;
        singleImageCache = null;

        imageCache = new Image[imageNames.length][4];
        singleImageCache = new Image[imageNames.length];
        System.gc();
    }

    /**
     * Text is queued without a visibility check. drawEntry renders it as text only when type2 is
     * 4, passing x, y and anch to drawString.
     */
    public static void addText(byte type2,String value, int x2,int y2, int anch, int col, int layer)
    {
        text[head] = value;
        type[head] = type2;
        x[head] = (short)x2;
        y[head] = (short)y2;
        anchor[head] = anch;
        color[head] = col;
        depth[head] = (short)layer;

        advanceSlot();
    }

    /**
     * Culled entries are dropped before any field is written, so head and count do not move.
     */
    public static void addShapeFlagged(byte t, int x2,int y2, int w2,int h2,
                             boolean filled2, int anch, int col,int layer)
    {
        if(!isVisible(x2,y2,w2,h2,anch))
            return;

        type[head] = t;
        x[head] = (short)x2;
        y[head] = (short)y2;
        w[head] = (short)w2;
        h[head] = (short)h2;
        filled[head] = filled2;
        anchor[head] = anch;
        color[head] = col;
        depth[head] = (short)layer;

        advanceSlot();
    }

    /**
     * Also stores arcWidth and arcHeight, which drawEntry uses as corner sizes for type 0 and as
     * start and sweep angles for type 2.
     */
    public static void addFilledShape(byte t,int x2, int y2, int w2,int h2, int arcWidth,
                         int arcHeight, boolean filled2, int anch, int col,int layer)
    {
        if(!isVisible(x2,y2,w2,h2,anch))
            return;

        type[head] = t;
        x[head] = (short)x2;
        y[head] = (short)y2;
        w[head] = (short)w2;
        h[head] = (short)h2;
        arcW[head] = (short)arcWidth;
        arcH[head] = (short)arcHeight;
        filled[head] = filled2;
        anchor[head] = anch;
        color[head] = col;
        depth[head] = (short)layer;

        advanceSlot();
    }

    /**
     * For type 3, drawEntry reads w and h as the line's end point, while isVisible still treats
     * them as a width and height.
     */
    public static void addShape(byte t,int x2, int y2, int w2,int h2, int anch,
                   int col,int layer)
    {
        if(!isVisible(x2,y2,w2,h2,anch))
            return;

        type[head] = t;
        x[head] = (short)x2;
        y[head] = (short)y2;
        w[head] = (short)w2;
        h[head] = (short)h2;
        anchor[head] = anch;
        color[head] = col;
        depth[head] = (short)layer;

        advanceSlot();
    }

    /**
     * Culls using the full size of the cached image and queues the whole image as its source
     * region, with type forced to 5.
     */
    public static void addImage(int id,int x2, int y2, int anch, byte flip,int layer)
    {
        if(!isVisible(x2,y2,getCachedImage(id).getWidth(),getCachedImage(id).getHeight(),anch))
            return;

        imageId[head] = (short)id;
        x[head] = (short)x2;
        y[head] = (short)y2;
        srcX[head] = 0;
        srcY[head] = 0;
        srcW[head] = (short)getCachedImage(id).getWidth();
        srcH[head] = (short)getCachedImage(id).getHeight();
        anchor[head] = anch;
        flipMode[head] = flip;
        depth[head] = (short)layer;
        type[head] = TYPE_5;

        advanceSlot();
    }

    /**
     * Queues only the rw by rh region starting at rx, ry of image id, and culls by that region's
     * size.
     */
    public static void addImageRegion(int id,int x2,int y2,int rx,int ry,int rw,int rh,int anch,byte flip,int layer)
    {
        if(!isVisible(x2,y2,rw,rh,anch))
            return;

        imageId[head] = (short)id;
        x[head] = (short)x2;
        y[head] = (short)y2;
        srcX[head] = (short)rx;
        srcY[head] = (short)ry;
        srcW[head] = (short)rw;
        srcH[head] = (short)rh;
        anchor[head] = anch;
        flipMode[head] = flip;
        depth[head] = (short)layer;
        type[head] = TYPE_5;

        advanceSlot();
    }

    public static void addImageBytes(int id,int x2,int y2,byte[] region,int anch,
                                     byte flip,int layer)
    {
        // region holds srcX, srcY, width and height in that order. As bytes, each value can be at
        // most 127.
        if(!isVisible(x2,y2,region[2],region[3],anch))
            return;

        imageId[head] = (short)id;
        x[head] = (short)x2;
        y[head] = (short)y2;
        srcX[head] = region[0];
        srcY[head] = region[1];
        srcW[head] = region[2];
        srcH[head] = region[3];
        anchor[head] = anch;
        flipMode[head] = flip;
        depth[head] = (short)layer;
        type[head] = TYPE_5;

        advanceSlot();
    }

    /**
     * Same layout as addImageBytes with shorts, so sizes beyond 127 fit.
     */
    public static void addImageShorts(int id,int x2,int y2,short[] region,
                                      int anch,byte flip,int layer)
    {
        if(!isVisible(x2,y2,region[2],region[3],anch))
            return;

        imageId[head] = (short)id;
        x[head] = (short)x2;
        y[head] = (short)y2;
        srcX[head] = region[0];
        srcY[head] = region[1];
        srcW[head] = region[2];
        srcH[head] = region[3];
        anchor[head] = anch;
        flipMode[head] = flip;
        depth[head] = (short)layer;
        type[head] = TYPE_5;

        advanceSlot();
    }

    public static void addImageInts(int id,int x2,int y2,int[] region,int anch,
                                    byte flip,int layer)
    {
        if(!isVisible(x2,y2,region[2],region[3],anch))
            return;

        imageId[head] = (short)id;
        x[head] = (short)x2;
        y[head] = (short)y2;
        srcX[head] = (short)region[0];
        srcY[head] = (short)region[1];
        srcW[head] = (short)region[2];
        srcH[head] = (short)region[3];
        anchor[head] = anch;
        flipMode[head] = flip;
        depth[head] = (short)layer;
        type[head] = TYPE_5;

        advanceSlot();
    }

    /**
     * Draws one image region: dx, dy, dw and dh pick the source rectangle, and a clip reveals only
     * that part of the whole image drawn at an offset.
     */
    public static void drawSprite(Graphics g,int id, int x2,int y2, int dx,int dy, int dw,int dh, int anchor2,int type2)
    {
        Image img = null;

        // type2 is the orientation index 0 to 3 and selects the matching transformed copy.
        if(id >= GROUP_SIZE)
            img = getMapImage(id,type2);
        else
            img = getTransformedImage(id,type2);

        // transformed images are mirrored, so the source region is mirrored too
        switch(type2)
        {
            // Example: a 64-wide image with dx 0 and dw 16, mirrored, gives dx 48, the same pixels
            // in the flipped copy.
            case 1:
                dx = img.getWidth() - (dx+dw);
                break;
            case 2:
                dy = img.getHeight() - (dy+dh);
            break;
            case 3:
                dx = img.getWidth() - (dx+dw);
                dy = img.getHeight() - (dy+dh);
            break;
        }

        // Each case maps a Graphics anchor to a top-left corner: 3 is HCENTER | VCENTER, 17 TOP |
        // HCENTER, 24 TOP | RIGHT, 33 BOTTOM | HCENTER. Any other anchor draws nothing but still
        // resets the clip. dw >>> 1 halves a width, so 16 gives 8.
        switch(anchor2)
        {
            case 3 :
                // Example: x2 50 and dw 16 clip x from 42 to 57, and the image is shifted left by
                // dx so the region lands in that clip.
                g.setClip(x2-(dw >>> 1),y2-(dh >>> 1),dw,dh);
                g.drawImage(img,x2-(dx) - (dw >>> 1),y2-(dy) - (dh >>> 1),Graphics.TOP | Graphics.LEFT);
                break;
            case 17 :
                g.setClip(x2-(dw >>> 1),y2,dw,dh);
                g.drawImage(img,x2-(dx) - (dw >>> 1),y2-(dy),Graphics.TOP | Graphics.LEFT);
                break;
            case ANCHOR_20 :
                g.setClip(x2,y2,dw,dh);
                g.drawImage(img,x2-(dx),y2-(dy),Graphics.TOP | Graphics.LEFT);
                break;
            case 24 :
                g.setClip(x2-dw,y2,dw,dh);
                g.drawImage(img,x2-(dx) - dw,y2-(dy),Graphics.TOP | Graphics.LEFT);
                break;
            case 33 :
                g.setClip(x2-(dw >>> 1),y2-dh,dw,dh);
                g.drawImage(img,x2-(dx) - (dw >>> 1),y2-(dy) - dh,Graphics.TOP | Graphics.LEFT);
                break;
            case ANCHOR_36 :
                g.setClip(x2,y2-dh,dw,dh);
                g.drawImage(img,x2-(dx),y2-(dy) - dh,Graphics.TOP | Graphics.LEFT);
                break;
        }

        // Restores the clip to the 128 by 160 view at the camera position, so later drawing is not
        // limited to this region's rectangle.
        g.setClip(TileMap.cameraX,TileMap.cameraY,128,160);
    }

    /**
     * Only anchors 20 and 36 can return true; any other anchor returns false, which makes every
     * add method except addText drop that entry. For 20, y is the top edge; for 36 it is the
     * bottom edge.
     */
    public final static boolean isVisible(int x2,int y2,int w2,int h2,int anch)
    {
        switch(anch)
        {
            case ANCHOR_20:
                // Example with the camera at 0, 0: x2 -10 and w2 16 give -10 > -16, so an item
                // partly off the left edge is kept.
                if(x2-TileMap.cameraX > -w2 && x2-TileMap.cameraX < 128 &&
                        (y2-TileMap.cameraY) > -h2 && y2-TileMap.cameraY < 160)
                {
                    return true;
                }
                break;
            case ANCHOR_36:
                // The item shows while its bottom is below the view top and its top, y2 - h2, is
                // above the view bottom: with the camera at 0, h2 20 and y2 170 pass since 170 <
                // 180.
                if(x2-TileMap.cameraX > -w2 && x2-TileMap.cameraX < 128 &&
                        (y2-TileMap.cameraY) > 0 && y2-TileMap.cameraY < (160+h2))
                {
                    return true;
                }
            break;
        }

        return false;
    }

    /**
     * Takes y as each box's bottom edge and lifts it by the height to get the top. The <= tests
     * count touching edges as overlap: x1 0, w1 10 and x2 10 overlap on x.
     */
    public static boolean intersects(int x1,int y1,int w1,int h1,int x2,int y2,int w2,int h2)
    {
        y1 -= h1;
        y2 -= h2;

        if(x1 <= x2+w2 && x2 <= x1+w1 && y1 <= y2+h2 && y2 <= y1+h1)
            return true;

        return false;
    }

    public static boolean collides(Actor a, Actor b)
    {
        if(SpriteManager.intersects(a.posX,a.posY,a.width,a.height,b.posX,
                               b.posY,b.width,b.height))
            return true;
        else
            return false;
    }

    public static void drawText(Graphics g,String text, int x2,int y2,
                                  int anchor2, int color2)
    {
        g.setColor(color2);
        g.drawString(text,x2,y2,anchor2);
    }

    /**
     * Appends the current slot to order at index count, then advances head around the 200-slot
     * ring.
     */
    static private void advanceSlot()
    {
        order[count++] = head;

        if(++head == SLOT_COUNT)
            head = 0;
    }

    /**
     * Renders slot i with the Graphics call chosen by type[i]; for types 0 to 2, any anchor other
     * than TOP | LEFT makes y the bottom edge, so h is subtracted to reach the top.
     */
    public static void drawEntry(Graphics g, int i)
    {
        int yAdjust = 0;

        switch(type[i])
        {
            case 0 :
                yAdjust = y[i];

                if(anchor[i] != (Graphics.TOP | Graphics.LEFT))
                    yAdjust = y[i] - h[i];

                g.setColor(color[i]);

                if(filled[i])
                    g.fillRoundRect(x[i],yAdjust,w[i],h[i],
                                    arcW[i],arcH[i]);
                else
                    g.drawRoundRect(x[i],yAdjust,w[i],h[i],arcW[i],
                                    arcH[i]);

            break;
            case 1 :
                yAdjust = y[i];

                if(anchor[i] != (Graphics.TOP | Graphics.LEFT))
                    yAdjust = y[i] - h[i];

                g.setColor(color[i]);

                if(filled[i])
                    g.fillRect(x[i],yAdjust,w[i],h[i]);
                else
                    g.drawRect(x[i],yAdjust,w[i],h[i]);
            break;
            case 2 :
                yAdjust = y[i];

                if(anchor[i] != ANCHOR_20)
                    yAdjust = y[i] - h[i];

                g.setColor(color[i]);

                if(filled[i])
                    g.fillArc(x[i],yAdjust,w[i],h[i],arcW[i],
                              arcH[i]);
                else
                    g.drawArc(x[i],yAdjust,w[i],h[i],arcW[i],
                              arcH[i]);
            break;
            case 3 :
                g.setColor(color[i]);
                g.drawLine(x[i],y[i],w[i],h[i]);
            break;
            case 4 :
                drawText(g,text[i],x[i],y[i],anchor[i],color[i]);
            break;
            case 5 :
                drawSprite(g,imageId[i],x[i],y[i],srcX[i],srcY[i],srcW[i],
                                               srcH[i],anchor[i],flipMode[i]);
            break;
        }
    }

    /**
     * Shift binds tighter than &, so this reads bit b of a: a 5 and b 2 give 5 >> 2 = 1, so true.
     */
    public static boolean testBit(short a,byte b)
    {
        return (a >> b & 1) == 1 ? true : false;
    }

    /**
     * keep lists the ids to keep, and every other id is reset. Duplicate or out-of-range entries
     * have no effect.
     */
    public static void releaseImagesExcept(int[] keep)
    {
        for(int i = 0; i < imageCache.length; i++)
        {
            boolean match = true;

            for(int j = 0; j < keep.length; j++)
            {
                if(keep[j] == i)
                {
                    match = false;
                    break;
                }
            }

            if(match)
                resetImageGroup(i);
        }
    }

    /**
     * Nulls every map group whose index is not in keep; a released group must be reloaded with
     * loadMapImages before getMapImage reads it again.
     */
    public static void releaseMapsExcept(int[] keep)
    {
        for(int i = 0; i < mapImages.length; i++)
        {
            boolean match = true;

            for(int j = 0; j < keep.length; j++)
            {
                if(keep[j] == i)
                {
                    match = false;
                    break;
                }
            }

            if(match)
                mapImages[i] = null;
        }
    }
}
