/*
 * Displays a list of drawable resource ids as clickable images and reports which row was tapped to
 * an optional OnTemplateClickListener. The templateIds list given to the constructor supplies both
 * the item count and each row's image.
 */
package com.melranex.removemark.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hjg.wtjs.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The empty list is replaced by the constructor's argument, which is kept by reference rather
     * than copied.
     */
    private List<Integer> templateIds = new ArrayList<>();
    private OnTemplateClickListener listener;

    public TemplateAdapter(Context context, List<Integer> templateIds, OnTemplateClickListener listener) {
        this.context = context;
        this.templateIds = templateIds;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTemplateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTemplateViewHolder(((TemplateViewHolder) holder),position);
    }

    @Override
    public int getItemCount() {
        return templateIds.size();
    }

    public TemplateViewHolder createTemplateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was built with a null one.
        if (context == null) context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_template, parent, false);
        return new TemplateViewHolder(view);
    }

    public void bindTemplateViewHolder(final TemplateViewHolder holder, final int position) {
        // Each entry is a drawable resource id and is set directly on the image view.
        holder.templateImage.setImageResource(templateIds.get(position));
        holder.templateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound. No call is made when
                // no listener was given.
                if (listener != null) listener.onTemplateClick(position);
            }
        });
    }

    static class TemplateViewHolder extends RecyclerView.ViewHolder {
        ImageView templateImage;

        TemplateViewHolder(View itemView) {
            super(itemView);
            templateImage = itemView.findViewById(R.id.templateImage);

        }
    }

    public interface OnTemplateClickListener{
        void onTemplateClick(int position);
    }
}
