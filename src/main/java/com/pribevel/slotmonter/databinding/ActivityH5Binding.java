// Written by hand as Android's view binding generator would write it for res/layout/activity_h5.xml:
// no binding generator runs in this build.
package com.pribevel.slotmonter.databinding;

import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.pribevel.slotmonter.R;

public final class ActivityH5Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final SeekBar sbSeek;

  @NonNull
  public final WebView wvH5;

  /**
   * Each field is looked up by id under the root, so a field is null if the layout lacks that id.
   */
  private ActivityH5Binding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.ivLoading = rootView.findViewById(R.id.ivLoading);
    this.sbSeek = rootView.findViewById(R.id.sbSeek);
    this.wvH5 = rootView.findViewById(R.id.wvH5);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityH5Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false, so the caller attaches the root, as
    // BaseActivity does through setContentView. The cast requires the layout's root to be a
    // FrameLayout.
    return new ActivityH5Binding((FrameLayout) inflater.inflate(R.layout.activity_h5, null, false));
  }
}
