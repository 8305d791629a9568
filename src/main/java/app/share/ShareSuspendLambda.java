package app.share;

import a5.i_2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import b5.o_2;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import g4.k_2;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.NetworkQualityProgress;
import io.nekohasekai.libbox.NetworkQualityResult;
import io.nekohasekai.libbox.NetworkQualityTest;
import io.nekohasekai.libbox.STUNTestProgress;
import io.nekohasekai.libbox.STUNTestResult;

import j5.l_2;
import j5.p_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import p5.u_2;

import r.w0;

import networktest.NetworkQualityHandler;
import networktest.NetworkTester;

/**
 * One suspendable body class whose work is chosen by kind: 0 builds a share chooser, 2 to 6 drive
 * the network tests, and 1, 7 and 8 act on the value handed to c. Both constructors set the fields
 * before the superclass constructor runs.
 */
public final class ShareSuspendLambda extends e5.h_2 implements p_2 {
    public final int kind;
    public final Object captured;
    public Object target;

    public ShareSuspendLambda(Object target, Object captured, c5.d_2 completion, int kind) {
        this.kind = kind;
        this.target = target;
        this.captured = captured;
        super(2, completion);
    }

    /**
     * Every call builds a fresh instance through h and runs it at once, so no state carries over
     * between invocations; i_2.a is passed as the starting result.
     */
    @Override
    public final Object c(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                u_2 scope = (u_2) obj;
                return ((ShareSuspendLambda) h((c5.d_2) obj2, scope))
                        .j(i_2.a);
            case 1:
                w0 state = (w0) obj;
                return ((ShareSuspendLambda) h((c5.d_2) obj2, state))
                        .j(i_2.a);
            case 2:
                u_2 scope2 = (u_2) obj;
                return ((ShareSuspendLambda) h((c5.d_2) obj2, scope2))
                        .j(i_2.a);
            case 3:
                u_2 scope3 = (u_2) obj;
                return ((ShareSuspendLambda) h((c5.d_2) obj2, scope3))
                        .j(i_2.a);
            case 4:
                u_2 scope4 = (u_2) obj;
                return ((ShareSuspendLambda) h((c5.d_2) obj2, scope4))
                        .j(i_2.a);
            case 5:
                u_2 scope5 = (u_2) obj;
                return ((ShareSuspendLambda) h((c5.d_2) obj2, scope5))
                        .j(i_2.a);
            case 6:
                u_2 scope6 = (u_2) obj;
                return ((ShareSuspendLambda) h((c5.d_2) obj2, scope6))
                        .j(i_2.a);
            case 7:
                v.b_2 preferences = (v.b_2) obj;
                return ((ShareSuspendLambda) h((c5.d_2) obj2, preferences))
                        .j(i_2.a);
            default:
                v.b_2 preferences2 = (v.b_2) obj;
                return ((ShareSuspendLambda) h((c5.d_2) obj2, preferences2))
                        .j(i_2.a);
        }
    }

    /**
     * Kinds 1, 7 and 8 keep the incoming value as target. The other kinds reuse the target
     * captured at creation and ignore value.
     */
    @Override
    public final c5.d_2 h(c5.d_2 completion, Object value) {
        switch (this.kind) {
            case 0:
                return new ShareSuspendLambda(
                        (e_2) this.target,
                        (Map) this.captured,
                        completion,
                        0
                );
            case 1:
                ShareSuspendLambda lambda = new ShareSuspendLambda(
                        (w0) this.captured,
                        completion,
                        1
                );
                // The second constructor never sets target, so the value must be stored here
                // before j reads it.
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
            case 7:
                ShareSuspendLambda lambda2 = new ShareSuspendLambda(
                        (Set) this.captured,
                        completion,
                        7
                );
                lambda2.target = value;
                return lambda2;
            default:
                ShareSuspendLambda lambda3 = new ShareSuspendLambda(
                        (l_2) this.captured,
                        completion,
                        8
                );
                lambda3.target = value;
                return lambda3;
        }
    }

    /**
     * Checked exceptions from any branch, such as IOException from file sharing, leave through
     * rethrow without being wrapped.
     */
    @Override
    public final Object j(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    p1.a_2.d0(obj);
                    e_2 share = (e_2) this.target;
                    Map map = (Map) this.captured;
                    Context context = (Context) share.f;
                    File cacheFolder = share.e();
                    // listFiles returns null when the folder is missing or unreadable; that case
                    // skips the cleanup.
                    File[] cachedFiles = cacheFolder.listFiles();
                    if (cacheFolder.exists() && cachedFiles != null && cachedFiles.length != 0) {
                        int length = cachedFiles.length;
                        for (int i = 0;
                        i < length;
                        i++) {
                            // Only direct children are deleted. A leftover subdirectory that still
                            // holds files makes the folder delete below fail quietly, and the
                            // folder stays.
                            cachedFiles[i].delete();
                        }
                        cacheFolder.delete();
                    }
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
                    // Entries of paths that are not Strings are dropped silently. A list holding
                    // none yields an empty list, which fails later with "No files found".
                    if (items != null) {
                        for (Object item : pathList) {
                            if (item instanceof String) {
                                items.add(item);
                            }
                        }
                    }
                    List mimeTypeList = (List) map.get("mimeTypes");
                    if (mimeTypeList != null) {
                        mimeTypes = new ArrayList();
                        for (Object item : mimeTypeList) {
                            if (item instanceof String) {
                                mimeTypes.add(item);
                            }
                        }
                    }
                    if (items != null) {
                        ArrayList uris = new ArrayList(items.size());
                        int size = items.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            String path = (String) items.get(i2);
                            File file = new File(path);
                            boolean insideCache = false;
                            // If either canonical path cannot be resolved, the file counts as
                            // outside the cache and the share goes on.
                            try {
                                String sourcePath = file.getCanonicalPath();
                                String cachePath = share.e().getCanonicalPath();
                                insideCache = sourcePath.startsWith(cachePath);
                            } catch (IOException ignored) {
                            }
                            // Sources inside the share folder are refused because the copy goes
                            // into that same folder under the same name. Deleting the old copy
                            // would delete the source itself.
                            if (insideCache) {
                                throw new IOException(
                                        "Shared file can not be located in '"
                                                + share.e().getCanonicalPath() + "'");
                            }
                            File shareFolder = share.e();
                            if (!shareFolder.exists()) {
                                shareFolder.mkdirs();
                            }
                            // Copies keep only the file name. Two shared paths with the same name
                            // overwrite each other, and both URIs then point at the last copy.
                            File copy = new File(shareFolder, file.getName());
                            if (!file.exists()) {
                                throw new h5.a_2(
                                        file,
                                        (File) null,
                                        "The source file doesn't exist.");
                            }
                            if (copy.exists() && !copy.delete()) {
                                throw new h5.a_2(
                                        file,
                                        copy,
                                        "Tried to overwrite the destination, but failed to delete it.");
                            }
                            // A directory source gets only an empty directory; its contents are
                            // not copied.
                            if (file.isDirectory()) {
                                if (!copy.mkdirs()) {
                                    throw new androidx.datastore.preferences.protobuf.l_2(
                                            file, copy, "Failed to create target directory.");
                                }
                            } else {
                                File parentFile = copy.getParentFile();
                                if (parentFile != null) {
                                    parentFile.mkdirs();
                                }
                                FileInputStream fileInputStream = new FileInputStream(file);
                                try {
                                    FileOutputStream fileOutputStream = new FileOutputStream(copy);
                                    try {
                                        // read returns -1 at end of stream, so a zero-length
                                        // source still produces an empty copy.
                                        byte[] buffer = new byte[8192];
                                        int read = fileInputStream.read(buffer);
                                        while (read >= 0) {
                                            fileOutputStream.write(buffer, 0, read);
                                            read = fileInputStream.read(buffer);
                                        }
                                    } catch (Throwable e) {
                                        a.a_2.d(fileOutputStream, e);
                                        throw e;
                                    }
                                    // The streams are closed here only on success. On failure they
                                    // are handed to a.a_2.d with the exception, which is then
                                    // rethrown.
                                    fileOutputStream.close();
                                } catch (Throwable e) {
                                    a.a_2.d(fileInputStream, e);
                                    throw e;
                                }
                                fileInputStream.close();
                            }
                            // The activity context is preferred when present; otherwise the
                            // application context from share.f is used.
                            Context context2 =
                                    (Activity) share.g;
                            if (context2 == null) {
                                context2 = context;
                            }
                            k.b_2 provider = k.c_2.c(
                                    context2, (String) ((a5.g_2) share.k).a());
                            String canonicalPath;
                            try {
                                canonicalPath = copy.getCanonicalPath();
                            } catch (IOException e) {
                                c2.b_2.i(copy, "Failed to resolve canonical path for ");
                                // A failure here abandons the whole share and returns null instead
                                // of a chooser, even when earlier files were copied.
                                return null;
                            }
                            // Pick the configured root with the longest path that contains the file.
                            Map.Entry root = null;
                            // The "/" appended to the root keeps "/data/files" from matching
                            // "/data/filesX". With roots "/data/files" and "/data/files/share",
                            // the file "/data/files/share/a.png" matches both, and the longer one
                            // wins.
                            for (Map.Entry entry : (Set<Map.Entry>) provider.b.entrySet()) {
                                String rootPath = ((File) entry.getValue()).getPath();
                                if (k.c_2.a(canonicalPath).startsWith(
                                        k.c_2.a(rootPath).concat("/")) && (root == null
                                        || rootPath.length() > ((File) root.getValue()).getPath().length())) {
                                    root = entry;
                                }
                            }
                            if (root == null) {
                                k_2.j(
                                        androidx.datastore.preferences.protobuf.c_2.k(
                                                "Failed to find configured root that contains ",
                                                canonicalPath));
                                return null;
                            }
                            // The prefix is stripped with or without its trailing slash, so
                            // "/data/files/share" and "/data/files/share/" both leave "a.png".
                            String rootPath2 = ((File) root.getValue()).getPath();
                            if (rootPath2.endsWith("/")) {
                                canonicalPath = canonicalPath.substring(rootPath2.length());
                            } else {
                                canonicalPath = canonicalPath.substring(rootPath2.length() + 1);
                            }
                            String encodedPath = Uri.encode((String) root.getKey()) + "/"
                                    + Uri.encode(canonicalPath, "/");
                            uris.add(new Uri.Builder().scheme("content").authority(
                                    provider.a).encodedPath(encodedPath).build());
                        }
                        items = uris;
                    }
                    Intent intent = new Intent();
                    // With no paths this is a plain text share. uri takes precedence over text as
                    // the body.
                    if (items == null) {
                        intent.setAction("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", uriText != null ? uriText : text);
                        if (subject != null && !o5.h_2.Y(subject)) {
                            intent.putExtra("android.intent.extra.SUBJECT", subject);
                        }
                        if (title != null && !o5.h_2.Y(title)) {
                            intent.putExtra("android.intent.extra.TITLE", title);
                        }
                    } else {
                        // Also reached when paths was given but held no String entries.
                        if (items.isEmpty()) {
                            throw new IOException("Error sharing files: No files found");
                        }
                        if (items.size() == 1) {
                            // Only the first MIME type is used for a single file; extra types are
                            // ignored.
                            String type = mimeTypes != null && !mimeTypes.isEmpty()
                                    ? (String) b5.d_2.Y(mimeTypes) : "*/*";
                            intent.setAction("android.intent.action.SEND");
                            intent.setType(type);
                            intent.putExtra("android.intent.extra.STREAM", (Parcelable) b5.d_2.Y(items));
                        } else {
                            intent.setAction("android.intent.action.SEND_MULTIPLE");
                            String type;
                            if (mimeTypes == null || mimeTypes.isEmpty()) {
                                type = "*/*";
                            } else if (mimeTypes.size() == 1) {
                                type = (String) b5.d_2.Y(mimeTypes);
                            } else {
                                // Narrow to a shared "type/*" or fall back to "*/*".
                                type = (String) b5.d_2.Y(mimeTypes);
                                int last = mimeTypes.size() - 1;
                                if (1 <= last) {
                                    int i4 = 1;
                                    while (true) {
                                        if (!k5.h_2.a(type, mimeTypes.get(i4))) {
                                            if (!e_2.d(type).equals(e_2.d((String) mimeTypes.get(i4)))) {
                                                type = "*/*";
                                                break;
                                            }
                                            type = e_2.d((String) mimeTypes.get(i4)).concat("/*");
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
                        // With files, text goes into EXTRA_TEXT even when uri was given; uri is
                        // used only for text-only shares.
                        if (text != null && !o5.h_2.Y(text)) {
                            intent.putExtra("android.intent.extra.TEXT", text);
                        }
                        if (subject != null && !o5.h_2.Y(subject)) {
                            intent.putExtra("android.intent.extra.SUBJECT", subject);
                        }
                        if (title != null && !o5.h_2.Y(title)) {
                            intent.putExtra("android.intent.extra.TITLE", title);
                        }
                        // FLAG_GRANT_READ_URI_PERMISSION, so the picked target can read the
                        // content URIs.
                        intent.addFlags(1);
                    }
                    // The broadcast PendingIntent lets SharePlusPendingIntent learn which target
                    // was chosen. Request code 0 plus FLAG_UPDATE_CURRENT (134217728) means each
                    // share updates the same PendingIntent instead of making a new one. The other
                    // flags come from share.l.
                    Intent chooser = Intent.createChooser(intent, title, PendingIntent.getBroadcast(context, 0, new Intent(context, (Class<?>) SharePlusPendingIntent.class), ((Number) ((a5.g_2) share.l).a()).intValue() | 134217728).getIntentSender());
                    // Which target the user will pick is not known yet. So every activity the
                    // chooser resolves to (65536 is MATCH_DEFAULT_ONLY) gets read and write access
                    // (mode 3) to every URI up front.
                    if (items != null) {
                        Context context3 =
                                (Activity) share.g;
                        if (context3 == null) {
                            context3 = context;
                        }
                        List<ResolveInfo> resolveInfos = context3.getPackageManager()
                                .queryIntentActivities(chooser, 65536);
                        Iterator it = resolveInfos.iterator();
                        while (it.hasNext()) {
                            String packageName = ((ResolveInfo) it.next()).activityInfo.packageName;
                            int size3 = items.size();
                            for (int i5 = 0; i5 < size3; i5++) {
                                Uri uri = (Uri) items.get(i5);
                                Context grantContext = (Activity) share.g;
                                if (grantContext == null) {
                                    grantContext = context;
                                }
                                grantContext.grantUriPermission(packageName, uri, 3);
                            }
                        }
                    }
                    return chooser;
                case 1:
                    p1.a_2.d0(obj);
                    // True only when target is an r.c_2 and its a is not greater than captured's
                    // a; any other target gives false.
                    return
                            (w0) this.target instanceof
                                    r.c_2 && (
                                                    (w0) this.target).a <= ((w0) this.captured).a;
                case 2:
                    p1.a_2.d0(obj);
                    ((NetworkQualityTest) this.target).start(
                            "https://mensura.cdn-apple.com/api/v1/gm/config",
                            false,
                            30,
                            false,
                            (NetworkQualityHandler) this.captured);
                    return i_2.a;
                case 3:
                    p1.a_2.d0(obj);
                    // Progress updates are dropped when the sink is null, and the test keeps
                    // running. isRunning stays true until the result arrives.
                    q4.g_2 sink = ((NetworkTester) this.target).v;
                    if (sink != null) {
                        sink.b(
                                o_2.k0(
                                        new a5.d_2("isRunning", Boolean.TRUE),
                                        new a5.d_2("idleLatencyMs", new
                                                Integer(
                                                        ((NetworkQualityProgress) this.captured).getIdleLatencyMs())),
                                        new a5.d_2("downloadCapacityBps", new
                                                Long(
                                                        ((NetworkQualityProgress) this.captured).getDownloadCapacity())),
                                        new a5.d_2("uploadCapacityBps", new
                                                Long(
                                                        ((NetworkQualityProgress) this.captured).getUploadCapacity())),
                                        new a5.d_2("downloadRPM", new Integer(
                                                ((NetworkQualityProgress) this.captured).getDownloadRPM())),
                                        new a5.d_2("uploadRPM", new Integer(
                                                ((NetworkQualityProgress) this.captured).getUploadRPM()))));
                    }
                    return i_2.a;
                case 4:
                    p1.a_2.d0(obj);
                    NetworkTester networkTester = (NetworkTester) this.target;
                    q4.g_2 sink2 = networkTester.v;
                    if (sink2 != null) {
                        sink2.b(
                                o_2.k0(
                                        new a5.d_2("isRunning", Boolean.FALSE),
                                        new a5.d_2("idleLatencyMs", new
                                                Integer(
                                                        ((NetworkQualityResult) this.captured).getIdleLatencyMs())),
                                        new a5.d_2("downloadCapacityBps", new
                                                Long(
                                                        ((NetworkQualityResult) this.captured).getDownloadCapacity())),
                                        new a5.d_2("uploadCapacityBps", new
                                                Long(
                                                        ((NetworkQualityResult) this.captured).getUploadCapacity())),
                                        new a5.d_2("downloadRPM", new Integer(
                                                ((NetworkQualityResult) this.captured).getDownloadRPM())),
                                        new a5.d_2("uploadRPM", new Integer(
                                                ((NetworkQualityResult) this.captured).getUploadRPM()))));
                    }
                    // x and y are cleared even when no sink was set, so a finished test never
                    // leaves them behind.
                    networkTester.x = null;
                    networkTester.y = null;
                    return i_2.a;
                case 5:
                    p1.a_2.d0(obj);
                    q4.g_2 sink3 = ((NetworkTester) this.target).w;
                    if (sink3 != null) {
                        a5.d_2[] pairs = new a5.d_2[7];
                        pairs[0] = new a5.d_2("isRunning", Boolean.TRUE);
                        int phase = ((STUNTestProgress) this.captured).getPhase();
                        String phaseName;
                        // Phases 0 to 3 map to names; any other value is sent as "unknown".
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
                        pairs[1] = new a5.d_2("phase", phaseName);
                        pairs[2] = new a5.d_2("externalAddress",
                                ((STUNTestProgress) this.captured).getExternalAddr());
                        pairs[3] = new a5.d_2("latencyMs", new
                                Integer(
                                        ((STUNTestProgress) this.captured).getLatencyMs()));
                        // Mapping and filtering values of 0 or below are sent as empty strings,
                        // not formatted.
                        pairs[4] = new a5.d_2("natMapping",
                                ((STUNTestProgress) this.captured).getNATMapping() > 0 ?
                                        Libbox.formatNATMapping(
                                                ((STUNTestProgress) this.captured).getNATMapping()) :
                                        "");
                        pairs[5] = new a5.d_2("natFiltering",
                                ((STUNTestProgress) this.captured).getNATFiltering() > 0 ?
                                        Libbox.formatNATFiltering(
                                                ((STUNTestProgress) this.captured).getNATFiltering()) :
                                        "");
                        // Progress always reports natTypeSupported as false; only the final result
                        // carries the real value.
                        pairs[6] = new a5.d_2("natTypeSupported", Boolean.FALSE);
                        sink3.b(o_2.k0(pairs));
                    }
                    return i_2.a;
                case 6:
                    p1.a_2.d0(obj);
                    NetworkTester networkTester2 = (NetworkTester) this.target;
                    q4.g_2 sink4 = networkTester2.w;
                    if (sink4 != null) {
                        // Unlike progress, the result formats the NAT values without checking for
                        // zero.
                        sink4.b(
                                o_2.k0(
                                        new a5.d_2("isRunning", Boolean.FALSE),
                                        new a5.d_2("phase", "done"),
                                        new a5.d_2("externalAddress",
                                                ((STUNTestResult) this.captured).getExternalAddr()),
                                        new a5.d_2("latencyMs", new
                                                Integer(
                                                        ((STUNTestResult) this.captured).getLatencyMs())),
                                        new a5.d_2("natMapping",
                                                Libbox.formatNATMapping(
                                                        ((STUNTestResult) this.captured).getNATMapping())),
                                        new a5.d_2("natFiltering",
                                                Libbox.formatNATFiltering(
                                                        ((STUNTestResult) this.captured).getNATFiltering())),
                                        new a5.d_2("natTypeSupported",
                                                ((STUNTestResult) this.captured).getNATTypeSupported())));
                    }
                    // z and A are cleared whether or not a sink was present.
                    networkTester2.z = null;
                    networkTester2.A = null;
                    return i_2.a;
                case 7:
                    p1.a_2.d0(obj);
                    Set<v.d_2> keys = ((v.b_2) this.target).a().keySet();
                    // Only the key names are kept, so the requested names are compared as plain
                    // strings.
                    ArrayList keyNames = new ArrayList(b5.f_2.X(keys));
                    for (v.d_2 key : keys) {
                        keyNames.add(key.a);
                    }
                    Set set = (Set) this.captured;
                    // True when any requested key is missing from the stored preferences.
                    boolean missing = true;
                    // This is a reference check. Only that exact instance counts as "missing"; an
                    // equal set does not. An empty requested set gives false.
                    if (set != u.k_2.a) {
                        missing = false;
                        if (!set.isEmpty()) {
                            Iterator it2 = set.iterator();
                            while (it2.hasNext()) {
                                // Each lookup scans the list of key names, so the cost grows with
                                // requested keys times stored keys.
                                if (!keyNames.contains((String) it2.next())) {
                                    missing = true;
                                    break;
                                }
                            }
                        }
                    }
                    return missing;
                default:
                    p1.a_2.d0(obj);
                    v.b_2 preferences = (v.b_2) this.target;
                    ((l_2) this.captured).g(preferences);
                    return i_2.a;
            }
        } catch (Throwable e) {
            // This rethrows the same throwable as it was thrown, with no wrapping.
            throw rethrow(e);
        }
    }

    public ShareSuspendLambda(Object captured, c5.d_2 completion, int kind) {
        this.kind = kind;
        this.captured = captured;
        super(2, completion);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast unchecked, so a checked exception escapes even though j declares
        // none. The return type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
