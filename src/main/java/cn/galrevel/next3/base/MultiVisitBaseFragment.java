/*
 * Base fragment that inflates a layout chosen by the subclass, then runs the subclass hooks:
 * onActivityCreated calls initView with the inflated root and then initData, so the views exist
 * before data is loaded.
 */
package cn.galrevel.next3.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class MultiVisitBaseFragment extends Fragment {
    protected View rootView;
    protected Context mContext;

    abstract protected int getLayoutId();

    abstract protected void initView(View view);

    abstract protected void initData();

    public void refreshData() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // A zero layout id skips inflation, so rootView keeps its earlier value, which is null on
        // first creation.
        if (getLayoutId() != 0) {
            rootView = View.inflate(mContext, getLayoutId(), null);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(rootView);
        initData();
    }
}
