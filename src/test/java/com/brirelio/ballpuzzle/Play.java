/*
 * Runs an interactive loop in which each line of standard input becomes a tap or a New game press.
 * After each line it prints the score and, while the end dialog shows, its score, then saves the
 * surface bitmap as a PNG.
 */
package com.brirelio.ballpuzzle;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * The start: runs the game in Robolectric, the host. Reads taps from standard input, one a
 * line: "x y" in pixels taps the board there, "new" presses the end dialog's New game button.
 * After each line it prints the score and writes the board to target/board.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHostSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // Starting from an empty line makes the first pass only print and save the opening board:
        // "" splits into one word, which matches neither branch.
        String line = "";
        do {
            String[] words = line.trim().split("\\s+");
            Dialog dialog = ShadowDialog.getLatestDialog();
            // "new" does nothing while no end dialog is showing.
            if (words[0].equals("new") && dialog != null && dialog.isShowing()) {
                dialog.findViewById(R.id.dialog_new_game_button).performClick();
            } else if (words.length == 2) {
                ShadowHostSurfaceView.tap(activity.boardView,
                        Float.parseFloat(words[0]), Float.parseFloat(words[1]));
            }
            System.out.println(((TextView) activity.findViewById(R.id.textView)).getText());
            // Fetched again, because the tap may have just shown the end dialog.
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("End: " + ((TextView) dialog.findViewById(R.id.dialog_score)).getText());
            }
            ShadowHostSurfaceView surface = Shadow.extract(activity.boardView);
            // The file is overwritten after every line; opening it throws if the target folder
            // does not exist.
            try (FileOutputStream png = new FileOutputStream("target/board.png")) {
                surface.bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        } while ((line = input.readLine()) != null);
    }
}
