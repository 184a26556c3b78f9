/*
 * The app's adapter for its club cover flow (TableListActivity imports it from the package of the
 * FancyCoverFlow replacement beside it): one card per club, its image with its name and member
 * count under it; the card at the chosen position is marked.
 */
package com.example.fancycoverflow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import tordalix.mobile.conditionchat.model.ConditionItem;
import tordalix.mobile.conditionchat.model.ImageDownloader;

public class FancyCoverFlowSampleAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ConditionItem> items;
    private int selectPos = -1;

    public FancyCoverFlowSampleAdapter(Context context, ArrayList<ConditionItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setnSelectPos(int position) {
        selectPos = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ConditionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout card = (FrameLayout) convertView;
        if (card == null) {
            card = new FrameLayout(context);
            card.setLayoutParams(new Gallery.LayoutParams(dp(120), dp(150)));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            card.addView(image, new FrameLayout.LayoutParams(-1, -1));
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setBackgroundColor(0x99000000);
            label.setPadding(dp(4), dp(4), dp(4), dp(4));
            card.addView(label, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        }
        ConditionItem item = items.get(position);
        ImageView image = (ImageView) card.getChildAt(0);
        TextView label = (TextView) card.getChildAt(1);
        String name = item.getValue() == null || item.getValue().length() == 0 ? item.getText() : item.getValue();
        label.setText(name + "\n" + item.getCount() + "명");
        label.setTypeface(null, position == selectPos ? Typeface.BOLD : Typeface.NORMAL);
        card.setBackgroundColor(position == selectPos ? 0xFFFF6F91 : 0xFFDDDDDD);
        card.setPadding(dp(3), dp(3), dp(3), dp(3));
        image.setImageDrawable(null);
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            ImageDownloader.loadImage(context, item.getDescription(), image, null, Glide.with(context));
        }
        return card;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
