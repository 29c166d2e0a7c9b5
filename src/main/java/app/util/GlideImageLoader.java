/*
 * Loads images into ImageViews with Glide, showing the logo while loading and on failure, and
 * turns relative paths into full URLs on the configured image server. The Context and Fragment
 * overloads differ only in which lifecycle Glide ties the request to.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calviza.yifenqian.R;

/**
 * 图片加载（Glide），加载中和失败时显示logo
 */
public final class GlideImageLoader {
    private static final GlideImageLoader instance = new GlideImageLoader();

    private final RequestOptions options = new RequestOptions()
            .placeholder(R.mipmap.logonew512512)
            .error(R.mipmap.logonew512512);

    private GlideImageLoader() {}

    public static GlideImageLoader getInstance() {
        return instance;
    }

    public void loadImage(Context context, String imageUrl, ImageView imageView) {
        Glide.with(context).load(fullUrl(imageUrl)).apply(options).into(imageView);
    }

    public void loadImage(Fragment fragment, String imageUrl, ImageView imageView) {
        Glide.with(fragment).load(fullUrl(imageUrl)).apply(options).into(imageView);
    }

    // 非http开头的相对路径补全服务器地址
    private static String fullUrl(String imageUrl) {
        // A null URL passes through unchanged, and any string starting with "http", "https"
        // included, is kept as is.
        if (imageUrl != null && !imageUrl.startsWith("http")) {
            return AppConfig.imageBaseUrl() + imageUrl;
        }
        return imageUrl;
    }
}
