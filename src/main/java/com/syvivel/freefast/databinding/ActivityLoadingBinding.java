package com.syvivel.freefast.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

/**
 * Of the view arguments only the progress bar, which the activity reads, is kept in a field.
 */
public abstract class ActivityLoadingBinding extends ViewDataBinding {
    public final ProgressBar loadingProgressbar;

    public ActivityLoadingBinding( Object _bindingComponent,  View _root,  int _localFieldCount,  ImageView appName,  ImageView iconImg,  ProgressBar loadingProgressbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingProgressbar = loadingProgressbar;
    }
}
