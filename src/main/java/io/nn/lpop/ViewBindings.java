package io.nn.lpop;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/** Lookups used by the generated bindings. */
public final class ViewBindings {

  private ViewBindings() {
  }

  /** Finds the first descendant of {@code rootView} (not the root itself) with the given id. */
  @Nullable
  public static <T extends View> T findChildViewById(View rootView, int id) {
    // A leaf view has no children to search, so it gives null even when its own id matches.
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup group = (ViewGroup) rootView;
    for (int i = 0; i < group.getChildCount(); i++) {
      // findViewById checks the child itself first and then its descendants, depth first, in child
      // order.
      T view = group.getChildAt(i).findViewById(id);
      if (view != null) {
        return view;
      }
    }
    return null;
  }
}
