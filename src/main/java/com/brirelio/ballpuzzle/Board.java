/*
 * Models a 10-by-15 grid of colored balls for a puzzle where connected same-color groups are
 * removed. The grid is indexed board[x][y], and y grows downward toward the bottom row HEIGHT-1. A
 * click removes a connected group of two or more, adds points, and compacts each column with
 * fixGravitation. addNewBalls then drops one or two random balls into columns that have room. Both
 * steps return an Animation whose fallDistances, indexed by each ball's final cell, say how many
 * cells that ball dropped; isEnd reports when no removable group remains.
 */
package com.brirelio.ballpuzzle;

import com.brirelio.impilib.Impi;

import java.util.ArrayList;
import java.util.Random;

public class Board
{
    /**
     * NONE marks an empty cell and is never produced by getRandomColor.
     */
    enum Color {NONE, WHITE, YELLOW, BLUE, RED, GREEN};

    public static class Location {
        public Location(int atX, int atY) {
            x = atX;
            y = atY;
        }

        public int x;
        public int y;
    }

    public static class Animation {
        public Animation(int[][] fallDistances) {
            this.fallDistances = fallDistances;
        }

        /**
         * Holds one count per cell, in cells, for the ball now sitting there; 0 means the ball did
         * not move.
         */
        public int[][] fallDistances;
    }

    private final int WIDTH = 10;
    private final int HEIGHT = 15;
    /**
     * fixGravitation replaces this array, so a reference taken earlier from getBoard goes stale
     * after a click.
     */
    private Color board[][];
    private int score = 0;
    private Random randomGenerator = new Random(System.currentTimeMillis() * 3);


    /**
     * Fills every row except the bottom one, then compacts, so the whole field ends up one row
     * lower and the top row stays empty; the returned animation is discarded.
     */
    public Board() {
        score = 0;
        board = new Color[WIDTH][HEIGHT];
        for (int x = 0; x < WIDTH; x += 1) {
            for (int y = 0; y < HEIGHT; y += 1) {
                board[x][y] = Color.NONE;
            }
        }
        for (int x = 0; x < WIDTH; x += 1) {
            for (int y = 0; y < HEIGHT - 1; y += 1) {
                board[x][y] = getRandomColor();
            }
        }
        fixGravitation();
    }

    private  Color getRandomColor() {
        Color []colors = Color.values();
        // Skips index 0 (NONE): nextInt(5)+1 yields 1..5.
        return colors[randomGenerator.nextInt(colors.length - 1) + 1];
    }

    /**
     * Returns null for out-of-range or empty cells and for lone balls, and in those cases the
     * board is left unchanged.
     */
    public Animation tryClickBall(int x, int y) {
        if (!checkLocation(x, y)) {
            return null;
        }
        if (board[x][y] != Color.NONE) {
            ArrayList<Location> group = findGroup(x, y, board[x][y]);
            if (group.size() > 1) {
                for (Location location : group) {
                    board[location.x][location.y] = Color.NONE;
                }
                // A group of n balls scores n*(n+1); for example, 3 balls give 12 points.
                score += computePoints(group.size());
                return fixGravitation();
            }
        }
        return null;
    }

    /**
     * Depth-first flood fill with an explicit stack; cells are marked visited when pushed, so each
     * cell enters the group once. The start cell must be in range.
     */
    private ArrayList<Location> findGroup(int x, int y, Color ballColor) {
        ArrayList<Location> stack = new ArrayList<>();
        ArrayList<Location> group = new ArrayList<>();
        stack.add(new Location(x, y));
        boolean visited[][] = new boolean[WIDTH][HEIGHT];
        for (int i = 0; i < WIDTH; i += 1) {
            for (int j = 0; j < HEIGHT; j += 1) {
                visited[i][j] = false;
            }
        }
        visited[x][y] = true;
        while (!stack.isEmpty()) {
            Location location = stack.get(stack.size() - 1);
            group.add(location);
            stack.remove(stack.size() - 1);
            for (int i = -1; i <= 1; i += 1) {
                for (int j = -1; j <= 1; j += 1) {
                    // Keeps only the four orthogonal neighbours; the (0,0) offset is rejected by
                    // the visited check.
                    if (i == 0 || j == 0) {
                        int newX = location.x + i;
                        int newY = location.y + j;
                        if (checkLocation(newX, newY)
                                && board[newX][newY] == ballColor
                                && !visited[newX][newY]) {
                            Impi.log("x y" + newX + " " + newY);
                            stack.add(new Location(newX, newY));
                            visited[newX][newY] = true;
                        }
                    }
                }
            }
        }
        return group;
    }

