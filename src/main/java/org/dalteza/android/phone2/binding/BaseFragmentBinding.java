/*
 * Abstract data-binding base for the startup fragment layout. The subclass constructor locates the
 * two buttons, the linear layout and the player view and passes them in, and this class exposes
 * them as final public fields. Next to them it holds a bindable fragment variable that subclasses
 * store and then bind.
 */
package org.dalteza.android.phone2.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;

import org.dalteza.android.phone2.activity.StartupFragment;

public abstract class BaseFragmentBinding extends ViewDataBinding {

    // ViewDataBinding is a framework class
    protected BaseFragmentBinding(Object bindingComponent, View root, int localFieldCount, Button firstButton, Button secondButton, LinearLayout linearLayout, PlayerView playerView) {
        super(bindingComponent, root, localFieldCount);
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.linearLayout = linearLayout;
        this.playerView = playerView;
    }

    @Bindable
    protected StartupFragment fragment;

    @NonNull
    public final Button firstButton;

    @NonNull
    public final PlayerView playerView;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final Button secondButton;

    public abstract void setFragment(@Nullable StartupFragment fragment);


}
