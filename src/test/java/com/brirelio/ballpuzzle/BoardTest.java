/*
 * Checks Board's rules by writing cells straight into the array that getBoard returns, indexed
 * [x][y] with y growing downward and row 14 at the bottom. Each test clears or fills that array,
 * calls one Board method, and then checks the cells, the score and the fall distances in the
 * returned Animation.
 */
package com.brirelio.ballpuzzle;

import static com.brirelio.ballpuzzle.Board.Color.BLUE;
import static com.brirelio.ballpuzzle.Board.Color.GREEN;
import static com.brirelio.ballpuzzle.Board.Color.NONE;
import static com.brirelio.ballpuzzle.Board.Color.RED;
import static com.brirelio.ballpuzzle.Board.Color.YELLOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Board logs through Impi, so Robolectric gives it Android's log. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    private final Board board = new Board();
    /**
     * Fetched once: the tests assume that getBoard hands out the array Board itself works on, so
     * writes here change the game and later reads see its moves.
     */
    private final Board.Color[][] cells = board.getBoard();

    private void clear() {
        for (Board.Color[] column : cells) {
            Arrays.fill(column, NONE);
        }
    }

    @Test
    public void groupJoinsOnlyOrthogonalNeighboursOfOneColourAndTheBallsAboveFall() {
        clear();
        // (2,14), (3,14) and (3,13) join as one RED group; (4,12) touches (3,13) only diagonally,
        // so it stays out.
        cells[2][14] = cells[3][14] = cells[3][13] = RED;
        cells[4][12] = RED;
        cells[1][14] = BLUE;
        cells[3][12] = GREEN;
        cells[3][11] = YELLOW;
        Board.Animation animation = board.tryClickBall(2, 14);
        // A group of n balls scores n*(n+1): here 3 balls give 3*4 = 12.
        assertEquals(3 * 4, board.getScore());
        Board.Color[][] after = board.getBoard();
        assertEquals(NONE, after[2][14]);
        // Column 3 loses rows 13 and 14, so GREEN from row 12 and YELLOW from row 11 each fall 2
        // rows.
        assertEquals(GREEN, after[3][14]);
        assertEquals(YELLOW, after[3][13]);
        assertEquals(NONE, after[3][12]);
        // Column 4 was not in the group, yet its RED falls from row 12 to the empty bottom row, 2
        // rows.
        assertEquals(RED, after[4][14]);
        assertEquals(BLUE, after[1][14]);
        assertEquals(2, animation.fallDistances[3][14]);
        assertEquals(2, animation.fallDistances[3][13]);
        assertEquals(2, animation.fallDistances[4][14]);
        assertEquals(0, animation.fallDistances[1][14]);
        // That RED now has no RED neighbour, and a tap on a lone ball gives null.
        assertNull(board.tryClickBall(4, 14));
    }

    @Test
    public void newBallsDropOntoTheLowestEmptyCellOfColumnsWithRoom() {
        for (Board.Color[] column : cells) {
            column[0] = BLUE;
        }
        // Only column 4, with two free cells, and column 7, with one, have room.
        cells[4][0] = cells[4][1] = cells[7][0] = NONE;
        Board.Animation animation = board.addNewBalls();
        int added = 0;
        for (int[] cell : new int[][] {{4, 1, 2}, {4, 0, 2}, {7, 0, 1}}) {
            if (cells[cell[0]][cell[1]] != NONE) {
                added += 1;
                assertEquals(cell[2], animation.fallDistances[cell[0]][cell[1]]);
            }
        }
        // One or two balls are added at random.
        assertTrue(added == 1 || added == 2);
        // Column 4 fills from the bottom, so its top cell is taken only when the cell below it is.
        assertTrue(cells[4][0] == NONE || cells[4][1] != NONE);
        // No cell other than the added ones gets a positive fall distance.
        assertEquals(added, Arrays.stream(animation.fallDistances).flatMapToInt(Arrays::stream).filter(d -> d > 0).count());
    }

    @Test
    public void endComesWhenNoTwoNeighboursShareAColour() {
        clear();
        // An empty board counts as ended.
        assertTrue(board.isEnd());
        for (int x = 0; x < 10; x += 1) {
            for (int y = 0; y < 15; y += 1) {
                // A checkerboard leaves no two orthogonal neighbours of one colour.
                cells[x][y] = (x + y) % 2 == 0 ? RED : BLUE;
            }
        }
        assertTrue(board.isEnd());
        // x+y is odd at (5,6), so it was BLUE; RED now matches its RED neighbours.
        cells[5][6] = RED;
        assertFalse(board.isEnd());
    }
}
