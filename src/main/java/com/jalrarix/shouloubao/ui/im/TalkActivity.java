/*
 * Shows two tabs under a shared top bar, each with a label and an icon inflated from
 * talk_tab_layout. The tab tagged "0" opens IMContactActivity and the one tagged "1" opens
 * ReserveActivity. The intent's type extra picks the starting tab and defaults to 0.
 */
package com.jalrarix.shouloubao.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseTabActivity;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.ui.view.Topbar;

public class TalkActivity extends BaseTabActivity {

    public static final String INTENT_TYPE = "type";

    /**
     * Index of the reservation tab, to pass as the type extra.
     */
    public static final int TYPE_YY = 1;

    private int type;

    private TabHost tabhost;

    private View tkView;

    private View yyView;

    private Topbar topbar;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.talk_layout);

        type = getIntent().getIntExtra(INTENT_TYPE, 0);

        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitle(R.string.text_home_message_box);
        tabhost = getTabHost();
        initTabView();
        // setCurrentTab takes an index, so type has to be 0 or 1 to match the two tabs initTabView
        // has just added.
        tabhost.setCurrentTab(type);
    }

    /**
     * Both tabs are built the same way, and the tag given to each addTab call equals that tab's
     * index.
     */
    private void initTabView() {
        tkView = LayoutInflater.from(this).inflate(R.layout.talk_tab_layout,
                null);
        TextView tkTexView = (TextView) tkView.findViewById(R.id.text);
        ImageView tkImageView = (ImageView) tkView.findViewById(R.id.icon);
        tkTexView.setText(R.string.text_tab_tk);
        tkImageView.setImageResource(R.drawable.icon_tk);
        Intent intentTk = new Intent(this, IMContactActivity.class);
        addTab("0", tkView, intentTk);

        yyView = LayoutInflater.from(this).inflate(R.layout.talk_tab_layout,
                null);
        TextView yyTexView = (TextView) yyView.findViewById(R.id.text);
        ImageView yyImageView = (ImageView) yyView.findViewById(R.id.icon);
        yyTexView.setText(R.string.text_tab_yy);
        yyImageView.setImageResource(R.drawable.icon_yy);
        Intent intentYy = new Intent(this, ReserveActivity.class);
        addTab("1", yyView, intentYy);

    }
}
