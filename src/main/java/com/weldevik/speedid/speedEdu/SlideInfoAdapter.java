/*
 * Shows each string of an HTML array as one pager page with previous and next buttons. The buttons
 * call back into the hosting SpeedEduMain to move between pages. On the last page the next button
 * reads as close and starts initSpeedEdu instead.
 */
package com.weldevik.speedid.speedEdu;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.weldevik.speedid.R;

public class SlideInfoAdapter extends PagerAdapter {

    /**
     * Must be a SpeedEduMain, since the button clicks cast it to that type.
     */
    Context context;
    String[] info;

    public SlideInfoAdapter(Context ctx, String[] info) {
        context = ctx;
        this.info = info;
    }

    @Override
    public int getCount() {
        return info.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated view itself, so the page key matches its view by
        // identity.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.speededu_tips_item, container, false);

        TextView tvTips = (TextView) view.findViewById(R.id.tv_tips);

        // From Android N on, the flagged fromHtml form is used with compact mode; older versions
        // use the single-argument form.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            tvTips.setText(Html.fromHtml(info[position], Html.FROM_HTML_MODE_COMPACT));
        }
        else {
            tvTips.setText(Html.fromHtml(info[position]));
        }

        TextView btnNext = (TextView) view.findViewById(R.id.btn);
        btnNext.setText(
                (position < info.length - 1) ? context.getString(R.string.next) : context.getString(R.string.close)
        );
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last page's button starts initSpeedEdu; every other page's button moves to
                // the next tip.
                if(position == info.length - 1) ((SpeedEduMain) context).initSpeedEdu();
                else ((SpeedEduMain) context).nextTips();
            }
        });

        TextView btnPrev = (TextView) view.findViewById(R.id.btn_prev);
        btnPrev.setText(context.getString(R.string.prev));
        // The first page has no previous button.
        btnPrev.setVisibility( (position == 0) ? View.GONE : View.VISIBLE );
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SpeedEduMain) context).prevTips();
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the root of the page layout is a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }
}
