/*
 * Handles a share request. It first records a ShareSession for the chooser's receiver, then builds
 * the chooser Intent in a coroutine on the IO dispatcher. The outcome is posted to the main
 * looper, where showChooser either starts the chooser or passes a failure to ShareCallback.
 * SharePlusPendingIntent.session is static, so each share call replaces the session of any earlier
 * one. providerAuthority and pendingIntentFlags are lazy and are computed on first use.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import channel.ResultSink;

import core.Outcome;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.io.File;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Ref;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/**
 * The share call: builds the chooser off the main thread (ShareSuspendLambda kind 0) and starts
 * it; a failure answers the call's result through ShareCallback.
 */
public final class Share {
    public final Context context;
    public final Activity activity;
    public final Lazy<String> providerAuthority;
    public final Lazy<Integer> pendingIntentFlags = LazyKt.lazy(new ValueSupplier(0));

    public Share(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // The authority is built from the package name; for example, package app.x gives
        // "app.x.share.provider".
        this.providerAuthority = LazyKt.lazy(() -> context.getPackageName() + ".share.provider");
    }

    // The folder in the cache dir that shared files are copied into.
    public final File shareFolder() {
        // Constructing the File only names the folder and does not create it on disk.
        return new File(this.context.getCacheDir(), "share");
    }

    // The part of a mime type before "/", or the whole type without one.
    public static String topLevelType(String mime) {
        int slash = mime.indexOf('/');
        // For example, "image/png" gives "image", while "text" has no slash and comes back whole.
        return slash == -1 ? mime : mime.substring(0, slash);
    }

    /**
     * arguments holds text, uri, subject, title, paths and mimeTypes. The result answers once: with
     * the chosen target through SharePlusPendingIntent, or with "Share failed".
     */
    public final void share(Map arguments, ResultSink result) {
        ShareSession session = new ShareSession(result);
        // The session is published before the coroutine starts, so the receiver can find it once a
        // target is picked.
        SharePlusPendingIntent.session = session;
        Ref.ObjectRef holder = new Ref.ObjectRef();
        holder.element = session;
        // The callback is built up front, but showChooser invokes it only when the coroutine ended
        // in a failure.
        ShareCallback callback = new ShareCallback(0, holder, result);
        Handler main = new Handler(Looper.getMainLooper());
        // The continuation's context supplies Dispatchers.getIO(), so the lambda body runs off the
        // main thread; GlobalScope ties the work to no caller's lifetime.
        ContinuationKt.startCoroutine(new ShareSuspendLambda(this, arguments, null, 0), GlobalScope.INSTANCE, new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return Dispatchers.getIO();
            }

            @Override
            public void resumeWith(Object value) {
                // resumeWith arrives on a background thread, so the outcome is posted to the main
                // looper before any activity is started.
                main.post(() -> showChooser(new Outcome(value), callback));
            }
        });
    }

    // Starts the chooser on the main thread, or hands a failure to the callback.
    public final void showChooser(Outcome outcome, ShareCallback callback) {
        if (Outcome.exceptionOf(outcome.value) != null) {
            callback.invoke(outcome);
            return;
        }
        Intent chooser = (Intent) outcome.value;
        // A null chooser ends the call here without starting anything and without answering the
        // result from this method.
        if (chooser == null) {
            return;
        }
        if (this.activity != null) {
            this.activity.startActivity(chooser);
        } else {
            // Started from a context that is not an activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(chooser);
        }
    }
}
