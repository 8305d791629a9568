/*
 * Runs one of nine small jobs, selected by kind. The jobs are: building an Android share chooser
 * for text or files, starting a network quality test, forwarding network-quality and STUN progress
 * or results to event sinks, checking a version, checking cached keys, and applying a function to
 * a CacheState. invoke calls create to copy the receiver's kind, target and captured into a new
 * instance, then runs invokeSuspend on that copy. The receiver works as a template, and each copy
 * carries its own input. The share job copies each requested file into the share folder and maps
 * it to a content URI under the longest matching provider root. It then wraps a SEND or
 * SEND_MULTIPLE intent in a chooser and grants URI access to every activity that can handle it.
 * Any Throwable raised by a job, checked ones included, leaves invokeSuspend unchanged through
 * rethrow.
 */
package app.share;

import kotlin.Unit;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.io.FileAlreadyExistsException;
import kotlin.io.FileSystemException;
import kotlin.io.NoSuchFileException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import events.EventEmitter;

import android.util.Log;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.NetworkQualityProgress;
import io.nekohasekai.libbox.NetworkQualityResult;
import io.nekohasekai.libbox.NetworkQualityTest;
import io.nekohasekai.libbox.STUNTestProgress;
import io.nekohasekai.libbox.STUNTestResult;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

import r.VersionedState;

import networktest.NetworkQualityHandler;
import networktest.NetworkTester;

import app.cache.CacheKey;
import app.cache.CacheState;

/**
 * One suspendable body class whose work is chosen by kind: 0 builds a share chooser, 2 to 6 drive
 * the network tests, and 1, 7 and 8 act on the value handed to invoke. Both constructors set the fields
 * before the superclass constructor runs.
 */
