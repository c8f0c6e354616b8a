/*
 * Image button that cycles the flash mode from AUTOMATIC to ON to OFF and back on each click,
 * shows the matching icon, then reports the new mode to an optional listener. The constructor sets
 * AUTOMATIC, so mState is never null when a click arrives.
 */
package com.lanrolin.components.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.autoplaza.R;

public class FlashButton extends ImageButton {

    public enum FlashEnum {
        AUTOMATIC,
        ON,
        OFF
    }

    private FlashEnum mState;

    private FlashListener mFlashListener;

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ordinal wraps with modulo: OFF is index 2, so (2 + 1) % 3 = 0 returns to
                // AUTOMATIC.
                int nextStateIndex = (mState.ordinal() + 1) % FlashEnum.values().length;
                setState(FlashEnum.values()[nextStateIndex]);

                // The listener runs after the state and icon change, so it receives the new mode.
                performFlashClick();
            }
        });

        setState(FlashEnum.AUTOMATIC);
    }

    private void performFlashClick() {
        if (mFlashListener != null) {
            mFlashListener.onClick(mState);
        }
    }

    private void createDrawableState() {
        switch (mState) {
            case AUTOMATIC:
                setImageResource(R.drawable.ic_flash_auto_holo_light);
                break;
            case ON:
                setImageResource(R.drawable.ic_flash_on_holo_light);
                break;
            case OFF:
                setImageResource(R.drawable.ic_flash_off_holo_light);
                break;
        }
    }

    public FlashEnum getState() {
        return mState;
    }

    /**
     * A null state is ignored, so the current mode and icon stay unchanged; this method does not
     * notify the listener.
     */
    public void setState(FlashEnum state) {
        if (state != null) {
            mState = state;
            createDrawableState();
        }
    }

    public FlashListener getFlashListener() {
        return mFlashListener;
    }

    public void setFlashListener(FlashListener flashListener) {
        mFlashListener = flashListener;
    }

    public interface FlashListener {
        void onClick(FlashEnum flashEnum);
    }
}
