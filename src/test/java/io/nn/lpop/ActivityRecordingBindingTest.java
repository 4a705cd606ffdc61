/*
 * Checks under Robolectric how ActivityRecordingBinding handles its fragment container. Inflating
 * the binding must give a fragmentContainer field that is the same view found by id in the root.
 * Binding a view without that id must throw a NullPointerException that names the id.
 */
package io.nn.lpop;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.moon.tools.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecordingBindingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void inflateBindsTheFragmentContainer() {
        ActivityRecordingBinding binding = ActivityRecordingBinding.inflate(LayoutInflater.from(context));
        assertSame(binding.fragmentContainer, binding.getRoot().findViewById(R.id.fragment_container));
    }

    @Test
    public void bindOfALayoutWithoutTheContainerNamesTheMissingId() {
        // A new FrameLayout has no children, so the fragment_container lookup inside bind cannot
        // succeed.
        NullPointerException error = assertThrows(NullPointerException.class,
                () -> ActivityRecordingBinding.bind(new FrameLayout(context)));
        // Only the suffix is compared, so any package prefix in the resource name doesn't matter.
        // The message doubles as the failure text, showing what was actually thrown.
        assertTrue(error.getMessage(), error.getMessage().endsWith("id/fragment_container"));
    }
}