public final class ShareSuspendLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Chooses the job in all three switches. invoke and invokeSuspend send every value outside 0
     * to 7 to their default branch, and create's default branch always builds a kind-8 copy.
     */
    public final int kind;
    /**
     * The per-kind input, fixed at construction: a Map of share arguments (0), a VersionedState
     * (1), a handler, progress or result object (2 to 6), a Set of key names (7), or a Function1
     * (8).
     */
    public final Object captured;
    /**
     * Not final because create writes the invoke argument into it for kinds 1, 7 and 8. For the
     * other kinds, the first constructor sets it from the template's own target.
     */
    public Object target;

    /**
     * Used by kinds 0 and 2 to 6, whose copies take both target and captured from the template.
     * The value handed to create plays no part.
     */
    public ShareSuspendLambda(Object target, Object captured, Continuation completion, int kind) {
        this.kind = kind;
        this.target = target;
        this.captured = captured;
        super(2, completion);
    }

    /**
     * Every call builds a fresh instance through create and runs it at once, so no state carries over
     * between invocations; Unit.INSTANCE is passed as the starting result.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Only kinds 1, 7 and 8 use the value cast here, since create stores it as the copy's
        // target. For the other kinds the cast is only a type check. A wrong argument type fails
        // with ClassCastException before any work starts.
        switch (this.kind) {
            case 0:
                CoroutineScope scope = (CoroutineScope) obj;
                return ((ShareSuspendLambda) create(scope, (Continuation) obj2))
                        .invokeSuspend(Unit.INSTANCE);
            case 1:
                VersionedState state = (VersionedState) obj;
                return ((ShareSuspendLambda) create(state, (Continuation) obj2))
                        .invokeSuspend(Unit.INSTANCE);
            case 2:
                CoroutineScope scope2 = (CoroutineScope) obj;
                return ((ShareSuspendLambda) create(scope2, (Continuation) obj2))
                        .invokeSuspend(Unit.INSTANCE);
            case 3:
                CoroutineScope scope3 = (CoroutineScope) obj;
                return ((ShareSuspendLambda) create(scope3, (Continuation) obj2))
                        .invokeSuspend(Unit.INSTANCE);
            case 4:
                CoroutineScope scope4 = (CoroutineScope) obj;
                return ((ShareSuspendLambda) create(scope4, (Continuation) obj2))
                        .invokeSuspend(Unit.INSTANCE);
            case 5:
                CoroutineScope scope5 = (CoroutineScope) obj;
                return ((ShareSuspendLambda) create(scope5, (Continuation) obj2))
                        .invokeSuspend(Unit.INSTANCE);
            case 6:
                CoroutineScope scope6 = (CoroutineScope) obj;
                return ((ShareSuspendLambda) create(scope6, (Continuation) obj2))
                        .invokeSuspend(Unit.INSTANCE);
            case 7:
                CacheState preferences = (CacheState) obj;
                return ((ShareSuspendLambda) create(preferences, (Continuation) obj2))
                        .invokeSuspend(Unit.INSTANCE);
            default:
                CacheState preferences2 = (CacheState) obj;
                return ((ShareSuspendLambda) create(preferences2, (Continuation) obj2))
                        .invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * Builds the copy that invoke actually runs. It keeps this kind, casts captured (and target
     * for kinds 0 and 2 to 6) to the type that kind expects, and links the copy to the given
     * completion.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.kind) {
            case 0:
                return new ShareSuspendLambda(
                        (Share) this.target,
                        (Map) this.captured,
                        completion,
                        0
                );
            case 1:
                ShareSuspendLambda lambda = new ShareSuspendLambda(
                        (VersionedState) this.captured,
                        completion,
                        1
                );
                // The second constructor never sets target, so the value must be stored here
                // before invokeSuspend reads it.
                lambda.target = value;
                return lambda;
            case 2:
                return new ShareSuspendLambda(
                        (NetworkQualityTest) this.target,
                        (NetworkQualityHandler) this.captured,
                        completion,
                        2
                );
            case 3:
                return new ShareSuspendLambda(
                        (NetworkTester) this.target,
                        (NetworkQualityProgress) this.captured,
                        completion,
                        3
                );
            case 4:
                return new ShareSuspendLambda(
                        (NetworkTester) this.target,
                        (NetworkQualityResult) this.captured,
                        completion,
                        4
                );
            case 5:
                return new ShareSuspendLambda(
                        (NetworkTester) this.target,
                        (STUNTestProgress) this.captured,
                        completion,
                        5
                );
            case 6:
                return new ShareSuspendLambda(
                        (NetworkTester) this.target,
                        (STUNTestResult) this.captured,
                        completion,
                        6
                );
            // Kind 7 keeps the requested key names as captured, and the CacheState passed to
            // invoke becomes the target that invokeSuspend inspects.
            case 7:
                ShareSuspendLambda lambda2 = new ShareSuspendLambda(
                        (Set) this.captured,
                        completion,
                        7
                );
                lambda2.target = value;
                return lambda2;
            // Fixes kind 8 on the copy rather than reusing this.kind, so whatever kind reached the
            // default branch, the copy always runs the function-applying job.
            default:
                ShareSuspendLambda lambda3 = new ShareSuspendLambda(
                        (Function1) this.captured,
                        completion,
                        8
                );
                lambda3.target = value;
                return lambda3;
        }
    }

    /**
     * Each branch first calls throwOnFailure, so a failed resumption result is thrown before any
     * work. No branch suspends, so every result is returned directly. Any exception is passed to
     * rethrow instead of being wrapped.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    ResultKt.throwOnFailure(obj);
                    Share share = (Share) this.target;
                    Map map = (Map) this.captured;
                    // The application-level context. It serves as the PendingIntent context and as
                    // the fallback whenever share.activity is null.
                    Context context = share.context;
                    File cacheFolder = share.shareFolder();
                    // listFiles gives null when the folder is missing or is not a directory, which
                    // the guard below checks. The results of the delete calls are ignored, so a
                    // leftover entry does not stop the share.
                    File[] cachedFiles = cacheFolder.listFiles();
                    if (cacheFolder.exists() && cachedFiles != null && cachedFiles.length != 0) {
                        int length = cachedFiles.length;
                        for (int i = 0;
                        i < length;
                        i++) {
                            cachedFiles[i].delete();
                        }
                        cacheFolder.delete();
                    }
                    // Each argument is optional; a missing key yields null. A value of some other
                    // type fails here with ClassCastException.
                    String text = (String) map.get("text");
                    String uriText = (String) map.get("uri");
                    String subject = (String) map.get("subject");
                    String title = (String) map.get("title");
                    List pathList = (List) map.get("paths");
                    ArrayList mimeTypes = null;
                    // Holds the file paths first, then the content URIs made from them.
                    ArrayList items = pathList != null ?
                            new ArrayList() :
                            null;
                    // Entries that are not Strings are dropped. So a "paths" list holding no
                    // strings leaves items empty, and the share later fails with "No files found".
                    if (items != null) {
                        for (Object item : pathList) {
                            if (item instanceof String) {
                                items.add(item);
                            }
                        }
                    }
                    // mimeTypes stays null when the key is absent. As with paths, only String
                    // entries are kept, in their original order.
                    List mimeTypeList = (List) map.get("mimeTypes");
                    if (mimeTypeList != null) {
                        mimeTypes = new ArrayList();
                        for (Object item : mimeTypeList) {
                            if (item instanceof String) {
                                mimeTypes.add(item);
                            }
                        }
                    }
                    // Each path becomes one URI in the same position, so the URI list has exactly
                    // as many entries as items and keeps its order.
                    if (items != null) {
                        ArrayList uris = new ArrayList(items.size());
                        int size = items.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            String path = (String) items.get(i2);
                            File file = new File(path);
                            // If either canonical path cannot be resolved, the exception is
                            // swallowed, insideCache stays false, and copying goes ahead.
                            boolean insideCache = false;
                            try {
                                String sourcePath = file.getCanonicalPath();
                                String cachePath = share.shareFolder().getCanonicalPath();
                                // A string prefix test on canonical paths. For example, share
                                // folder "/x/share" and source "/x/share/a.txt" gives true, which
                                // throws below.
                                insideCache = sourcePath.startsWith(cachePath);
                            } catch (IOException ignored) {
                            }
                            if (insideCache) {
                                throw new IOException(
                                        "Shared file can not be located in '"
                                                + share.shareFolder().getCanonicalPath() + "'");
                            }
                            // The share folder was deleted above if it held files, so it is
                            // recreated before the first copy.
                            File shareFolder = share.shareFolder();
                            if (!shareFolder.exists()) {
                                shareFolder.mkdirs();
                            }
                            // The copy sits directly in the share folder under the source's own
                            // file name; the source's directory path is not kept.
                            File copy = new File(shareFolder, file.getName());
                            // A missing source stops the whole share. Copies already made for
                            // earlier paths stay in the share folder.
                            if (!file.exists()) {
                                throw new NoSuchFileException(
                                        file,
                                        null,
                                        "The source file doesn't exist.");
                            }
                            // A copy left from an earlier share is removed first. If the delete
                            // fails, a FileAlreadyExistsException aborts the share.
                            if (copy.exists() && !copy.delete()) {
                                throw new FileAlreadyExistsException(
                                        file,
                                        copy,
                                        "Tried to overwrite the destination, but failed to delete it.");
                            }
                            // For a directory source, only the target directory is created and the
                            // share goes on to the URI step.
                            if (file.isDirectory()) {
                                if (!copy.mkdirs()) {
                                    throw new FileSystemException(
                                            file, copy, "Failed to create target directory.");
                                }
                            } else {
                                // Creates the copy's parent directory when needed; the result is
                                // ignored, and a failure shows up when the output stream opens.
                                File parentFile = copy.getParentFile();
                                if (parentFile != null) {
                                    parentFile.mkdirs();
                                }
                                FileInputStream fileInputStream = new FileInputStream(file);
                                try {
                                    FileOutputStream fileOutputStream = new FileOutputStream(copy);
                                    try {
                                        // read returns -1 at end of stream, which ends the loop.
                                        // For example, a 20000-byte file is written as 8192, 8192
                                        // and 3616 bytes, and the next read returns -1.
                                        byte[] buffer = new byte[8192];
                                        int read = fileInputStream.read(buffer);
                                        while (read >= 0) {
                                            fileOutputStream.write(buffer, 0, read);
                                            read = fileInputStream.read(buffer);
                                        }
                                    } catch (Throwable e) {
                                        CloseableKt.closeFinally(fileOutputStream, e);
                                        throw e;
                                    }
                                    // The streams are closed here only on success. On failure they
                                    // are handed to closeFinally with the exception, which is then
                                    // rethrown.
                                    fileOutputStream.close();
                                } catch (Throwable e) {
                                    CloseableKt.closeFinally(fileInputStream, e);
                                    throw e;
                                }
                                fileInputStream.close();
                            }
                            // The activity context is preferred when present; otherwise the
                            // application context from share.context is used.
                            Context providerContext =
                                    share.activity;
                            if (providerContext == null) {
                                providerContext = context;
                            }
                            // Maps each configured root name to its directory for the authority in
                            // share.providerAuthority; the authority also goes into the URI below.
                            k.ProviderRoots provider = k.ProviderPaths.rootsFor(
                                    providerContext, share.providerAuthority.getValue());
                            // The canonical path is what is matched against the roots, so symbolic
                            // links in the copy's path are resolved first.
                            String canonicalPath;
                            try {
                                canonicalPath = copy.getCanonicalPath();
                            } catch (IOException e) {
                                Log.e("Share", "Failed to resolve canonical path for " + copy);
                                // Returns null instead of a chooser, so no share intent is built.
                                // Files already copied stay in the share folder.
                                return null;
                            }
                            // Pick the configured root with the longest path that contains the file.
                            Map.Entry root = null;
                            // Example: with roots "a" at "/d" and "b" at "/d/s", the path
                            // "/d/s/f.txt" matches both. "/d/s" is longer, so "b" is chosen.
                            // Appending "/" stops "/d/sx/f.txt" from matching "/d/s".
                            for (Map.Entry entry : (Set<Map.Entry>) provider.roots.entrySet()) {
                                String rootPath = ((File) entry.getValue()).getPath();
                                if (k.ProviderPaths.withoutTrailingSlash(canonicalPath).startsWith(
                                        k.ProviderPaths.withoutTrailingSlash(rootPath).concat("/")) && (root == null
                                        || rootPath.length() > ((File) root.getValue()).getPath().length())) {
                                    root = entry;
                                }
                            }
                            // No root contains the copy, so, as with a canonical-path failure, the
                            // job returns null rather than a chooser.
                            if (root == null) {
                                Log.e("Share",
                                        "Failed to find configured root that contains ".concat(
                                                canonicalPath));
                                return null;
                            }
                            // Strips the root prefix. A root ending in "/" already includes the
                            // separator; otherwise one extra character is dropped. For example,
                            // "/d/s/f.txt" under "/d/s" leaves "f.txt".
                            String matchedRootPath = ((File) root.getValue()).getPath();
                            if (matchedRootPath.endsWith("/")) {
                                canonicalPath = canonicalPath.substring(matchedRootPath.length());
                            } else {
                                canonicalPath = canonicalPath.substring(matchedRootPath.length() + 1);
                            }
                            // The root name is fully encoded, and the relative path is encoded
                            // with "/" kept. For example, root "b" and "my file.txt" give
                            // "b/my%20file.txt".
                            String encodedPath = Uri.encode((String) root.getKey()) + "/"
                                    + Uri.encode(canonicalPath, "/");
                            uris.add(new Uri.Builder().scheme("content").authority(
                                    provider.authority).encodedPath(encodedPath).build());
                        }
                        // From here on items holds Uri objects, which the STREAM extras and the
                        // grant loop below rely on.
                        items = uris;
                    }
                    Intent intent = new Intent();
                    // A null items means the map had no "paths" key, so a plain-text share is sent
                    // instead.
                    if (items == null) {
                        intent.setAction("android.intent.action.SEND");
                        intent.setType("text/plain");
                        // uri wins over text when both are given. If both are null, a null TEXT
                        // extra is still put.
                        intent.putExtra("android.intent.extra.TEXT", uriText != null ? uriText : text);
                        if (subject != null && !StringsKt.isBlank(subject)) {
                            intent.putExtra("android.intent.extra.SUBJECT", subject);
                        }
                        if (title != null && !StringsKt.isBlank(title)) {
                            intent.putExtra("android.intent.extra.TITLE", title);
                        }
                    } else {
                        // Reached when "paths" was present but held no String entries.
                        if (items.isEmpty()) {
                            throw new IOException("Error sharing files: No files found");
                        }
                        if (items.size() == 1) {
                            // A single file uses only the first MIME type; any further entries are
                            // ignored.
                            String type = mimeTypes != null && !mimeTypes.isEmpty()
                                    ? (String) CollectionsKt.first(mimeTypes) : "*/*";
                            intent.setAction("android.intent.action.SEND");
                            intent.setType(type);
                            intent.putExtra("android.intent.extra.STREAM", (Parcelable) CollectionsKt.first(items));
                        } else {
                            intent.setAction("android.intent.action.SEND_MULTIPLE");
                            String type;
                            if (mimeTypes == null || mimeTypes.isEmpty()) {
                                type = "*/*";
                            } else if (mimeTypes.size() == 1) {
                                type = (String) CollectionsKt.first(mimeTypes);
                            } else {
                                // Narrow to a shared "type/*" or fall back to "*/*".
                                type = (String) CollectionsKt.first(mimeTypes);
                                int last = mimeTypes.size() - 1;
                                if (1 <= last) {
                                    int i4 = 1;
                                    while (true) {
                                        if (!Intrinsics.areEqual(type, mimeTypes.get(i4))) {
                                            if (!Share.topLevelType(type).equals(Share.topLevelType((String) mimeTypes.get(i4)))) {
                                                type = "*/*";
                                                break;
                                            }
                                            type = Share.topLevelType((String) mimeTypes.get(i4)).concat("/*");
                                        }
                                        if (i4 == last) {
                                            break;
                                        }
                                        i4++;
                                    }
                                }
                            }
                            intent.setType(type);
                            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", items);
                        }
                        // In a file share, text, subject and title each go in only when non-blank.
                        // The text-only branch has no such check on text.
                        if (text != null && !StringsKt.isBlank(text)) {
                            intent.putExtra("android.intent.extra.TEXT", text);
                        }
                        if (subject != null && !StringsKt.isBlank(subject)) {
                            intent.putExtra("android.intent.extra.SUBJECT", subject);
                        }
                        if (title != null && !StringsKt.isBlank(title)) {
                            intent.putExtra("android.intent.extra.TITLE", title);
                        }
                        // So the picked target can read the content URIs.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // The broadcast PendingIntent lets SharePlusPendingIntent learn which target
                    // was chosen. Request code 0 plus FLAG_UPDATE_CURRENT means each
                    // share updates the same PendingIntent instead of making a new one. The other
                    // flags come from share.pendingIntentFlags.
                    Intent chooser = Intent.createChooser(intent, title, PendingIntent.getBroadcast(context, 0, new Intent(context, SharePlusPendingIntent.class), share.pendingIntentFlags.getValue() | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
                    // Which target the user will pick is not known yet. So every activity the
                    // chooser resolves to gets read and write access to every URI up front.
                    if (items != null) {
                        Context queryContext =
                                share.activity;
                        if (queryContext == null) {
                            queryContext = context;
                        }
                        // Queries with the chooser intent using MATCH_DEFAULT_ONLY, so only
                        // activities accepting the default category get grants.
                        List<ResolveInfo> resolveInfos = queryContext.getPackageManager()
                                .queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);
                        Iterator it = resolveInfos.iterator();
                        while (it.hasNext()) {
                            String packageName = ((ResolveInfo) it.next()).activityInfo.packageName;
                            int size3 = items.size();
                            // Each URI is granted to each resolved package. With 3 packages and 2
                            // files this makes 6 grant calls.
                            for (int i5 = 0; i5 < size3; i5++) {
                                Uri uri = (Uri) items.get(i5);
                                Context grantContext = share.activity;
                                if (grantContext == null) {
                                    grantContext = context;
                                }
                                // The grant includes write access as well as read, which goes
                                // beyond the read flag placed on the intent.
                                grantContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                        }
                    }
                    // Returns the chooser only; nothing here starts an activity.
                    return chooser;
                case 1:
                    ResultKt.throwOnFailure(obj);
                    // True only when target is an r.DataState and its version is not greater than
                    // captured's version; any other target gives false.
                    return
                            this.target instanceof
                                    r.DataState && (
                                                    (VersionedState) this.target).version <= ((VersionedState) this.captured).version;
                case 2:
                    // Passes the captured handler along with fixed arguments. The meaning of these
                    // arguments is defined by NetworkQualityTest.
                    ResultKt.throwOnFailure(obj);
                    ((NetworkQualityTest) this.target).start(
                            "https://mensura.cdn-apple.com/api/v1/gm/config",
                            false,
                            30,
                            false,
                            (NetworkQualityHandler) this.captured);
                    // Returns once start returns, without waiting for any result.
                    return Unit.INSTANCE;
                case 3:
                    ResultKt.throwOnFailure(obj);
                    // With no sink attached, the progress values are dropped.
                    EventEmitter sink = ((NetworkTester) this.target).qualitySink;
                    if (sink != null) {
                        // Latency and RPM values are boxed as Integer and capacities as Long, so a
                        // listener must read them with those types.
                        sink.success(
                                MapsKt.mapOf(
                                        new Pair("isRunning", Boolean.TRUE),
                                        new Pair("idleLatencyMs", new
                                                Integer(
                                                        ((NetworkQualityProgress) this.captured).getIdleLatencyMs())),
                                        new Pair("downloadCapacityBps", new
                                                Long(
                                                        ((NetworkQualityProgress) this.captured).getDownloadCapacity())),
                                        new Pair("uploadCapacityBps", new
                                                Long(
                                                        ((NetworkQualityProgress) this.captured).getUploadCapacity())),
                                        new Pair("downloadRPM", new Integer(
                                                ((NetworkQualityProgress) this.captured).getDownloadRPM())),
                                        new Pair("uploadRPM", new Integer(
                                                ((NetworkQualityProgress) this.captured).getUploadRPM()))));
                    }
                    return Unit.INSTANCE;
                case 4:
                    ResultKt.throwOnFailure(obj);
                    NetworkTester networkTester = (NetworkTester) this.target;
                    EventEmitter sink2 = networkTester.qualitySink;
                    if (sink2 != null) {
                        // Uses the same keys as the progress event, with isRunning false to mark
                        // the end of the test.
                        sink2.success(
                                MapsKt.mapOf(
                                        new Pair("isRunning", Boolean.FALSE),
                                        new Pair("idleLatencyMs", new
                                                Integer(
                                                        ((NetworkQualityResult) this.captured).getIdleLatencyMs())),
                                        new Pair("downloadCapacityBps", new
                                                Long(
                                                        ((NetworkQualityResult) this.captured).getDownloadCapacity())),
                                        new Pair("uploadCapacityBps", new
                                                Long(
                                                        ((NetworkQualityResult) this.captured).getUploadCapacity())),
                                        new Pair("downloadRPM", new Integer(
                                                ((NetworkQualityResult) this.captured).getDownloadRPM())),
                                        new Pair("uploadRPM", new Integer(
                                                ((NetworkQualityResult) this.captured).getUploadRPM()))));
                    }
                    // qualityTest and qualityJob are cleared even when no sink was set, so a
                    // finished test never leaves them behind.
                    networkTester.qualityTest = null;
                    networkTester.qualityJob = null;
                    return Unit.INSTANCE;
                case 5:
                    ResultKt.throwOnFailure(obj);
                    EventEmitter sink3 = ((NetworkTester) this.target).stunSink;
                    if (sink3 != null) {
                        // The array holds exactly seven entries, one per key, filled below before
                        // mapOf is called.
                        Pair[] pairs = new Pair[7];
                        pairs[0] = new Pair("isRunning", Boolean.TRUE);
                        int phase = ((STUNTestProgress) this.captured).getPhase();
                        String phaseName;
                        // Phase codes: 0 is "binding", 1 "nat_mapping", 2 "nat_filtering", 3
                        // "done"; any other code gives "unknown".
                        if (phase == 0) {
                            phaseName = "binding";
                        } else if (phase == 1) {
                            phaseName = "nat_mapping";
                        } else if (phase != 2) {
                            phaseName = phase != 3 ?
                                    "unknown" :
                                    "done";
                        } else {
                            phaseName = "nat_filtering";
                        }
                        pairs[1] = new Pair("phase", phaseName);
                        pairs[2] = new Pair("externalAddress",
                                ((STUNTestProgress) this.captured).getExternalAddr());
                        pairs[3] = new Pair("latencyMs", new
                                Integer(
                                        ((STUNTestProgress) this.captured).getLatencyMs()));
                        // A NAT value of 0 or below gives an empty string, so a listener sees ""
                        // until that phase has produced a value.
                        pairs[4] = new Pair("natMapping",
                                ((STUNTestProgress) this.captured).getNATMapping() > 0 ?
                                        Libbox.formatNATMapping(
                                                ((STUNTestProgress) this.captured).getNATMapping()) :
                                        "");
                        pairs[5] = new Pair("natFiltering",
                                ((STUNTestProgress) this.captured).getNATFiltering() > 0 ?
                                        Libbox.formatNATFiltering(
                                                ((STUNTestProgress) this.captured).getNATFiltering()) :
                                        "");
                        // Progress events always report false here. Only the final result event
                        // carries the real value from the test.
                        pairs[6] = new Pair("natTypeSupported", Boolean.FALSE);
                        sink3.success(MapsKt.mapOf(pairs));
                    }
                    return Unit.INSTANCE;
                case 6:
                    ResultKt.throwOnFailure(obj);
                    NetworkTester networkTester2 = (NetworkTester) this.target;
                    EventEmitter sink4 = networkTester2.stunSink;
                    if (sink4 != null) {
                        // The final event always reports phase "done". Unlike progress, NAT values
                        // are formatted even when they are zero.
                        sink4.success(
                                MapsKt.mapOf(
                                        new Pair("isRunning", Boolean.FALSE),
                                        new Pair("phase", "done"),
                                        new Pair("externalAddress",
                                                ((STUNTestResult) this.captured).getExternalAddr()),
                                        new Pair("latencyMs", new
                                                Integer(
                                                        ((STUNTestResult) this.captured).getLatencyMs())),
                                        new Pair("natMapping",
                                                Libbox.formatNATMapping(
                                                        ((STUNTestResult) this.captured).getNATMapping())),
                                        new Pair("natFiltering",
                                                Libbox.formatNATFiltering(
                                                        ((STUNTestResult) this.captured).getNATFiltering())),
                                        new Pair("natTypeSupported",
                                                ((STUNTestResult) this.captured).getNATTypeSupported())));
                    }
                    // stunTest and stunJob are cleared whether or not a sink was present.
                    networkTester2.stunTest = null;
                    networkTester2.stunJob = null;
                    return Unit.INSTANCE;
                case 7:
                    ResultKt.throwOnFailure(obj);
                    // Collects the names of the keys currently present in the cache snapshot.
                    Set<CacheKey> keys = ((CacheState) this.target).snapshot().keySet();
                    ArrayList keyNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(keys, 10));
                    for (CacheKey key : keys) {
                        keyNames.add(key.name);
                    }
                    Set set = (Set) this.captured;
                    // True when any requested key is missing from the stored preferences.
                    boolean missing = true;
                    // Compares by identity with the KeySets.ALL set, which always yields true.
                    // Otherwise, for example, requested {"a","b"} with stored names ["a"] yields
                    // true, and an empty request yields false.
                    if (set != u.KeySets.ALL) {
                        missing = false;
                        if (!set.isEmpty()) {
                            Iterator it2 = set.iterator();
                            while (it2.hasNext()) {
                                if (!keyNames.contains((String) it2.next())) {
                                    missing = true;
                                    break;
                                }
                            }
                        }
                    }
                    return missing;
                default:
                    ResultKt.throwOnFailure(obj);
                    // Kind 8 hands the CacheState to the captured function and discards what the
                    // function returns.
                    CacheState preferences = (CacheState) this.target;
                    ((Function1) this.captured).invoke(preferences);
                    return Unit.INSTANCE;
            }
        } catch (Throwable e) {
            // rethrow lets any Throwable, checked exceptions included, leave unchanged.
            throw rethrow(e);
        }
    }

    /**
     * Used by kinds 1, 7 and 8. target stays null here until create assigns the invoke argument.
     */
    public ShareSuspendLambda(Object captured, Continuation completion, int kind) {
        this.kind = kind;
        this.captured = captured;
        super(2, completion);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so a checked exception escapes even though invokeSuspend declares
        // none. The return type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
