/*
 * Shows one image in a zoomable view, loaded by Glide from the "url" string extra of the starting
 * Intent, under a fixed title with a back control that finishes the activity. initView must run
 * after setContentView, because every view it looks up comes from activity_pic_detail.
 */
package com.jalvolia.zhengju.cloud.pic_detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.ui.ZoomImageView;

public class PicDetailActivity extends AppCompatActivity {

    //返回图标视图
    private RelativeLayout rl_back_icon;
    //标题
    private TextView tv_title;
    //缩放视图
    private ZoomImageView iv_zoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_detail);
        initView();
    }

    private void initView() {
        iv_zoom = findViewById(R.id.iv_zoom);
        //标题
        tv_title = (TextView) findViewById(R.id.tv_title);
        //返回图标
        rl_back_icon = (RelativeLayout) findViewById(R.id.rl_back_icon);
        //显示标题
        tv_title.setText("图片详情");
        //显示返回图标
        rl_back_icon.setVisibility(View.VISIBLE);

        rl_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//结束当前Activity,即返回上一个Activity
            }
        });

        // The image source comes only from the "url" extra, so the caller has to put it on the
        // Intent before starting this activity.
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        Glide.with(this).load(url).into(iv_zoom);
    }
}
