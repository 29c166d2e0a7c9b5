/*
 * Base fragment that turns every onResume into an onVisible call for subclasses, and starts
 * activities with an optional Bundle under the "data" extra.
 */
package base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so the fragment is fully resumed when a subclass refreshes.
        onVisible();
    }

    /**
     * 每次界面可见时调用，子类在此刷新数据
     */
    public void onVisible() {
        //nothing
    }

    /**
     * 清空子类的控件缓存
     */
    public abstract void clearFindViewByIdCache();

    /**
     * 跳转到另一个界面，bundle放在"data"中（BaseActivity从这里读取）
     */
    public void startActivityWithBundle(Context context, Bundle bundle, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        // A null bundle adds no extra at all, so the receiver finds no "data" key rather than an
        // empty bundle.
        if (bundle != null) {
            intent.putExtra("data", bundle);
        }
        context.startActivity(intent);
    }

    public void openActivity(Context context, Class<?> clazz) {
        startActivityWithBundle(context, null, clazz);
    }
}
