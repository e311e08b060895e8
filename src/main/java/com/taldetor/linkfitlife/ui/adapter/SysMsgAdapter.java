/*
 * Shows system messages in a RecyclerView built on the refresh library's BaseRecyclerAdapter. Each
 * row has a formatted time, the message text and an optional picture. createItemHolder inflates
 * the row and makes the adapter its click handler. bindItem fills the row from the message at that
 * position and tags it with the position. onClick forwards that position only when listener is
 * non-null. The constructor's list is read directly for both the item count and each bind.
 */
package com.taldetor.linkfitlife.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.basezkkj.utils.CommonUtils;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.SysMsg;
import com.taldetor.linkfitlife.common.ImageLoader;
import com.taldetor.linkfitlife.callback.ItemClickListener;

import java.util.List;

/**
 * 系统消息适配器
 *
 */
public class SysMsgAdapter extends com.andview.refreshview.recyclerview.BaseRecyclerAdapter implements View.OnClickListener {

    /**
     * Not copied. It must be non-null, because getAdapterItemCount calls size on it.
     */
    private List<SysMsg> messages = null;

    private ItemClickListener listener = null;
    private Context context;

    /**
     * @param messages  数据源
     */
    public SysMsgAdapter(Context context, List<SysMsg> messages) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View emptyView) {
        return createEmptyHolder(emptyView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return createItemHolder(parent, viewType, isItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
        bindItem((SysMsgViewHolder) holder, position, isItem);
    }

    public SysMsgViewHolder createItemHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_system_msg, parent, false);
        view.setOnClickListener(this);
        return new SysMsgViewHolder(view, true);
    }

    public void bindItem(SysMsgViewHolder holder, int position, boolean isItem) {
        // Stored so onClick can tell which row was pressed.
        holder.itemView.setTag(position);

        SysMsg sysmsg = messages.get(position);
        // createtime goes through CommonUtils.formatDate with a pattern of year-month-day, then
        // 24-hour time down to the second.
        holder.timeText.setText(CommonUtils.formatDate(sysmsg.getCreatetime(), "yyyy-MM-dd HH:mm:ss"));
        holder.contentText.setText(sysmsg.getTxt());
        // TextUtils.isEmpty treats null and zero-length alike, so the picture shows only for a
        // non-empty image address and is otherwise GONE, taking no space. Both branches set
        // visibility because a recycled row that showed an image may next hold a message without
        // one.
        if(!TextUtils.isEmpty(sysmsg.getImage())) {
            holder.imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithoutRadius(holder.imageView, sysmsg.getImage());
        }else{
            holder.imageView.setVisibility(View.GONE);
        }
    }

    /**
     * 为非数据项的视图创建holder
     *
     * @param emptyView 布局
     */
    public SysMsgViewHolder createEmptyHolder(View emptyView) {
        return new SysMsgViewHolder(emptyView, false);
    }

    @Override
    public int getAdapterItemCount() {
        return messages.size();
    }

    @Override
    public void onClick(View v) {
        // With a null listener, clicks do nothing.
        if (listener != null) {
            int position = (int) v.getTag();
            listener.onItemClick(v, position);
        }
    }

    public static class SysMsgViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        TextView contentText;
        ImageView headerImage;
        ImageView imageView;


        public SysMsgViewHolder(View view, boolean isItem) {
            super(view);

            // Empty-view holders keep all four view fields null.
            if (!isItem) {
                return;
            }

            timeText = (TextView) view.findViewById(R.id.time);
            contentText = (TextView) view.findViewById(R.id.content);
            headerImage = (ImageView) view.findViewById(R.id.cs_header);
            imageView = (ImageView) view.findViewById(R.id.image);
        }
    }
}
