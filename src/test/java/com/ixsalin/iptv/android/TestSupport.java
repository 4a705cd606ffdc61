package com.ixsalin.iptv.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalin.iptv.android.database.AppDatabase;
import com.moon.tools.player.R;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the Robolectric tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Lets background tasks finish and runs what they post, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // A 10 s wall-clock limit; the condition is checked after each idle, so one that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs work posted to the main looper, such as onPostExecute sent from
            // BackgroundTask's executor thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                // Gives the real background thread time to finish before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The database singleton outlives Robolectric's application; each test starts a new one. */
    public static void resetDatabase() {
        try {
            // Looks the field up by the name "instance"; renaming it makes every test fail here
            // with an AssertionError.
            Field instance = AppDatabase.class.getDeclaredField("instance");
            instance.setAccessible(true);
            AppDatabase previous = (AppDatabase) instance.get(null);
            if (previous != null) {
                // Closed before the field is cleared, so no open database carries over into the
                // next test.
                previous.close();
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the list out on a large screen and returns the holder at the position. */
    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // 20000 px of height lays out every row up to the position; a row that is not laid out has
        // no holder and gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Clicks the option of the long-press popup that shows the label. */
    @SuppressWarnings("unchecked")
    public static void chooseInPopup(PopupWindow popup, String label) {
        RecyclerView options = popup.getContentView().findViewById(R.id.recycler_popup);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) options.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder for each row, bound directly, so the popup list needs no layout.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(options, 0);
            adapter.bindViewHolder(holder, i);
            // Expects the row's root view to be the TextView holding the label.
            if (label.equals(((TextView) holder.itemView).getText().toString())) {
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no popup option " + label);
    }

    /** Inserts a row of column, value pairs (a boolean is stored as 1 or 0). */
    public static void insert(String table, Object... columns) {
        ContentValues values = new ContentValues();
        // Read as column, value pairs; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columns.length; i += 2) {
            // Every value is stored as text: true becomes "1", and null becomes "null".
            values.put((String) columns[i], String.valueOf(columns[i + 1] instanceof Boolean
                    ? ((Boolean) columns[i + 1] ? 1 : 0) : columns[i + 1]));
        }
        // SQLiteDatabase.insert reports a failed insert by returning -1 instead of throwing.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert(table, null, values);
    }
}
