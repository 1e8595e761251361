/*
 * Declares the typed view holder for the about screen: final references to its text view, image
 * buttons, two plain buttons and the included toolbar binding, plus static factories that build
 * one from the about layout. Both factories end in inflateWithComponent, which asks
 * ViewDataBinding.inflateInternal for a binding of R.layout.about and casts the result. The object
 * returned is the concrete subclass that the data binding library pairs with that layout.
 */
package org.dalteza.android.phone2.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.dalteza.android.phone2.R;

public abstract class AboutBinding extends ViewDataBinding {
  @NonNull
  public final TextView aboutContent;

  @NonNull
  public final ImageButton facebookButton;

  @NonNull
  public final ImageButton facebookButton2;

  @NonNull
  public final ImageButton linkedInButton;

  @NonNull
  public final Button ossListButton;

  @NonNull
  public final Button privacyPolicyButton;

  @NonNull
  public final ImageButton twitterButton;

  @NonNull
  public final ImageButton webButton;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Subclasses pass views they have already looked up in the inflated layout; the first three
   * arguments go unchanged to ViewDataBinding.
   */
  protected AboutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView aboutContent, ImageButton facebookButton, ImageButton facebookButton2,
      ImageButton linkedInButton, ImageButton logoButton, Button ossListButton,
      Button privacyPolicyButton, ImageButton twitterButton, ImageButton webButton,
      ImageButton webButton2, ToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aboutContent = aboutContent;
    this.facebookButton = facebookButton;
    this.facebookButton2 = facebookButton2;
    this.linkedInButton = linkedInButton;
    this.ossListButton = ossListButton;
    this.privacyPolicyButton = privacyPolicyButton;
    this.twitterButton = twitterButton;
    this.webButton = webButton;
    this.toolbar = toolbar;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses whatever default DataBindingComponent is currently set on DataBindingUtil, so a
    // component installed there applies to every screen inflated this way.
    return inflateWithComponent(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static AboutBinding inflateWithComponent(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToParent false returns a detached root; the caller places getRoot()
    // into a window or hierarchy itself.
    return ((AboutBinding)ViewDataBinding.inflateInternal(inflater, R.layout.about, null, false, component));
  }
}
