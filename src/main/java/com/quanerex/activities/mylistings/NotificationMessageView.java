/*
 * Full-width banner that shows one message at a time, styled by its type. show fills in the
 * background, icon, text and close button from the type's resource IDs and makes the banner
 * visible. close only hides it. The close button hides the banner and then calls the button
 * listener, which is a shared no-op until setOnButtonClickListener replaces it. Only SUCCESS
 * messages hide themselves, by a timer that each show replaces.
 */
package com.quanerex.activities.mylistings;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanerex.R;

import java.io.Serializable;

public class NotificationMessageView extends LinearLayout {

    /**
     * Stateless no-op shared by all instances, used whenever no button listener is set.
     */
    private static OnClickListener dummyOnButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    private OnClickListener onButtonClickListener;
    private NotificationMessage notificationMessage;
    /**
     * Timer from the last SUCCESS show; each show cancels and clears it before perhaps starting a
     * new one.
     */
    private CountDownTimer autoHideTimer;

    public NotificationMessageView(Context context) {
        this(context, null);
    }

    public NotificationMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Inflating with this as root attaches the layout's views to the banner, so findViewById
        // on it finds the icon, text and button.
        inflater.inflate(R.layout.notification_message, this);

        // A click listener makes the banner clickable, so taps on it are consumed here.
        this.setOnClickListener(dummyOnButtonClickListener);
        // Gives the button listener the no-op value before any show.
        reset();

        this.setVisibility(GONE);
    }

    public void show(NotificationMessage notificationMessage) {
        setVisibility(VISIBLE);

        this.notificationMessage = notificationMessage;
        // Type fields are resource IDs, so each color is resolved through the resources here.
        setBackgroundColor(getContext().getResources().getColor(notificationMessage.getNotificationMessageType().getBackgroundColor()));

        //setup icon
        ImageView icon = (ImageView) findViewById(R.id.notification_message_icon);
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(notificationMessage.getNotificationMessageType().getIconResource());
        icon.setColorFilter(getContext().getResources().getColor(notificationMessage.getNotificationMessageType().getIconColor()));
        icon.invalidate();

        //setup text
        TextView message = (TextView) findViewById(R.id.notification_message_message);
        message.setTextColor(getContext().getResources().getColor(notificationMessage.getNotificationMessageType().getTextColor()));
        message.setText(notificationMessage.getMessage());

        // setup close button
        ImageView button = (ImageView) findViewById(R.id.notification_message_close_button);
        button.setImageResource(notificationMessage.getNotificationMessageType().getButtonResource());
        // A new listener is set on every show; it reads onButtonClickListener at click time, so a
        // listener set after show still applies.
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
                onButtonClickListener.onClick(v);
            }
        });

        // auto-hide after 6 seconds
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
            autoHideTimer = null;
        }
        // WARNING and both ERROR types get no timer and stay until closed or replaced; since the
        // old timer was cancelled above, a stale SUCCESS timer cannot hide them.
        if (notificationMessage.getNotificationMessageType() == NotificationMessageType.SUCCESS) {
            autoHideTimer = (new CountDownTimer(6000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                // Runs once after 6000 ms, and the 1000 ms ticks do nothing. Each show cancels
                // the previous timer, so a finishing timer only hides the SUCCESS message that
                // started it.
                public void onFinish() {
                    NotificationMessageView.this.close();
                }
            }).start();
        }

    }

    /**
     * Still returns the last shown message after close; null before the first show.
     */
    public NotificationMessage getNotificationMessage() {
        return notificationMessage;
    }

    public void close() {
        setVisibility(GONE);
    }

    public void reset() {
        onButtonClickListener = dummyOnButtonClickListener;
    }

    public void setOnButtonClickListener(OnClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /*
     *  Message View Types
     */

    public enum NotificationMessageType {
        /**
         * Arguments in order: background color, icon drawable, icon tint, text color, close button
         * drawable; only ERROR_RETRY shows a reload image in place of the close image.
         */
        SUCCESS(R.color.light_green, R.drawable.ic_ok_small, R.color.icons_green, R.color.green, R.drawable.balloon_overlay_close),
        WARNING(R.color.light_yellow, R.drawable.ic_warning_small, R.color.icons_yellow_dark, R.color.dark_yellow, R.drawable.balloon_overlay_close),
        ERROR_CLOSE(R.color.light_red, R.drawable.ic_fail_small, R.color.icons_red, R.color.dark_red, R.drawable.balloon_overlay_close),
        ERROR_RETRY(R.color.light_red, R.drawable.ic_fail_small, R.color.icons_red, R.color.dark_red, R.drawable.ic_reload);

        private int backgroundColor;
        private int iconResource;
        private int iconColor;
        private int textColor;

        private int buttonResource;

        NotificationMessageType(int backgroundColor, int iconResource, int iconColor, int textColor, int buttonResource) {
            this.backgroundColor = backgroundColor;
            this.iconResource = iconResource;
            this.iconColor = iconColor;
            this.textColor = textColor;

            this.buttonResource = buttonResource;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getIconResource() {
            return iconResource;
        }

        public int getIconColor() {
            return iconColor;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getButtonResource() {
            return buttonResource;
        }
    }

    /**
     * Serializable so a message can be put in a Bundle or intent extra.
     */
    public static class NotificationMessage implements Serializable {

        private String message;
        private NotificationMessageType notificationMessageType;

        public NotificationMessage(String message, NotificationMessageType notificationMessageType) {
            this.message = message;
            this.notificationMessageType = notificationMessageType;
        }

        public String getMessage() {
            return message;
        }

        public NotificationMessageType getNotificationMessageType() {
            return notificationMessageType;
        }
    }
}
