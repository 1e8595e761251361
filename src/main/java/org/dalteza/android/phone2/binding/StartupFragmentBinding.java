/*
 * Binds the startup fragment layout to a StartupFragment, so the first button calls its
 * playEnglishVideo and the second its playJapaneseVideo. Construction maps the layout's views into
 * an array, invalidates everything and requests a rebind. setFragment marks the fragment bit dirty
 * and requests another rebind. executeBindings then takes the dirty bits under the object lock and
 * installs or clears the two cached click listeners.
 */
package org.dalteza.android.phone2.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;

import org.dalteza.android.phone2.BR;
import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.activity.StartupFragment;

public class StartupFragmentBinding extends BaseFragmentBinding {

    // ViewDataBinding class is a framework class
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    /**
     * Sends views that are found by id alone to their slots in the bindings array: the player view
     * to slot 3 and the linear layout to slot 4.
     */
    private static final SparseIntArray viewIdMap;

    static {
        includedLayouts = null;

        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.playerView, 3);
        viewIdMap.put(R.id.linearlayout, 4);
    }

    /**
     * Listener instances are created on the first bind with a non-null fragment and then reused;
     * later binds only replace the fragment they point to.
     */
    private StartupFragmentBinding.GoClickListener goClickListener;
    private StartupFragmentBinding.HandleClickListener handleClickListener;

    /**
     * Bit 1 means the fragment changed and bit 2 means a full invalidation; the -1 set in the
     * constructor is cut to 2 by invalidateAll before the constructor returns.
     */
    private long dirtyFlags;

    @NonNull
    private final LinearLayout containerLayout;

    public StartupFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has five slots: 0 is the root container, 1 and 2 are the buttons, and 3 and 4
        // are the views from viewIdMap.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, viewIdMap));
    }

    private StartupFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (Button) bindings[1], (Button) bindings[2], (LinearLayout) bindings[4], (PlayerView) bindings[3]);
        this.dirtyFlags = -1L;
        // Clears the tags on the bound views once mapping has found them.
        this.firstButton.setTag((Object) null);
        this.secondButton.setTag((Object) null);
        this.containerLayout = (LinearLayout) bindings[0];
        this.containerLayout.setTag((Object) null);
        // Records this binding on the root view so it can be looked up from that view later.
        this.setRootTag(root);

        // Leaves the dirty flags at 2, so the first executeBindings wires the buttons even before
        // any fragment is set.
        this.invalidateAll();
    }

    public void setFragment(@Nullable StartupFragment fragment) {
        this.fragment = fragment;
        synchronized (this) {
            // The OR keeps bit 2 if a full invalidation has not yet been carried out.
            this.dirtyFlags |= 1L;
        }
        this.notifyPropertyChanged(BR.fragment);
        // requestRebind schedules executeBindings rather than running it at once.
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    protected void executeBindings() {
        long dirtyFlagsInEntireTree;
        synchronized (this) {
            // The flags are read and reset in one locked step, so a change made while bindings run
            // sets fresh bits and causes another pass instead of being lost.
            dirtyFlagsInEntireTree = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        StartupFragmentBinding.GoClickListener fragmentPlayEnglishVideoAndroidViewViewOnClickListener = null;
        StartupFragment fragment = this.fragment;
        StartupFragmentBinding.HandleClickListener fragmentPlayJapaneseVideoAndroidViewViewOnClickListener = null;
        // Masking with 3 tests both bits. After construction the flags are 2, and 2 & 3 = 2; after
        // a later setFragment alone they are 1, and 1 & 3 = 1. Either way the buttons are rebound.
        long dirtyFlagsInEntireTreeAndFragment = dirtyFlagsInEntireTree & 3L;
        if (dirtyFlagsInEntireTreeAndFragment != 0L) {
            // With a null fragment both listeners stay null, so the buttons below lose their click
            // listeners.
            if (fragment != null) {
                fragmentPlayEnglishVideoAndroidViewViewOnClickListener = this.goClickListener;
                if (fragmentPlayEnglishVideoAndroidViewViewOnClickListener == null) {
                    fragmentPlayEnglishVideoAndroidViewViewOnClickListener = new StartupFragmentBinding.GoClickListener();
                    this.goClickListener = fragmentPlayEnglishVideoAndroidViewViewOnClickListener;
                }
                // bind returns this same cached instance for a non-null fragment, and null for a
                // null one.
                fragmentPlayEnglishVideoAndroidViewViewOnClickListener = fragmentPlayEnglishVideoAndroidViewViewOnClickListener.bind(fragment);
                fragmentPlayJapaneseVideoAndroidViewViewOnClickListener = this.handleClickListener;
                if (fragmentPlayJapaneseVideoAndroidViewViewOnClickListener == null) {
                    fragmentPlayJapaneseVideoAndroidViewViewOnClickListener = new StartupFragmentBinding.HandleClickListener();
                    this.handleClickListener = fragmentPlayJapaneseVideoAndroidViewViewOnClickListener;
                }
                fragmentPlayJapaneseVideoAndroidViewViewOnClickListener = fragmentPlayJapaneseVideoAndroidViewViewOnClickListener.bind(fragment);
            }
        }

        if (dirtyFlagsInEntireTreeAndFragment != 0L) {
            // The listener is set even when it is null, which removes any listener left from an
            // earlier fragment.
            this.firstButton.setOnClickListener(fragmentPlayEnglishVideoAndroidViewViewOnClickListener);
            this.secondButton.setOnClickListener(fragmentPlayJapaneseVideoAndroidViewViewOnClickListener);
        }
    }

    /**
     * True while either dirty bit is still set, meaning executeBindings has not yet taken the last
     * change.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.fragment is accepted; any other id returns false and changes nothing.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (BR.fragment == variableId) {
            this.setFragment((StartupFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * No observable fields are tracked, since the base constructor receives a local field count of
     * 0.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Sends a click to the bound fragment's playEnglishVideo; bind returns null for a null
     * fragment, so no listener is then installed.
     */
    public static class GoClickListener implements View.OnClickListener {
        private StartupFragment fragment;

        public StartupFragmentBinding.GoClickListener bind(StartupFragment fragment) {
            this.fragment = fragment;
            return fragment == null ? null : this;
        }

        public void onClick(View view) {
            this.fragment.playEnglishVideo(view);
        }
    }

    /**
     * Sends a click to the bound fragment's playJapaneseVideo; like GoClickListener, bind returns
     * null for a null fragment.
     */
    public static class HandleClickListener implements View.OnClickListener {
        private StartupFragment fragment;

        public StartupFragmentBinding.HandleClickListener bind(StartupFragment fragment) {
            this.fragment = fragment;
            return fragment == null ? null : this;
        }

        public void onClick(View view) {
            this.fragment.playJapaneseVideo(view);
        }
    }
}
