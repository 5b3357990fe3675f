// Stand-in for the Android support library's NotificationCompat: its Builder hands every setting
// on to the platform's android.app.Notification.Builder. Only the members the app calls.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {

        private final Notification.Builder mPlatform;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            mPlatform = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            mPlatform.setSmallIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mPlatform.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mPlatform.setContentText(text);
            return this;
        }

        public Builder setWhen(long when) {
            mPlatform.setWhen(when);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setLights(int argb, int onMs, int offMs) {
            mPlatform.setLights(argb, onMs, offMs);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setDefaults(int defaults) {
            mPlatform.setDefaults(defaults);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mPlatform.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mPlatform.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return mPlatform.build();
        }
    }
}
