/*
 * Edit text that passes its whole current text to a listener after each change.
 */
package com.beldano.umgrit.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框，每次文字变化后把当前文字交给监听
 */
public class SearchEditText extends EditText {

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds one more watcher without removing earlier ones, so two calls give two
     * notifications per edit.
     */
    public void setTextChangedListener(final OnTextChangedListener listener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after the edit is applied, so the string is the whole field, including
                // after setText calls.
                listener.onTextChanged(s.toString());
            }
        });
    }
}
