/*
 * Loads the wins each time its view is created. onCreateView builds a ListView with a plain
 * ArrayAdapter, then asks successRecord for page 1 of this machine with PAGE_SIZE rows, and fills
 * the adapter when the answer arrives. Until then, or after a failure, the empty view is shown.
 */
package com.calviza.yifenqian.play.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.http.RetrofitService;
import com.calviza.yifenqian.http.response.HttpResult;
import com.calviza.yifenqian.http.response.MyCallback;
import com.calviza.yifenqian.play.bean.SuccessRecord;

import java.util.ArrayList;

import app.util.LogUtil;

/**
 * The "最近抓中" tab of the play screens: the latest wins on this machine, one plain row each.
 */
public class RecentCatchFragment extends Fragment {
    /**
     * Only page 1 is ever requested, so this size covers the whole list.
     */
    private static final int PAGE_SIZE = 20;

    public static Fragment newInstance(int machineId) {
        RecentCatchFragment fragment = new RecentCatchFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreateView reads back through requireArguments.
        args.putInt("machineId", machineId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recent_catch, container, false);
        ListView list = root.findViewById(R.id.list_recent_catch);
        // The list shows txt_recent_empty whenever the adapter holds no rows.
        list.setEmptyView(root.findViewById(R.id.txt_recent_empty));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        RetrofitService.createAPI().successRecord(requireArguments().getInt("machineId"), 1, PAGE_SIZE)
                .enqueue(new MyCallback<SuccessRecord, HttpResult<SuccessRecord>>() {
                    @Override
                    public void onSuccess(SuccessRecord record) {
                        // A null result leaves the list as it was, with the empty text still
                        // showing.
                        if (record == null || record.getVoList() == null) {
                            return;
                        }
                        ArrayList<String> rows = new ArrayList<>();
                        for (SuccessRecord.Record r : record.getVoList()) {
                            rows.add(r.getUserName() + "  " + r.getCreateTime());
                        }
                        // Clearing first means the new rows replace the old ones instead of being
                        // appended.
                        adapter.clear();
                        adapter.addAll(rows);
                    }

                    @Override
                    public void onAutoLogin() {
                    }

                    @Override
                    public void onFailed(HttpResult.ErrorCtx errorCtx) {
                        // A missing context logs "null" as the message.
                        LogUtil.d("successRecord failed: " + (errorCtx == null ? null : errorCtx.getErrorMsg()));
                    }
                });
        return root;
    }
}
