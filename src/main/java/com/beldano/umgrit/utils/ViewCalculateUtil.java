/*
 * Applies sizes and margins to a view's existing layout params and then reassigns the params so
 * the view lays out again. Each horizontal number goes through ScreenUtils.getWidth and each
 * vertical one through getHeight. The sentinel sizes WRAP_CONTENT and MATCH_PARENT are copied
 * unchanged rather than converted. Each method assumes the view already has params of the type it
 * casts to.
 */
package com.beldano.umgrit.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewCalculateUtil {

    public static void setViewLayoutParam(View view, int width, int height, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        // The cast needs the view to sit in a RelativeLayout; params from another parent type
        // throw ClassCastException. Only this overload skips the update when there are no params
        // yet.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if(layoutParams != null) {
            // WRAP_CONTENT is -2 and MATCH_PARENT is -1, so these negative values must bypass
            // conversion; e.g. width -1 stays MATCH_PARENT while width 100 becomes getWidth(100).
            if(width == RelativeLayout.LayoutParams.WRAP_CONTENT|| width == RelativeLayout.LayoutParams.MATCH_PARENT){
                layoutParams.width = width;
            }else {
                layoutParams.width = ScreenUtils.getInstance().getWidth(width);
            }
            if(height == RelativeLayout.LayoutParams.WRAP_CONTENT|| height == RelativeLayout.LayoutParams.MATCH_PARENT){
                layoutParams.height = height;
            }else {
                layoutParams.height = ScreenUtils.getInstance().getHeight(height);
            }
            // Top and bottom margins go through getHeight and left and right through getWidth,
            // matching the axis each margin lies on.
            layoutParams.topMargin = ScreenUtils.getInstance().getHeight(topMargin);
            layoutParams.bottomMargin = ScreenUtils.getInstance().getHeight(bottomMargin);
            layoutParams.leftMargin = ScreenUtils.getInstance().getWidth(leftMargin);
            layoutParams.rightMargin = ScreenUtils.getInstance().getWidth(rightMargin);
            // setLayoutParams is needed even though the same object was edited, because it
            // requests a new layout pass.
            view.setLayoutParams(layoutParams);
        }
    }

    public static void setTextSize(TextView textView, int textSize) {
        // COMPLEX_UNIT_PX tells the TextView the number is already in pixels, and taking it from
        // getHeight ties text size to the vertical axis.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getInstance().getHeight(textSize));
    }

    public static void setViewLinearLayoutParam(View view, int width, int height) {
        // Requires LinearLayout params; unlike the RelativeLayout version there is no null check,
        // so a view without params throws here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if(width == RelativeLayout.LayoutParams.WRAP_CONTENT|| width == RelativeLayout.LayoutParams.MATCH_PARENT){
            layoutParams.width = width;
        }else {
            layoutParams.width = ScreenUtils.getInstance().getWidth(width);
        }
        if(height == RelativeLayout.LayoutParams.WRAP_CONTENT|| height == RelativeLayout.LayoutParams.MATCH_PARENT){
            layoutParams.height = height;
        }else {
            layoutParams.height = ScreenUtils.getInstance().getHeight(height);
        }
        view.setLayoutParams(layoutParams);
    }

    public static void setViewGroupLayoutParam(View view, int width, int height) {
        // Works under any parent since only width and height are set, but the params must not be
        // null.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(width == RelativeLayout.LayoutParams.WRAP_CONTENT|| width == RelativeLayout.LayoutParams.MATCH_PARENT){
            layoutParams.width = width;
        }else {
            layoutParams.width = ScreenUtils.getInstance().getWidth(width);
        }
        if(height == RelativeLayout.LayoutParams.WRAP_CONTENT|| height == RelativeLayout.LayoutParams.MATCH_PARENT){
            layoutParams.height = height;
        }else {
            layoutParams.height = ScreenUtils.getInstance().getHeight(height);
        }
        view.setLayoutParams(layoutParams);
    }

    public static void setViewLinearLayoutParam(View view, int width, int height, int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        if(width == RelativeLayout.LayoutParams.WRAP_CONTENT|| width == RelativeLayout.LayoutParams.MATCH_PARENT){
            layoutParams.width = width;
        }else {
            layoutParams.width = ScreenUtils.getInstance().getWidth(width);
        }
        if(height == RelativeLayout.LayoutParams.WRAP_CONTENT|| height == RelativeLayout.LayoutParams.MATCH_PARENT){
            layoutParams.height = height;
        }else {
            layoutParams.height = ScreenUtils.getInstance().getHeight(height);
        }
        layoutParams.topMargin = ScreenUtils.getInstance().getHeight(topMargin);
        layoutParams.bottomMargin = ScreenUtils.getInstance().getHeight(bottomMargin);
        layoutParams.leftMargin = ScreenUtils.getInstance().getWidth(leftMargin);
        layoutParams.rightMargin = ScreenUtils.getInstance().getWidth(rightMargin);
        view.setLayoutParams(layoutParams);
    }
}
