package com.google.android.gms.internal.base;

import unnamed.BoundedCache;

/**
 * Each instance caps the base cache at 10 entries.
 */
public final class zam extends BoundedCache {
    public zam() {
        super(10);
    }
}
