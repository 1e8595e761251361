/*
 * Wraps a footer whose LinearLayout root must contain footer_center_text. bind throws
 * NullPointerException with that id's resource name when the view is absent, and otherwise returns
 * a wrapper that keeps only the root.
 */
package org.dalteza.android.phone2.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import org.dalteza.android.phone2.R;

public final class FooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FooterBinding(@NonNull LinearLayout rootView, @NonNull TextView footerCenterText,
      @NonNull LinearLayout root) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return and falls through to the error path with id set.
    missingId: {
      id = R.id.footer_center_text;
      TextView footerCenterText = rootView.findViewById(id);
      if (footerCenterText == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException.
      LinearLayout root = (LinearLayout) rootView;

      return new FooterBinding((LinearLayout) rootView, footerCenterText, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
