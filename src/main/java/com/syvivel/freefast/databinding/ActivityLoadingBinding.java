package com.syvivel.freefast.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

/**
 * The view arguments are accepted but none is kept in a field, so this class exposes no views.
 */
public abstract class ActivityLoadingBinding extends ViewDataBinding {
    public ActivityLoadingBinding( Object _bindingComponent,  View _root,  int _localFieldCount,  ImageView appName,  ImageView iconImg,  ProgressBar loadingProgressbar) {
        super(_bindingComponent, _root, _localFieldCount);
    }
}
