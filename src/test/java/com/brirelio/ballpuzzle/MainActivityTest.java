/*
 * Drives MainActivity through Robolectric with ShadowHostSurfaceView in place of the screen. Taps
 * go in as touch events at pixel positions worked out from the activity's ballWidth. Results are
 * read back from the board array, the score TextView, the shown dialogs, the log and the pixels of
 * the shadow's bitmap. Helpers find a lone ball or a group by a flood fill over a copy of the
 * board, so searching never changes the game.
 */
package com.brirelio.ballpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;

import com.brirelio.impilib.Die;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /** The paint of each Board.Color by ordinal; an empty cell shows the black background. */
    private static final int[] PAINT = {Color.BLACK, Color.WHITE, Color.YELLOW, Color.BLUE, Color.RED, Color.GREEN};
    /**
     * setup runs the activity up to resumed and visible, so the surface is attached and the first
     * board drawn before each test.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void startDrawsARandomBoardWithItsTopRowEmpty() {
        assertFreshGame("new game start");
    }

    /** A random board with its top row empty is drawn, the score is 0 and the event is logged. */
    private void assertFreshGame(String event) {
        Board.Color[][] cells = activity.board.getBoard();
        assertEquals(10, cells.length);
        assertEquals(15, cells[0].length);
        for (Board.Color[] column : cells) {
            assertEquals(Board.Color.NONE, column[0]);
            // Rows 1 to 14 of every column are full.
            assertFalse(Arrays.asList(column).subList(1, 15).contains(Board.Color.NONE));
        }
        assertDrawn();
        assertEquals("Score: 0", scoreText());
        assertTrue(logged(event));
    }

    @Test
    public void tapOnAGroupClearsItScoresAndDropsNewBalls() {
        int[] group = find(false);
        int n = group[2];
        int ballsBefore = balls();
        tapCell(group[0], group[1]);
        assertEquals("Score: " + n * (n + 1), scoreText());
        // The tap removes n balls and then adds some; the count after, less the count before less
        // n, is the number added.
        int added = balls() - (ballsBefore - n);
        assertTrue(added == 1 || added == 2);
        for (Board.Color[] column : activity.board.getBoard()) {
            for (int y = 1; y < column.length; y += 1) {
                // Balls have fallen: no ball sits directly above an empty cell.
                assertFalse("an empty cell under a ball", column[y - 1] != Board.Color.NONE && column[y] == Board.Color.NONE);
            }
        }
        assertDrawn();
    }

    @Test
    public void tapOnALoneBallAnEmptyCellOrOffTheBoardChangesNothing() {
        Board.Color[][] cells = activity.board.getBoard();
        Board.Color[][] before = copy(cells);
        int[] lone = find(true);
        tapCell(lone[0], lone[1]);
        // Row 0 starts empty, so this tap hits an empty cell.
        tapCell(0, 0);
        // y = 15*ballWidth+5 is just below the last row, off the board.
        ShadowHostSurfaceView.tap(activity.boardView, 5, 15 * activity.ballWidth + 5);
        assertTrue(Arrays.deepEquals(before, activity.board.getBoard()));
        assertEquals("Score: 0", scoreText());
    }

    @Test
    public void endDialogShowsTheScoreAndOnlyNewGameClosesIt() {
        Board.Color[][] cells = activity.board.getBoard();
        for (Board.Color[] column : cells) {
            Arrays.fill(column, Board.Color.NONE);
        }
        cells[0][14] = cells[1][14] = Board.Color.RED;
        // From a single RED pair, the loop taps each group it finds until none is left; the test
        // expects the game to end with exactly one dialog shown.
        for (int[] group = find(false); group != null; group = find(false)) {
            tapCell(group[0], group[1]);
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Score: " + activity.board.getScore(),
                ((TextView) dialog.findViewById(R.id.dialog_score)).getText().toString());
        // Back must leave the end dialog showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        Board ended = activity.board;
        dialog.findViewById(R.id.dialog_new_game_button).performClick();
        assertFalse(dialog.isShowing());
        // New game makes a new Board object rather than resetting the old one.
        assertNotSame(ended, activity.board);
        assertFreshGame("new game again");
    }

    @Test
    public void impiLogsEachTouchAndDiesOnAColourThatCannotBePainted() {
        int[] group = find(false);
        // The group's column keeps row 0 empty; setting it to null puts there a colour the
        // activity cannot paint, so the tap must throw Die.
        activity.board.getBoard()[group[0]][0] = null;
        assertThrows(Die.class, () -> tapCell(group[0], group[1]));
        // The touch must also have logged "jestem" at debug level, through Impi.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.type == Log.DEBUG && log.msg.equals("jestem")));
    }

    private void assertDrawn() {
        Bitmap surface = ((ShadowHostSurfaceView) Shadow.extract(activity.boardView)).bitmap;
        Board.Color[][] cells = activity.board.getBoard();
        int width = activity.ballWidth;
        for (int x = 0; x < cells.length; x += 1) {
            for (int y = 0; y < cells[x].length; y += 1) {
                // Samples the centre pixel of each cell, at x*width+width/2 and y*width+width/2.
                assertEquals(PAINT[cells[x][y].ordinal()], surface.getPixel(x * width + width / 2, y * width + width / 2));
            }
        }
    }

    private void tapCell(int x, int y) {
        // The 0.5 aims at the centre of the cell.
        ShadowHostSurfaceView.tap(activity.boardView, (x + 0.5f) * activity.ballWidth, (y + 0.5f) * activity.ballWidth);
    }

    /** The first ball that stands alone, or that is in a group; with the size of its group. */
    private int[] find(boolean lone) {
        Board.Color[][] cells = activity.board.getBoard();
        for (int x = 0; x < cells.length; x += 1) {
            for (int y = 0; y < cells[x].length; y += 1) {
                // Each start cell gets a fresh copy, because groupSize marks visited cells by
                // nulling them.
                int size = groupSize(copy(cells), x, y, cells[x][y]);
                // Size 0 means an empty cell; lone asks for size 1, and otherwise a group means 2
                // or more.
                if (size > 0 && (size == 1) == lone) {
                    return new int[] {x, y, size};
                }
            }
        }
        // Null when no such ball exists; the end-dialog test stops its loop on it.
        return null;
    }

    private static int groupSize(Board.Color[][] cells, int x, int y, Board.Color color) {
        if (x < 0 || y < 0 || x >= cells.length || y >= cells[x].length
                || color == Board.Color.NONE || cells[x][y] != color) {
            return 0;
        }
        // Marking the cell visited keeps the four-way recursion from counting it twice or looping
        // forever.
        cells[x][y] = null;
        return 1 + groupSize(cells, x - 1, y, color) + groupSize(cells, x + 1, y, color)
                + groupSize(cells, x, y - 1, color) + groupSize(cells, x, y + 1, color);
    }

    private static Board.Color[][] copy(Board.Color[][] cells) {
        // Clones each column, so the copy's cells can change without touching the board.
        return Arrays.stream(cells).map(Board.Color[]::clone).toArray(Board.Color[][]::new);
    }

    private int balls() {
        return (int) Arrays.stream(activity.board.getBoard()).flatMap(Arrays::stream)
                .filter(color -> color != Board.Color.NONE).count();
    }

    private String scoreText() {
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }
}