    /**
     * Scans each column bottom-up, counting empty cells seen so far; each ball moves down by that
     * count. For example, a ball at j=12 with j=13 and j=14 empty lands at 14 with fall distance
     * 2.
     */
    private Animation fixGravitation() {
        Color [][] newBoard = new Color [WIDTH][HEIGHT];
        Animation animation = new Animation(new int[WIDTH][HEIGHT]);
        for (int i = 0; i < WIDTH; i += 1) {
            int nrOfNones = 0;
            for (int j = HEIGHT - 1; j >= 0; j -= 1) {
                if (board[i][j] == Color.NONE) {
                    nrOfNones += 1;
                } else {
                    newBoard[i][j + nrOfNones] = board[i][j];
                    animation.fallDistances[i][j + nrOfNones] = nrOfNones;
                }
            }
            // The count of empty cells equals the number of rows freed at the top.
            for (int j = 0; j < nrOfNones; j += 1) {
                newBoard[i][j] = Color.NONE;
            }
        }
        board = newBoard;
        return animation;
    }

    public Color[][] getBoard() {
        return board;
    }

    public int getScore() {
        return score;
    }

    /**
     * Runs a flood fill from every occupied cell, so the cost can approach the square of the cell
     * count; an empty board counts as ended.
     */
    public boolean isEnd() {
         for (int i = 0; i < WIDTH; i += 1) {
             for (int j = 0; j < HEIGHT; j += 1) {
                 if (board[i][j] != Color.NONE) {
                     if (findGroup(i, j, board[i][j]).size() > 1) {
                         return false;
                     }
                 }
             }
         }
         return true;
    }

    public Animation addNewBalls() {
        Animation animation = new Animation(new int [WIDTH][HEIGHT]);
        for (int i = 0; i < WIDTH; i += 1)
            for (int j = 0; j < HEIGHT; j += 1)
                animation.fallDistances[i][j] = 0;

        // Adds 1 or 2 balls, and fewer if the columns fill up first.
        int nrOfBallsToAdd = randomGenerator.nextInt(2) + 1;
        ArrayList<Integer> columnsToAddBalls = new ArrayList<>();
        for (int i = 0; i < WIDTH; i += 1)
            if (board[i][0] == Color.NONE)
                columnsToAddBalls.add(i);

        int nrOfAddedBalls = 0;
        int addedHeight[] = new int [WIDTH];
        for (int i = 0; i < WIDTH; i += 1)
            addedHeight[i] = 0;

        while (nrOfAddedBalls < nrOfBallsToAdd && columnsToAddBalls.size() != 0) {
            int index = randomGenerator.nextInt(columnsToAddBalls.size());
            int nextColumn = columnsToAddBalls.get(index);

            // Finds the lowest empty cell; after compaction the empties in a column sit above all
            // its balls.
            int y = HEIGHT - 1;
            while (y >= 0 && board[nextColumn][y] != Color.NONE)
                y -= 1;

            // The distance counts from just above the top row, and addedHeight starts a second
            // ball in the same column one cell higher. For example, if y=4, then a second ball at
            // y=3 also gets 3+1+1=5.
            animation.fallDistances[nextColumn][y] = y + 1 + addedHeight[nextColumn];
            addedHeight[nextColumn] += 1;
            board[nextColumn][y] = getRandomColor();
            // the top cell is now taken, so the column is full
            if (y == 0)
                columnsToAddBalls.remove(index);

            nrOfAddedBalls += 1;
        }
        return animation;
    }

    private boolean checkLocation(int x, int y) {
        return x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT;
    }

    /**
     * At most 150 balls fit on the board, giving 150*151=22650, well within the int range.
     */
    private int computePoints(int nrOfBalls) {
        return nrOfBalls * (nrOfBalls + 1);
    }

    public int getHeight() {
        return HEIGHT;
    }

    public int getWidth() {
        return WIDTH;
    }

    public void switchBalls(int ballInGroup, int ballAddedIndex, int nrOfBallsInGroup) {

    }

}
