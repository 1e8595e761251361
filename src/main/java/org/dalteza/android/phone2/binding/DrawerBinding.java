/*
 * Base for drawer screens that keeps the root DrawerLayout and the LinearLayout content area. The
 * constructor also receives a NavigationView but stores only those two layouts.
 */
package org.dalteza.android.phone2.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public abstract class DrawerBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  protected DrawerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout contentLayout, DrawerLayout drawerLayout, NavigationView navigationView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.drawerLayout = drawerLayout;
  }
}
