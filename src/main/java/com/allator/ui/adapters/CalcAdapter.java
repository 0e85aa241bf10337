/*
 * RecyclerView adapter for a calculator screen. Each row shows an image from a drawable id in the
 * list, a title picked from a string array by position, and a seek bar. Seek bar changes go
 * through ChangeListener to the ResultReceiver given to the constructor, with the row position as
 * the result code and the progress under "progress". Each holder resolves its resources and Glide
 * requests from its own view's context.
 */
package com.allator.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.allator.R;

import java.util.List;

public class CalcAdapter extends RecyclerView.Adapter<CalcAdapter.IconViewHolder>{

    /**
     * Each entry is an image resource id handed to Glide; the entry's position also indexes the
     * title array and picks the seek bar maximum.
     */
    private List<Integer> list;
    private Context context;
    /**
     * Receives one send for every progress change on any row.
     */
    private ResultReceiver receiver;

    public CalcAdapter(List<Integer> list, ResultReceiver receiver){
        this.list = list;
        this.receiver = receiver;
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it to the parent.
        View v = LayoutInflater.from(context).inflate(R.layout.item_calc, parent, false);
        return new IconViewHolder(v, new ChangeListener() {
            @Override
            public void change(int id, int value) {
                Bundle res = new Bundle();
                res.putInt("progress", value);
                // The result code is the id passed to change, which setupViews fills with the row
                // position, not the drawable id. Moving row 2 to progress 7 sends code 2 with a
                // bundle holding progress 7.
                receiver.send(id, res);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        Integer id = list.get(position);
        // The drawable id sets the image, while the position drives the title and the seek bar
        // maximum.
        holder.setupViews(id, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class IconViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageViewCalcImage)
        ImageView imageViewCalcImage;
        @BindView(R.id.textViewItemTitle)
        TextView textViewItemTitle;
        @BindView(R.id.textViewItemSum)
        TextView textViewItemSum;
        @BindView(R.id.textViewLabel)
        TextView textViewLabel;
        @BindView(R.id.seekBarItem)
        SeekBar seekBarItem;
        /**
         * Filled from R.array.calc_items. It needs at least as many entries as list rows, or
         * setupViews throws ArrayIndexOutOfBoundsException.
         */
        @BindArray(R.array.calc_items) String[] items;

        ChangeListener listener;

        Context context;
        int padding24;
        int paddingSmall;
        int padding16;

        public IconViewHolder(View v, ChangeListener listener) {
            super(v);
            // ButterKnife.bind must run before any bound field is touched. The pixel sizes below
            // are resolved once per holder.
            ButterKnife.bind(this, v);
            this.listener = listener;
            context = v.getContext();
            padding16 = context.getResources().getDimensionPixelSize(R.dimen.pad16);
            paddingSmall = context.getResources().getDimensionPixelSize(R.dimen.pad16);
            padding24 = context.getResources().getDimensionPixelSize(R.dimen.pad24);
        }

        public void setupViews(int id, final int pos){
            Glide.with(context).load(id).into(imageViewCalcImage);
            textViewItemTitle.setText(items[pos]);

            // Only positions 0 to 3 set a maximum; any other position keeps the seek bar's current
            // maximum.
            switch (pos) {
                case 0: seekBarItem.setMax(1000); break;
                case 1: seekBarItem.setMax(800); break;
                case 2: seekBarItem.setMax(1500); break;
                case 3: seekBarItem.setMax(100); break;
            }

            // Setting a new listener replaces the one from an earlier bind, so a reused holder
            // reports its new position.
            seekBarItem.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The progress is reported on every change, including programmatic ones,
                    // because fromUser is not checked.
                    listener.change(pos, progress);
                    // The amount shown is the progress times 100, then a space and a currency
                    // sign; progress 15 shows "1500" followed by the sign.
                    String res = progress * 100 + " \u20bd";
                    textViewItemSum.setText(res);
                    textViewLabel.setText(res);
                    // The thumb's horizontal centre, minus the 24-unit padding in pixels, becomes
                    // the label's x position.
                    float trackWidth = seekBar.getThumb().getBounds().centerX();
                    textViewLabel.setX(trackWidth - padding24);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    textViewLabel.setVisibility(View.VISIBLE);
                    // While dragging, the label is shown and the top padding is removed;
                    // onStopTrackingTouch hides the label and restores padding16 on top, so the
                    // two changes must stay paired.
                    seekBar.setPadding(padding24, 0, padding24, padding16);
                    seekBar.setThumb(context.getResources().getDrawable(R.drawable.progress_thumb_calc_active_current));
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    textViewLabel.setVisibility(View.GONE);
                    seekBar.setPadding(padding24, padding16, padding24, padding16);
                    seekBar.setThumb(context.getResources().getDrawable(R.drawable.progress_thumb_calc_inactive));
                }
            });
        }
    }

    /**
     * id is the row position and value is the raw seek bar progress, before the times-100 scaling.
     */
    interface ChangeListener {
        public void change(int id, int value);
    }
}
