package com.pelmerex.unityplugin;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row per InfoApp: its icon beside its name, description and label, and its banner under
 * them when it has one. The rows are built in code.
 */
public class MoreGameAdapter extends ArrayAdapter<InfoApp> {

    public MoreGameAdapter(Context context, List<InfoApp> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoApp item = getItem(position);
        Context context = getContext();

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(20, 20, 20, 20);

        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
        icon.setImageBitmap(item.icon);
        line.addView(icon);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams textsParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        textsParam.weight = 1;
        textsParam.leftMargin = 20;
        texts.setLayoutParams(textsParam);
        TextView name = new TextView(context);
        name.setText(item.app_name);
        name.setTextSize(16);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        texts.addView(name);
        TextView description = new TextView(context);
        description.setText(item.description);
        texts.addView(description);
        line.addView(texts);

        TextView label = new TextView(context);
        label.setText(item.label);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        line.addView(label);
        row.addView(line);

        if (item.banner != null) {
            ImageView banner = new ImageView(context);
            banner.setAdjustViewBounds(true);
            banner.setImageBitmap(item.banner);
            row.addView(banner);
        }
        return row;
    }
}
