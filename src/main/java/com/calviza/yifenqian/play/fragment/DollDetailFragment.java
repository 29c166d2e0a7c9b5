/*
 * Shows one machine's details whichever arrives first, the data or the view: setMachineDetail and
 * onCreateView both call showDetail, which fills the view only when both are present. The machine
 * stays stored across view rebuilds, so a recreated view is filled again at once.
 */
package com.calviza.yifenqian.play.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.play.bean.MachineDetailBean;

import app.util.AppConfig;
import app.util.GlideImageLoader;

/**
 * The "娃娃详情" tab of the play screens: the machine's name, price and doll picture. The machine
 * may arrive before the view exists; it is shown as soon as both are there.
 */
public class DollDetailFragment extends Fragment {
    private MachineDetailBean machineDetail;
    private View root;

    public static DollDetailFragment newInstance() {
        return new DollDetailFragment();
    }

    public void setMachineDetail(MachineDetailBean machineDetail) {
        this.machineDetail = machineDetail;
        showDetail();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_doll_detail, container, false);
        showDetail();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view stops a later setMachineDetail from writing into a destroyed layout;
        // the data is then shown on the next onCreateView.
        root = null;
    }

    private void showDetail() {
        if (root == null || machineDetail == null) {
            return;
        }
        ((TextView) root.findViewById(R.id.txt_detail_name)).setText(machineDetail.getName());
        ((TextView) root.findViewById(R.id.txt_detail_coin)).setText(machineDetail.getCoin() + " 铜板/次");
        String image = machineDetail.getImagePath();
        // With no image path, the picture is left as the layout set it.
        if (image != null && !image.isEmpty()) {
            // A relative path is joined to the image base URL; a value starting with "http", https
            // included, is used as is.
            String url = image.startsWith("http") ? image : AppConfig.imageBaseUrl() + image;
            GlideImageLoader.getInstance().loadImage(getContext(), url, (ImageView) root.findViewById(R.id.img_detail_doll));
        }
    }
}
