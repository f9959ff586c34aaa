/*
 * An androidx LruCache sized to 10, which with the default per-entry size of one holds at most ten
 * entries.
 */
package com.google.android.gms.internal.base;

import androidx.collection.LruCache;

public final class zam extends LruCache {
    public zam() {
        super(10);
    }
}
