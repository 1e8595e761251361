/*
 * Shared base for both four-card layouts: it holds the four card views, an optional image and the
 * bindable ModeSelectListener, which subclasses store through setViewModel. Each subclass passes
 * its found ImageView to one of the two image parameters, and only the last one, image, is kept.
 */
package org.dalteza.android.phone2.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.dalteza.android.phone2.listener.ModeSelectListener;

public abstract class CardItemBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardFirst;

  @NonNull
  public final CardView cardSecond;

  @NonNull
  public final CardView cardThird;

  @NonNull
  public final CardView cardFourth;

  /**
   * Nullable because one subclass passes null for this parameter.
   */
  @Nullable
  public final ImageView image;

  @Bindable
  protected ModeSelectListener mViewModel;

  protected CardItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardFirst, CardView cardSecond, CardView cardThird, CardView cardFourth,
      ImageView imageView, ImageView image) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardFirst = cardFirst;
    this.cardSecond = cardSecond;
    this.cardThird = cardThird;
    this.cardFourth = cardFourth;
    this.image = image;
  }

  public abstract void setViewModel(@Nullable ModeSelectListener viewModel);
}
