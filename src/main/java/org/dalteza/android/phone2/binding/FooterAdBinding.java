/*
 * Wraps a footer layout whose root is a LinearLayout holding an ad view and a centre text view.
 * bind looks up each required child by id in turn. On the first missing one it leaves the labelled
 * block, turns that id into its resource name and throws NullPointerException naming it. Only the
 * root is stored, and getRoot returns it.
 */
package org.dalteza.android.phone2.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.gms.ads.AdView;

import org.dalteza.android.phone2.R;

public final class FooterAdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private FooterAdBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
      @NonNull TextView footerCenterText, @NonNull LinearLayout root) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FooterAdBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id looked up, so after a break it names exactly the view that was
    // not found.
    missingId: {
      id = R.id.adView;
      AdView adView = rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.footer_center_text;
      TextView footerCenterText = rootView.findViewById(id);
      if (footerCenterText == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;

      return new FooterAdBinding((LinearLayout) rootView, adView, footerCenterText, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
