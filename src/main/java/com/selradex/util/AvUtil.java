/*
 * Maps a direction constant to the pressed-look background drawable of a direction ImageView.
 */
package com.selradex.util;

import android.widget.ImageView;

import com.drademex.R;

public class AvUtil {

    /**
     * Shared mutable static; its initial 0 matches none of the four direction constants.
     */
    public static int MOVE_STATE = 0;

    public static final int MOVE_STATE_UP = 1;
    public static final int MOVE_STATE_DOWN = 2;
    public static final int MOVE_STATE_LEFT = 3;
    public static final int MOVE_STATE_RIGHT = 4;

    public static void changeButton(ImageView gameView, int state) {

        // Values other than 1 to 4, such as 0, leave the background unchanged.
        switch (state) {
            case MOVE_STATE_UP:
                gameView.setBackgroundResource(R.drawable.video_up_down);
                break;
            case MOVE_STATE_DOWN:
                gameView.setBackgroundResource(R.drawable.video_down__down);
                break;
            case MOVE_STATE_LEFT:
                gameView.setBackgroundResource(R.drawable.video_left_down);
                break;
            case MOVE_STATE_RIGHT:
                gameView.setBackgroundResource(R.drawable.video_right_down);
                break;
        }
    }
}
