/*
 * Lists MyDevice entries as rows showing the Bluetooth device's name and address and a signal
 * text, with connected devices in black and the rest in grey. Row clicks go to an
 * ItemClickListener, using the position stored in the row's tag during binding.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.MyDevice;
import com.taldetor.linkfitlife.callback.ItemClickListener;

import java.util.List;

public class BleDeviceAdapter extends com.andview.refreshview.recyclerview.BaseRecyclerAdapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Positions index straight into this list, which the adapter holds by reference.
     */
    public List<MyDevice> devices = null;

    private ItemClickListener itemClickListener = null;

    public BleDeviceAdapter(Context context, List<MyDevice> datas) {
        this.devices = datas;
        this.context = context;
    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    public DeviceViewHolder createItemHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ble, viewGroup, false);
        view.setOnClickListener(this);
        return new DeviceViewHolder(view, true);
    }

    public void bindViewHolder(DeviceViewHolder viewHolder, int position, boolean isItem) {
        // The tag is rewritten on every bind so that recycled rows report their current position
        // to onClick.
        viewHolder.itemView.setTag(position);
        BluetoothDevice item = devices.get(position).getDevice();
        viewHolder.nameText.setText(item.getName());
        viewHolder.addressText.setText(item.getAddress());
        viewHolder.rssiText.setText(devices.get(position).getRssiTxt());
        // Both branches set the colour because a recycled row keeps the colour of its previous
        // device.
        if (devices.get(position).isConnect()){
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.my_text_black));
        }else{
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.my_text_gray));
        }
    }

    /**
     * With isItem false, the text fields stay null, so this holder cannot go through
     * bindViewHolder.
     */
    public DeviceViewHolder createViewHolder(View itemView) {
        return new DeviceViewHolder(itemView, false);
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView addressText;
        TextView rssiText;

        public DeviceViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem){
                nameText = (TextView) view.findViewById(R.id.device_name);
                addressText = (TextView) view.findViewById(R.id.device_address);
                rssiText = (TextView) view.findViewById(R.id.device_distance);
            }
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, boolean isItem) {
        return createItemHolder(viewGroup, viewType, isItem);
    }

    @Override
    public DeviceViewHolder getViewHolder(View itemView) {
        return createViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        // The cast assumes every holder came from createItemHolder or createViewHolder.
        bindViewHolder((DeviceViewHolder) holder, position, isItem);
    }

    @Override
    public int getAdapterItemCount() {
        return devices.size();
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
