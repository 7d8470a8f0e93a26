/*
 * Reports to an optional listener, on each scroll change, whether the vertical offset is zero, so
 * the flag arrives repeatedly, not only when the top is reached.
 */
package com.beldano.umgrit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells its listener whether the page is scrolled to its top.
 */
public class ScrollWebView extends WebView {

    private OnScrollTopListener onScrollTopListener;

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollTopListener != null) {
            // t is the new vertical scroll offset; any value above zero reports false.
            onScrollTopListener.onPageTop(t == 0);
        }
    }

    public void setOnScrollTopListener(OnScrollTopListener listener) {
        this.onScrollTopListener = listener;
    }

    public interface OnScrollTopListener {
        void onPageTop(boolean isTop);
    }
}
