/*
 * Shows the alarm list and turns each row's checkbox into a write to the tracker device.
 * bindViewHolder fills in the time, the day text and the enabled state from a Clock. It also
 * attaches a toggle listener that updates the Clock's flag, builds a 16-byte frame from the
 * clock's id, time and days, and sends it through MainActivity.activityTrackerManager. Row clicks
 * are reported by list position, which each bind stores in the row view's tag.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.Clock;
import com.taldetor.linkfitlife.callback.ItemClickListener;
import com.taldetor.linkfitlife.ui.act.AlarmListActivity;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import java.util.List;

public class AlarmAdapter  extends com.andview.refreshview.recyclerview.BaseRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Context context;
    /**
     * Positions index straight into this list, which the adapter holds by reference.
     */
    public List<Clock> clocks = null;

    private ItemClickListener itemClickListener = null;

    public AlarmAdapter(Context context, List<Clock> datas) {
        this.clocks = datas;
        this.context = context;
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    public AlarmViewHolder createItemHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_alarm, viewGroup, false);
        view.setOnClickListener(this);
        return new AlarmViewHolder(view, true);
    }

    public void bindViewHolder(final AlarmViewHolder viewHolder, int position, boolean isItem) {
        // onClick reads this tag back as the position, so it is rewritten on every bind, including
        // recycled rows.
        viewHolder.itemView.setTag(position);
        final Clock item = clocks.get(position);
        viewHolder.timeText.setText(item.getTime());
        if (TextUtils.isEmpty(item.getDay())) {
            viewHolder.dayText.setText("闹钟");
        }else{
            viewHolder.dayText.setText("闹钟，"+item.getDay());
        }
        // A recycled holder still carries the listener from its previous Clock. Without removing
        // it first, the setChecked call below would fire that listener and send a frame for the
        // wrong alarm.
        viewHolder.enableCheckBox.setOnCheckedChangeListener(null);
        viewHolder.enableCheckBox.setChecked(item.getFlag()==1);
        viewHolder.enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Bytes 13 and 14 are never set below, so they stay zero and still count in the
                // checksum.
                byte[] value = new byte[16];
                if (isChecked){
                    value[2] = (byte)1;
                    item.setFlag(1);
                }else{
                    value[2] = (byte)0;
                    item.setFlag(0);
                }
                // The time must be "hour:minute" with numeric parts, or parseInt throws. For
                // "07:30", hour is 7 and min is 30, passed on as the strings "7" and "30".
                int hour = Integer.parseInt(item.getTime().split(":")[0]);
                int min = Integer.parseInt(item.getTime().split(":")[1]);
                value[0] = (byte) 0x23;
                // The cast keeps only the low eight bits of the id.
                value[1] = (byte)item.getId();
                value[3] = (byte)AlarmListActivity.getBcd(""+hour);
                value[4] = (byte)AlarmListActivity.getBcd(""+min);
                String tempStr = item.getDay();
                // With no day text, all seven day bytes, 5 to 11, stay zero.
                if (TextUtils.isEmpty(tempStr)){
                    for (int k = 0; k < 7;k++){
                        value[5+k] = (byte)0;
                    }
                }else{
                    // Splits on the full-width comma, the same separator used in dayText.
                    // "每天" sets all seven; unrecognised names are skipped. "周日" maps to index 5,
                    // ahead of "周一".
                    String[] strs = tempStr.split("，");
                    for (int i = 0;i<strs.length;i++){
                        String day = strs[i];
                        if (day.equals("周一")){
                            value[6] = (byte)1;
                        }else if(day.equals("周二")){
                            value[7] = (byte)1;
                        }else if(day.equals("周三")){
                            value[8] = (byte)1;
                        }else if(day.equals("周四")){
                            value[9] = (byte)1;
                        }else if(day.equals("周五")){
                            value[10] = (byte)1;
                        }else if(day.equals("周六")){
                            value[11] = (byte)1;
                        }else if(day.equals("周日")){
                            value[5] = (byte)1;
                        }else if(day.equals("每天")){
                            for (int k = 0; k < 7;k++){
                                value[5+k] = (byte)1;
                            }
                        }
                    }
                }
                // This value is read from the static ServiceUtils.clockMode at the moment of the
                // toggle, not from the Clock.
                value[12] = (byte)ServiceUtils.clockMode;
                // checksum over the first 15 bytes
                for (int i = 0;i < 15;i++){
                    // The += on a byte narrows after each addition, so the sum wraps modulo 256:
                    // bytes summing to 300 leave 44 here.
                    value[15] += value[i];
                }
                MainActivity.activityTrackerManager.writeData(value);
            }
        });
        // Colours are chosen only here, from the flag at bind time, so a toggle's new flag shows
        // in the colours only after the row is bound again.
        if (item.getFlag() == 0) {//闹钟未启用
            viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.my_text_gray));
            viewHolder.dayText.setTextColor(context.getResources().getColor(R.color.my_text_gray));
        }else{
            viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.my_text_black));
            viewHolder.dayText.setTextColor(context.getResources().getColor(R.color.my_text_black));
        }
    }


    /**
     * With isItem false, no child views are looked up, so the holder's fields stay null and the
     * holder cannot go through bindViewHolder.
     */
    public AlarmViewHolder createViewHolder(View itemView) {
        return new AlarmViewHolder(itemView, false);
    }

    public static class AlarmViewHolder extends RecyclerView.ViewHolder{
        TextView timeText;
        TextView dayText;
        CheckBox enableCheckBox;


        public AlarmViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem){
                timeText = (TextView) view.findViewById(R.id.tv_clock_time);
                dayText = (TextView) view.findViewById(R.id.tv_clock_day);
                enableCheckBox = (CheckBox) view.findViewById(R.id.cb_enable);
            }
        }
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        return createItemHolder(viewGroup, viewType, isItem);
    }

    @Override
    public AlarmViewHolder getViewHolder(View itemView) {
        return createViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        // The cast assumes every holder came from createItemHolder or createViewHolder.
        bindViewHolder((AlarmViewHolder) holder, position, isItem);
    }

    @Override
    public int getAdapterItemCount() {
        return clocks.size();
    }


    @Override
    public void onClick(View v) {
        // Clicks are ignored when no listener is set. The tag is unboxed from the Integer stored
        // in bindViewHolder.
        if(itemClickListener!=null){
            itemClickListener.onItemClick(v,(int)v.getTag());
        }
    }
}
