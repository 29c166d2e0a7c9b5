/*
 * Loads an image URL into an ImageView with Glide, showing the app logo while loading and when
 * loading fails.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.calviza.yifenqian.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public final class ImageLoader {
    public static final ImageLoader INSTANCE = new ImageLoader();

    private ImageLoader() {}

    public final void loadImage(Context context, String imageUrl, ImageView imageView) {
        // 非http开头的相对路径补全服务器地址
        if (!imageUrl.startsWith("http")) {
            imageUrl = System.getProperty("app.imageBaseUrl", "http://203.0.113.1:8000/") + imageUrl;
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.mipmap.logonew512512);
        requestOptions.error(R.mipmap.logonew512512);
        Glide.with(context).load(imageUrl).apply(requestOptions).into(imageView);
    }
}
