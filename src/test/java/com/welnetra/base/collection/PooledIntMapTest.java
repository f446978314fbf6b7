package com.welnetra.base.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PooledIntMapTest {

    @Test
    public void recycledMapComesBackEmptyFromTheNextObtain() {
        PooledIntMap map = PooledIntMap.obtain().put(3, "c").put(1, "a");
        map.recycle();
        // Recycling twice must not hand the same map out twice.
        map.recycle();

        PooledIntMap first = PooledIntMap.obtain();
        PooledIntMap second = PooledIntMap.obtain();
        assertSame(map, first);
        assertNotSame(first, second);
        assertEquals(0, first.size());
        assertNull(first.get(3));
        first.recycle();
        second.recycle();
    }

    @Test
    public void keysStaySortedAndDefaultsOnlyStandForAbsentKeys() {
        PooledIntMap map = PooledIntMap.create().put(7, 70).put(2, null).put(5, 50).put(7, 71);
        assertEquals(3, map.size());
        assertEquals(2, map.keyAt(0));
        assertEquals(5, map.keyAt(1));
        assertEquals(71, (int) map.<Integer>valueAt(2));

        assertNull(map.getOrDefault(2, "absent"));
        assertEquals("absent", map.getOrDefault(4, "absent"));
        assertEquals(-1, (int) PooledIntMap.getOrDefaultOf(null, 5, -1));
        assertEquals(50, (int) PooledIntMap.getOrDefaultOf(map, 5, -1));
    }
}
