// Stand-in for the demievil RefreshLayout library (not served by any registry): pull-to-refresh that also asks for more when its list is pulled up at the end.
package com.demievil.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private final int touchSlop;
    private ListView childView;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private float downY;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setChildView(ListView childView) {
        this.childView = childView;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * Only a flag here; the library's setLoading also adds or removes a footer view in the list.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downY - event.getY() > touchSlop && isAtEnd()) {
            onLoadListener.onLoad();
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isAtEnd() {
        if (loading || onLoadListener == null || childView == null) return false;
        ListAdapter adapter = childView.getAdapter();
        return adapter != null && adapter.getCount() > 0
                && childView.getLastVisiblePosition() == adapter.getCount() - 1;
    }
}
