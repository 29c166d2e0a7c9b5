/*
 * Gives paged list fragments a fixed creation sequence and a load-once trigger. onCreateView is
 * final, so subclasses supply only the pieces, and on each resume a loaded flag decides whether
 * lazyLoad still has to run. The context and the host activity are stored in onAttach for
 * subclasses to use later.
 */
package com.calviza.yifenqian.play.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import netdata.NetDataAdapter;

/**
 * Base of the paged list fragments. The view is built by reading the arguments, then createView,
 * then initViews. lazyLoad runs once per created view, when the page first shows (is resumed) in
 * its pager.
 */
public abstract class BaseListFragment extends Fragment {

    protected Activity mActivity;
    protected Context context;
    /**
     * Wraps the content view and the no-data view; subclasses return it from createView.
     */
    protected NetDataAdapter netDataAdapter;
    /**
     * Set to false by each onCreateView, and to true once lazyLoad has started for that view.
     */
    private boolean loaded;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.mActivity = requireActivity();
    }

    /**
     * The host activity, for the calls that need a Context.
     */
    protected Context getActivityContext() {
        return mActivity;
    }

    public abstract void readArguments();

    protected abstract View createView(LayoutInflater inflater);

    protected abstract void lazyLoad();

    protected abstract void initViews();

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readArguments();
        View rootView = createView(inflater);
        initViews();
        // Reset here so that a view rebuilt after onDestroyView loads again on its next resume.
        loaded = false;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageResume();
    }

    /**
     * Runs on every resume. The first one after the view was created starts the first load.
     */
    public void onPageResume() {
        // Later resumes find loaded true and skip, so returning to the page does not reload it.
        if (!loaded) {
            loaded = true;
            lazyLoad();
        }
    }
}
