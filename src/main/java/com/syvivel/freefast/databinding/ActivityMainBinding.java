/*
 * Declares the main screen binding. It holds fields for six views plus two bindable variables, a
 * view model and the activity. The constructor receives all thirteen mapped views but keeps only
 * those six; the icons, hint text, Lottie view, group and state image passed to it are not stored.
 * Subclasses set the two variables through the abstract setters.
 */
package com.syvivel.freefast.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.syvivel.freefast.page.main.MainActivity;
import com.syvivel.freefast.page.main.MainViewModel;

public abstract class ActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView downloadSpeedText;
    @NonNull
    public final FrameLayout homeAdFrame;
    @NonNull
    public final LinearLayout regionButton;
    @NonNull
    public final  ImageView connectButton;
    @NonNull
    public final TextView uploadSpeedText;
    /**
     * Should be changed through setViewModel. In ActivityMainBindingImpl that setter also marks
     * the binding dirty and requests a rebind, which a direct field write skips.
     */
    @Bindable
    public MainViewModel mViewModel;
    /**
     * ActivityMainBindingImpl reads this field at tap time to route clicks, not while binding
     * views.
     */
    @Bindable
    public MainActivity mMainActivity;

    public ActivityMainBinding( Object _bindingComponent,  View _root,  int _localFieldCount,  ImageView connectBgBtn,  LottieAnimationView connectBgLottie,  TextView statusText,  Group connectingGroup,  ImageView downloadIcon,  TextView downloadSpeedText,  FrameLayout homeAdFrame,  LinearLayout regionButton,  TextView tapHintTx,  ImageView connectButton,  ImageView uploadIcon,  TextView uploadSpeedText,  ImageView vpnStateImg) {
        super(_bindingComponent, _root, _localFieldCount);
        this.statusText = statusText;
        this.downloadSpeedText = downloadSpeedText;
        this.homeAdFrame = homeAdFrame;
        this.regionButton = regionButton;
        this.connectButton = connectButton;
        this.uploadSpeedText = uploadSpeedText;
    }

    /**
     * Null is accepted. With no model, ActivityMainBindingImpl binds null text and makes both
     * buttons unclickable.
     */
    public abstract void setViewModel(@Nullable MainViewModel viewModel);

    public abstract void setMainActivity(@Nullable MainActivity mainActivity);

}
