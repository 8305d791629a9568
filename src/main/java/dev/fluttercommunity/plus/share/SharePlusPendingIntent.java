/*
 * A broadcast receiver that completes the pending share: it reads the chosen component from the
 * intent and answers the static session's result sink with the flattened component name.
 */
package dev.fluttercommunity.plus.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.share.ShareSession;

/**
 * Called by the chooser with the target the user picked; answers the open share once with it.
 */
public final class SharePlusPendingIntent extends BroadcastReceiver {
    // The share whose chooser is showing, or null.
    public static volatile ShareSession session;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The volatile field is read once, so a concurrent share that replaces it cannot change
        // which session gets answered.
        ShareSession open = session;
        ComponentName chosen = (ComponentName) intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        // compareAndSet lets only the first broadcast answer; when either the session or the
        // component is missing, the call stays open.
        if (open != null && chosen != null && open.closed.compareAndSet(false, true)) {
            open.target.success(chosen.flattenToString());
            // Clearing target drops the reference to the sink once it has answered.
            open.target = null;
        }
    }
}
