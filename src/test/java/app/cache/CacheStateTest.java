/*
 * Unit tests for CacheState edits and for the key, callback and version checks of
 * ShareSuspendLambda. Each coroutine under test goes through run, which invokes it with one
 * argument inside runBlocking and returns its result.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import app.share.ShareSuspendLambda;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;

import networktest.StunTestAction;

import org.junit.Test;

public class CacheStateTest {

    public static Object run(Function2<Object, Object, Object> coroutine, Object value) throws InterruptedException {
        // The continuation runBlocking supplies is passed as the coroutine's second argument, so
        // the coroutine completes inside the blocking call and its result is returned.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> coroutine.invoke(value, continuation));
    }

    @Test
    public void anUpdateStoresALongOnAFrozenCopy() throws Exception {
        CacheKey kept = new CacheKey("kept");
        CacheKey key = new CacheKey("updated");
        // A mutable HashMap copy is needed because CacheState writes into the map it is given, and
        // a Map.of map would reject puts.
        CacheState old = new CacheState(new HashMap<>(Map.of(kept, "x")), false);
        // Kind 0 freezes what the edit of a copy (kind 1) returns.
        StateSnapshotCoroutine edit = new StateSnapshotCoroutine(new StunTestAction(key, 42L, null), null, 1);
        CacheState next = (CacheState) run(new StateSnapshotCoroutine(edit, null, 0), old);
        assertEquals(Map.of(kept, "x", key, 42L), next.snapshot());
        // old still holds only its original entry, so the edit went to a copy and did not write
        // through to old's map.
        assertEquals(Map.of(kept, "x"), old.snapshot());
        assertThrows(IllegalStateException.class, () -> next.set(key, 1L));
        // A new CacheKey with the same name reaches the same entry, because equality goes by name;
        // old was built unguarded, so this set succeeds.
        old.set(new CacheKey("updated"), 1L);
        assertEquals(1L, old.snapshot().get(key));
    }

    @Test
    public void keyFunctionAndVersionChecks() throws Exception {
        // Map.of gives an immutable map, which is enough for these checks because they only read
        // the state.
        CacheState state = new CacheState(Map.of(new CacheKey("a"), 1L), false);
        // Kind 7: is any requested key missing? The "all keys" set always counts as missing.
        assertEquals(true, run(new ShareSuspendLambda(u.KeySets.ALL, null, 7), state));
        // An ordinary empty set, unlike ALL, asks for nothing, so nothing counts as missing.
        assertEquals(false, run(new ShareSuspendLambda(Set.of(), null, 7), state));
        assertEquals(false, run(new ShareSuspendLambda(Set.of("a"), null, 7), state));
        // "b" has no entry in the state, so the answer turns true.
        assertEquals(true, run(new ShareSuspendLambda(Set.of("a", "b"), null, 7), state));

        List<Object> seen = new ArrayList<>();
        // The callback records its argument, and assertSame then checks that kind 8 passed it the
        // state object itself.
        run(new ShareSuspendLambda((Function1) value -> seen.add(value) ? Unit.INSTANCE : null, null, 8), state);
        assertSame(state, seen.get(0));

        // Kind 1: a data state at or below the captured version.
        r.VersionedState captured = new r.VersionedState(3);
        // Version 3 equals the captured 3 and passes; version 4 is above it, and the plain
        // VersionedState at 2 fails because it holds no data.
        assertEquals(true, run(new ShareSuspendLambda(captured, null, 1), new r.DataState(3, "data")));
        assertEquals(false, run(new ShareSuspendLambda(captured, null, 1), new r.DataState(4, "data")));
        assertEquals(false, run(new ShareSuspendLambda(captured, null, 1), new r.VersionedState(2)));
    }
}
