// Stand-in for the video player SDK's player view, written for this app; not the vendor's code.
// It keeps the model and a state; it plays nothing.
package com.tx.sdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SuperPlayerView extends FrameLayout {

    public enum State {
        IDLE,
        PLAYING,
        PAUSED,
        RELEASED
    }

    /** 正在播放的模型 */
    public SuperPlayerModel model;
    public State state = State.IDLE;

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 播放 */
    public void play(SuperPlayerModel model) {
        if (state == State.RELEASED) {
            return;
        }
        this.model = model;
        state = State.PLAYING;
    }

    /** 暂停 */
    public void pause() {
        if (state == State.PLAYING) {
            state = State.PAUSED;
        }
    }

    /** 继续 */
    public void resume() {
        if (state == State.PAUSED) {
            state = State.PLAYING;
        }
    }

    /** 重置：停止播放 */
    public void reset() {
        if (state != State.RELEASED) {
            state = State.IDLE;
        }
    }

    /** 释放 */
    public void release() {
        state = State.RELEASED;
    }
}
