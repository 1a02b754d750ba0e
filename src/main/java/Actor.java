/**
 * Abstract base for game objects that keep their position, size, motion and combat values in
 * public fields, which other code reads and writes directly. Each subclass has to supply its own
 * update and render steps. The TYPE_ byte constants are fixed codes declared here but not read
 * anywhere in this class. Position and size are ints, while velocity, gravity, health, hitTimer
 * and damage are shorts, so int results stored in them need a cast and wrap past 32767. No field
 * is initialised here, so each one starts at zero, false or null until a subclass or caller sets
 * it.
 */
public abstract class Actor {
    
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_9 = 9;
    public static final byte TYPE_10 = 10;
    public static final byte TYPE_11 = 11;
    public static final byte TYPE_12 = 12;
    public static final byte TYPE_13 = 13;
    public static final byte TYPE_14 = 14;
    public static final byte TYPE_15 = 15;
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
    public static final byte TYPE_27 = 27;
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

    public byte state;
    public int posX;
    public int posY;
    public int width;
    public int height;
    
    public short velocityX;
    public short velocityY;
    
    public short gravity;
    
    public short health;
    public short hitTimer;
    public short damage;
    
    public boolean onGround;
    
    public byte direction;
    
    public int timer;
    
    public byte[] animationFrames;
    
    public short startX;
    public short targetX;
    public byte frame;
    
    public abstract void update();
    
    public abstract void render();
    
}
