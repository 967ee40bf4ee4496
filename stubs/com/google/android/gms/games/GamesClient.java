// Stand-in for Google Play Games' games client (not served here): popups are text views added to the view set for them.
package com.google.android.gms.games;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;

public class GamesClient {
    private static View popupView;

    GamesClient() {
    }

    public Task<Void> setViewForPopups(View view) {
        popupView = view;
        return Task.forResult(null);
    }

    /** Shown only when a view set for popups can hold it. */
    static void showPopup(String text) {
        if (popupView instanceof ViewGroup) {
            TextView popup = new TextView(popupView.getContext());
            popup.setText(text);
            ((ViewGroup) popupView).addView(popup);
        }
    }
}
