package com.ixsalin.iptv.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixsalin.iptv.android.database.AppDatabase;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the Robolectric tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Lets background tasks finish and runs what they post, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The database singleton outlives Robolectric's application; each test starts a new one. */
    public static void resetDatabase() {
        try {
            Field instance = AppDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            AppDatabase previous = (AppDatabase) instance.get(null);
            if (previous != null) {
                previous.close();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
