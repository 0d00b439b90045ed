/*
 * Hosts the game screen. Touches on a SurfaceView are mapped to grid cells and passed to
 * Board.tryClickBall. A successful click plays the fall animation, then the animation of the newly
 * added balls, updates the score, and shows a non-cancelable end dialog once no moves remain.
 * Drawing happens by locking the surface canvas directly on the calling thread. Firebase Analytics
 * logs an event for each new game.
 */
package com.brirelio.ballpuzzle;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brirelio.impilib.Impi;

public class MainActivity extends AppCompatActivity {
    SurfaceView boardView;
    SurfaceHolder surfaceHolder;
    Board board;
    /**
     * Pixel side of one cell; drawBoardView sets it and ballPressed divides touch coordinates by
     * it.
     */
    int ballWidth;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Prevents checkEnd from opening a second end dialog; startNewGame clears it.
     */
    boolean dialogShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        registerNewGame("new game start");

        boardView = findViewById(R.id.board_view);
        board = new Board();
        // Acts on press-down; ACTION_UP only calls performClick for accessibility. Returning true
        // consumes the whole gesture.
        boardView.setOnTouchListener((v, event) -> {
            Impi.log("jestem");
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ballPressed(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    break;
                default:
                    break;
            }
            return true;
        });
        initBoardGraphics();
        // Checks at once in case a freshly generated board has no removable group.
        checkEnd();
    }

    /**
     * Sends a SELECT_CONTENT event whose item name distinguishes the first game from replays.
     */
    private void registerNewGame(String gameType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, gameType);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "game event");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void ballPressed(float pressedX, float pressedY) {
        // Both axes divide by the same ballWidth because cells are square and drawn from the
        // top-left corner.
        float ballX = pressedX / ballWidth;
        float ballY = pressedY / ballWidth;
        int xCoordinate = (int) Math.floor(ballX);
        int yCoordinate = (int) Math.floor(ballY);
        Impi.log("przed tryclick " + xCoordinate + " " + yCoordinate);
        Board.Animation animation = board.tryClickBall(xCoordinate, yCoordinate);
        if (animation != null) {
            Impi.log("udalo sie " + xCoordinate + " " + yCoordinate);
            // The fall animation takes 150 ms per cell, and the new-ball drop takes 30 ms per
            // cell; both block until they finish.
            redraw(animation, 150);
            redraw(board.addNewBalls(), 30);
            checkEnd();
        }

        Impi.log("koordynaty " + xCoordinate + " " + yCoordinate);
    }

    private void checkEnd() {
        if (board.isEnd() && !dialogShown) {
            displayEndDialog();
        }
    }

    /**
     * The score label is refreshed on every redraw, including static ones.
     */
    private void redraw(Board.Animation animation, int millisecondsForCell) {
        redrawSurface(surfaceHolder, animation, millisecondsForCell);
        boardView.invalidate();
        ((TextView)findViewById(R.id.textView)).setText("Score: " + board.getScore());
    }

    private void initBoardGraphics() {
        surfaceHolder = boardView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Both callbacks pass a null animation, which draws the board at rest.
                redraw(null, 1);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                redraw(null, 1);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

     private void redrawSurface(SurfaceHolder surfaceHolder,
                                Board.Animation animation,
                                int millisecondsForCell) {
        if (animation != null) {
            long startTime = System.currentTimeMillis();
            // The slowest ball sets the duration. For example, a maximum drop of 3 cells at 150 ms
            // gives 450 ms.
            int totalTime = getMaxDelta(animation) * millisecondsForCell;
            int timeFromStart;
            do {
                timeFromStart = (int)(System.currentTimeMillis() - startTime);
                // Clamping makes the last frame exact and ends the loop; when totalTime is 0, a
                // single frame is drawn.
                if (timeFromStart > totalTime) {
                    timeFromStart = totalTime;
                }
                Canvas canvas = surfaceHolder.lockCanvas(null);
                // Progress is measured in cells fallen. For example, 300 ms at 150 ms per cell
                // gives 2.0.
                drawBoardView(canvas, animation, (float)timeFromStart / millisecondsForCell);
                surfaceHolder.unlockCanvasAndPost(canvas);
            } while (timeFromStart != totalTime);
        } else {
            Canvas canvas = surfaceHolder.lockCanvas(null);
            drawBoardView(canvas, getEmptyAnimation(), 0);
            surfaceHolder.unlockCanvasAndPost(canvas);

        }
    }

     /**
      * All-zero distances, so drawBoardView draws every ball at its final cell.
      */
     public Board.Animation getEmptyAnimation() {
         Board.Animation animation = new Board.Animation(new int [board.getWidth()][board.getHeight()]);
         for (int i = 0; i < board.getWidth(); i += 1) {
             for (int j = 0; j < board.getHeight(); j += 1) {
                 animation.fallDistances[i][j] = 0;
             }
         }
         return animation;
     }


    private int getMaxDelta(Board.Animation animation) {
        int maxDelta = 0;
        for (int i = 0; i < board.getWidth(); i += 1) {
            for (int j = 0; j < board.getHeight(); j += 1) {
                maxDelta = Math.max(animation.fallDistances[i][j], maxDelta);
            }
        }
        return maxDelta;
    }

    private static Paint getPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * Only called for occupied cells; NONE or null falls through to Impi.die.
     */
    private int getColor(Board.Color color) {
        if (color == null) {
            Impi.die();
        }
        switch (color) {
            case WHITE:
                return Color.WHITE;
            case YELLOW:
                return Color.YELLOW;
            case BLUE:
                return Color.BLUE;
            case RED:
                return Color.RED;
            case GREEN:
                return Color.GREEN;
        }
        Impi.die();
        return Color.WHITE;
    }

    private void drawBoardView(Canvas canvas, Board.Animation animation, float progressOfFall) {
        canvas.drawColor(Color.WHITE);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), getPaint(Color.BLACK));
        int boardViewWidth = canvas.getWidth();
        int boardViewHeight = canvas.getHeight();
        int boardWidth = board.getWidth();
        int boardHeight = board.getHeight();
        // The smaller fit keeps the whole grid inside the view with square cells.
        ballWidth = Math.min(boardViewWidth / boardWidth, boardViewHeight / boardHeight);
        Board.Color[][] boardTable = board.getBoard();
        for (int x = 0; x < boardWidth; x += 1) {
            for (int y = boardHeight - 1; y >= 0; y -= 1) {
                int delta = animation.fallDistances[x][y];

                if (boardTable[x][y] != Board.Color.NONE) {
                    Paint paint = getPaint(getColor(boardTable[x][y]));
                    paint.setStyle(Paint.Style.FILL);
                    // Lifts each ball by its remaining distance. For example, with delta 3 and
                    // progress 2.0, the ball is drawn one cell above its cell, and once progress
                    // reaches delta the offset becomes 0.
                    float offset = ballWidth * (delta - Math.min(progressOfFall, delta));
                    canvas.drawCircle(
                            x * ballWidth + ballWidth / 2,
                                y * ballWidth + ballWidth / 2 - offset,
                            ballWidth / 2,
                            paint);
                }
            }
        }
    }

    private void displayEndDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        View view = View.inflate(getApplicationContext(), R.layout.game_end_dialog, null);
        alertDialogBuilder.setView(view);
        final Dialog alertDialog = alertDialogBuilder.create();
        // Non-cancelable, so the new-game button is the only way to close it.
        alertDialog.setCancelable(false);
        view.findViewById(R.id.dialog_new_game_button).setOnClickListener(theView -> {
                    startNewGame();
                    registerNewGame("new game again");
                    alertDialog.dismiss();
        });
        ((TextView) view.findViewById(R.id.dialog_score)).setText("Score: " + board.getScore());
        alertDialog.show();
        dialogShown = true;
    }

    /**
     * Replaces the whole Board, resetting the score, and draws it at rest.
     */
    private void startNewGame() {
        dialogShown = false;
        board = new Board();
        redraw(null, 1);
    }
}
