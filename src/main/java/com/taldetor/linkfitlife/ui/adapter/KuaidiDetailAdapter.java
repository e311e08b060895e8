/*
 * Shows KuaidiDetailSub entries for a ListView as a timeline of date, time and status text. When
 * setDeliveryStatus was given 3 or 4, row 0 is highlighted with the complete icon and orange text,
 * and its top line is hidden. Every other row, and every row under any other status, uses the
 * delivery icon and grey text.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.KuaidiDetailSub;

import java.util.List;

public class KuaidiDetailAdapter extends BaseAdapter {
    private Context context;
    private List<KuaidiDetailSub> details;
    /**
     * This stays 0 until setDeliveryStatus is called, which gives every row the plain style.
     */
    private int deliveryStatus;

    public KuaidiDetailAdapter(Context context, List<KuaidiDetailSub> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    public KuaidiDetailSub getDetail(int index) {
        return details.get(index);
    }

    @Override
    public Object getItem(int index) {
        return getDetail(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View v, ViewGroup group) {
        ViewHolder holder;
        if (v == null) {
            // Inflating with a null parent drops the layout parameters on the layout's root.
            v = LayoutInflater.from(this.context).inflate(R.layout.item_kuaidi_detail, null);
            holder = new ViewHolder();
            holder.dateText = (TextView) v.findViewById(R.id.tv_time_date);
            holder.hourText = (TextView) v.findViewById(R.id.tv_time_hour);
            holder.statusText = (TextView) v.findViewById(R.id.tv_status);
            holder.iconView = (ImageView) v.findViewById(R.id.iv_img);
            holder.topLine = v.findViewById(R.id.line_top);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        KuaidiDetailSub detail = getDetail(pos);
        // getTime must contain a space: the text before it goes to dateText and the text after it
        // to hourText. A string without a space makes the [1] index throw.
        holder.dateText.setText(detail.getTime().split(" ")[0]);
        holder.hourText.setText(detail.getTime().split(" ")[1]);
        holder.statusText.setText(detail.getStatus());
        // Each branch sets the visibility, the icon and all three colours, so a recycled view
        // never keeps the styling of its previous row.
        if (deliveryStatus == 3 || deliveryStatus == 4) {
            if (pos == 0) {
                holder.topLine.setVisibility(View.INVISIBLE);
                holder.iconView.setImageResource(R.mipmap.kuaidi_complete);
                holder.dateText.setTextColor(Color.parseColor("#ff7712"));
                holder.hourText.setTextColor(Color.parseColor("#ff7712"));
                holder.statusText.setTextColor(Color.parseColor("#ff7712"));
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.mipmap.kuaidi_devery);
                holder.dateText.setTextColor(Color.parseColor("#A0A0A0"));
                holder.hourText.setTextColor(Color.parseColor("#A0A0A0"));
                holder.statusText.setTextColor(Color.parseColor("#A0A0A0"));
            }
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.mipmap.kuaidi_devery);
            holder.dateText.setTextColor(Color.parseColor("#A0A0A0"));
            holder.hourText.setTextColor(Color.parseColor("#A0A0A0"));
            holder.statusText.setTextColor(Color.parseColor("#A0A0A0"));
        }
        return v;
    }

    /**
     * This does not refresh the list itself; rows already drawn change only when getView runs for
     * them again.
     */
    public void setDeliveryStatus(int status) {
        this.deliveryStatus = status;
    }

    private static class ViewHolder {
        TextView dateText;
        TextView hourText;
        TextView statusText;
        ImageView iconView;
        View topLine;
    }
}
