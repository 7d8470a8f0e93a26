/*
 * Builds a shared frame for titled screens. onCreate sets a base layout, tints the status bar,
 * then initView inflates the subclass layout into a frame and fills two title bars with the
 * subclass title. Both bars take colors from the user's selected color: when it equals the
 * default, dark back icons and black text are used, otherwise white ones. The abstract
 * setContentView and setTitle are called during super.onCreate, so subclass overrides must not
 * rely on fields the subclass assigns afterwards.
 */
package com.beldano.umgrit.activitys.face;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.umgrit.R;
import com.beldano.umgrit.activitys.BaseActivity;
import com.beldano.umgrit.utils.StatusBarTools;
import com.beldano.umgrit.utils.UserConfig;

public abstract class BaseTitleActivity extends BaseActivity {

    private FrameLayout flContent;
    private TextView tvBaseTitle;
    /**
     * Public so subclasses can look up their own views in it once super.onCreate has returned.
     */
    public View contentView;
    public String title;
    public Toolbar toolbar;
    private RelativeLayout rlBaseTitle;
    private ImageView imgBaseBack;
    private TextView tvCenterTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_title);
        // The third argument is true only when the user still has the default color.
        StatusBarTools.setActivityStatus(this, UserConfig.getUserSelectedColor(),
                UserConfig.getUserSelectedColor() == UserConfig.defaultColor);
        initView();
    }

    private void initView() {
        flContent = findViewById(R.id.fl_base_content);
        // Inflated without a parent, so the layout_ attributes on its root are dropped, and
        // addView at the end gives it the FrameLayout default of match_parent in both directions.
        contentView = View.inflate(this, setContentView(), null);
        // setTitle must return a string resource id; any other id makes getString throw.
        title = getResources().getString(setTitle());

        toolbar = findViewById(R.id.toolbar_base_title);
        tvBaseTitle = findViewById(R.id.tv_base_title);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden because tvBaseTitle shows the text instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setBackgroundColor(UserConfig.getUserSelectedColor());
        toolbar.setNavigationOnClickListener(view -> {
            finish();
        });
        toolbar.setNavigationIcon(UserConfig.getUserSelectedColor() == UserConfig.defaultColor ? R.drawable.back : R.drawable.back_white);
        tvBaseTitle.setText(setTitle());
        tvBaseTitle.setTextColor(UserConfig.getUserSelectedColor() ==
                UserConfig.defaultColor ? Color.BLACK : Color.WHITE);

        rlBaseTitle = findViewById(R.id.rl_base_title);
        imgBaseBack = findViewById(R.id.img_base_back);
        tvCenterTitle = findViewById(R.id.tv_center_title);
        rlBaseTitle.setBackgroundColor(UserConfig.getUserSelectedColor());
        imgBaseBack.setImageResource(UserConfig.getUserSelectedColor() != UserConfig.defaultColor ?
                R.drawable.back_white : R.drawable.back);
        tvCenterTitle.setText(setTitle());
        tvBaseTitle.setTextColor(UserConfig.getUserSelectedColor() !=
                UserConfig.defaultColor ? Color.WHITE : Color.BLACK);

        // Attached last, after both title bars are set up.
        flContent.addView(contentView);
    }

    //对外提供一个抽象方法，用于设置布局文件
    public abstract int setContentView();

    //对外提供抽象方法，用户设置title内容
    public abstract int setTitle();
}
