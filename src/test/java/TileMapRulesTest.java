/*
 * Loads map1-0.dat into a 128 by 160 TileMap and checks how tiles, their attribute bits and the
 * camera come out of it. Positions are given as tile centres through at(), so each query falls
 * inside one 24 px cell. The constants GROUND to TALK are the tile values that tileAt returns, in
 * the order of imageNames. A tile byte keeps its image index in the low six bits and its variant
 * in the top two.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TileMapRulesTest
{
    static final int GROUND = 0, PLATFORM = 1, VINE = 2, TALK = 3;

    TileMap map = new TileMap(128, 160, null);

    /** The centre of a tile in pixels. */
    static int at(int cell)
    {
        // Cell 6 gives 6 * 24 + 12 = 156, the middle of the pixel range 144 to 167.
        return cell * 24 + 12;
    }

    @Test
    public void theLoaderReadsSizesTilesColumnByColumnAndTheNamedTiles()
    {
        map.loadMap("map1-0.dat");
        assertEquals(50, map.mapDimensions[0]);
        assertEquals(15, map.mapDimensions[1]);
        assertEquals(24, TileMap.tileWidth);
        assertEquals(24, TileMap.tileHeight);
        assertEquals(50 * 15, map.tileData.length);
        assertArrayEquals(new String[] {"ground", "platform", "vine", "talk"}, map.imageNames);
        assertArrayEquals(new short[] {1 << 12, 1 << 10, 4 | 1 << 10 | 1 << 11, 1 | 1 << 10 | 1 << 11},
                map.tileAttributes);
        // the bottom row is ground, and the vine stands on it in column 6
        assertEquals(GROUND, map.tileAt(at(49), at(14)));
        // tileData is stored column by column, with index column * 15 + row. Column 49, row 14
        // gives 749, the last of the 750 entries.
        assertEquals(GROUND, map.tileData[49 * 15 + 14]);
        assertEquals(VINE, map.tileAt(at(6), at(13)));
        assertEquals(VINE, map.tileData[6 * 15 + 13]);
        assertEquals(TALK, map.tileAt(at(2), at(9)));
        assertEquals(PLATFORM, map.tileAt(at(0), at(10)));
        // An empty cell reads as -1, not as an image index.
        assertEquals(-1, map.tileAt(at(5), at(0)));
    }

    @Test
    public void tileQueriesFollowTheAttributeBits()
    {
        map.loadMap("map1-0.dat");
        int[][] cells = {{49, 14}, {0, 10}, {6, 13}, {2, 9}, {5, 0}};
        // Each flag array lines up with cells: ground, platform, vine, talk spot, empty.
        boolean[] safe = {false, true, true, true, true};
        boolean[] clearAbove = {false, false, true, true, true};
        boolean[] free = {false, true, true, true, true};
        boolean[] vine = {false, false, true, false, false};
        boolean[] talkSpot = {false, false, false, true, false};
        for(int i = 0; i < cells.length; i++)
        {
            int x = at(cells[i][0]), y = at(cells[i][1]);
            assertEquals(safe[i], map.isSafeTile(x, y));
            assertEquals(clearAbove[i], map.isClearAbove(x, y));
            assertEquals(free[i], map.isFree(x, y));
            assertEquals(vine[i], map.isVine(x, y));
            assertEquals(talkSpot[i], map.isTalkSpot(x, y));
        }
    }

    @Test
    public void outsideTheMapIsEmptyButDivisionTruncatesTowardZero()
    {
        map.loadMap("map1-0.dat");
        assertEquals(-1, map.tileAt(50 * 24, at(14)));
        assertEquals(-1, map.tileAt(at(0), 15 * 24));
        // -24 / 24 is -1, which is outside the map. -23 / 24 truncates to 0, so the next line
        // still hits column 0.
        assertEquals(-1, map.tileAt(-24, at(14)));
        assertEquals(GROUND, map.tileAt(-23, at(14)));
        // A point outside the map counts as safe and as clear above.
        assertTrue(map.isSafeTile(50 * 24, at(14)));
        assertTrue(map.isClearAbove(at(0), 15 * 24));
    }

    @Test
    public void aTileByteHoldsItsImageInTheLowSixBitsAndItsVariantInTheTopTwo()
    {
        // 0xC5 is 11000101 in binary: the top two bits 11 give variant 3, and the low six bits
        // 000101 give index 5.
        assertEquals(3, TileMap.tileVariant((byte) 0xC5));
        assertEquals(5, TileMap.tileIndex((byte) 0xC5));
        assertEquals(1, TileMap.tileVariant(0x41));
        assertEquals(255, TileMap.toUnsigned((byte) -1));
        assertEquals(200, TileMap.toUnsigned((byte) 200));
    }

    @Test
    public void theCameraIsHeldInsideTheMap()
    {
        map.loadMap("map1-0.dat");
        map.centerCamera(10, 242, false);
        assertEquals(0, TileMap.cameraX);
        // An x of 10 is clamped to the left edge at 0. A y of 242 places the camera top at 142.
        assertEquals(142, TileMap.cameraY);
        map.centerCamera(1190, 340, false);
        // The far corner clamps to 1200 - 128 = 1072 and 360 - 160 = 200.
        assertEquals(50 * 24 - 128, TileMap.cameraX);
        assertEquals(15 * 24 - 160, TileMap.cameraY);
        // facing left, the player is held 65 px from the right edge of the screen
        map.centerCamera(600, 242, true);
        // 600 - (128 - 65) = 537.
        assertEquals(600 - (128 - 65), TileMap.cameraX);
    }
}
