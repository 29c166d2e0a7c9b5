/*
 * Stacks a subclass's content view and a caller-supplied no-data view in one FrameLayout and flips
 * their visibility: showContent checks getNetData, showEmpty hides the content, and setLoggedIn
 * chooses between them. The views switch only when one of these three is called, since nothing
 * here watches the data.
 */
package netdata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collection;

/**
 * Root view of a list page that switches between its content view and a no-data view. Tapping the
 * no-data view reloads through loadNetData. The content view shows until the first load ends.
 */
public abstract class NetDataAdapter extends FrameLayout {

    private final View contentView;
    private final View noDataView;

    public NetDataAdapter(Context context, View noDataView) {
        super(context);
        this.noDataView = noDataView;
        // getContentView runs inside this constructor, before any subclass constructor body, so it
        // can use only state that exists by then.
        this.contentView = getContentView();
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(noDataView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        noDataView.setVisibility(View.GONE);
        // A tap on the no-data view only starts loadNetData and does not switch views itself.
        noDataView.setOnClickListener(v -> loadNetData());
    }

    /**
     * The list behind the page; null or an empty collection means there is nothing to show.
     */
    public abstract Object getNetData();

    protected abstract View getContentView();

    /**
     * Loads the first page again.
     */
    protected abstract void loadNetData();

    /**
     * Shows the content view, or the no-data view while getNetData is empty.
     */
    public void showContent() {
        Object data = getNetData();
        // Only null and empty Collections count as no data: an empty array or map is not a
        // Collection and still shows the content view.
        if (data == null || (data instanceof Collection && ((Collection<?>) data).isEmpty())) {
            showEmpty();
            return;
        }
        contentView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }

    public void showEmpty() {
        contentView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    /**
     * Without a session nothing can be listed, so the no-data view (with its reload) shows.
     */
    public void setLoggedIn(boolean loggedIn) {
        if (loggedIn) {
            showContent();
        } else {
            showEmpty();
        }
    }
}
