package io.nn.lpop;

import android.view.View;

import androidx.annotation.NonNull;

/** A class that holds the views of one inflated layout. */
public interface ViewBinding {
  /**
   * Implementations return the inflated layout's top view, never null.
   */
  @NonNull
  View getRoot();
}
