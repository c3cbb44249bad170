/*
 * Binds a caller-owned list of saved games to a RecyclerView, one advance_item_game row each, and
 * forwards a tap to the listener given through setAdapter. Icons are read from the package manager
 * on each bind.
 */
package com.obvirex.tapgaplay.advanceadapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvirex.tapgaplay.R;
import com.obvirex.tapgaplay.advanceanterfaces.AdvanceOnGameIconClick;
import com.obvirex.tapgaplay.advancemodel.AdvanceGameAppModel;

import java.util.List;

/**
 * The saved games on the main screen: icon and name; a tap goes to the listener.
 */
public class AdvanceGameAppAdapter extends RecyclerView.Adapter<AdvanceGameAppAdapter.ViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied; changes the caller makes to it show once the adapter is
     * notified.
     */
    private final List<AdvanceGameAppModel> gameAppModels;
    /**
     * Must be set through setAdapter before a row is tapped, because onClick calls it without a
     * null check.
     */
    private AdvanceOnGameIconClick listener;

    public AdvanceGameAppAdapter(Context context, List<AdvanceGameAppModel> gameAppModels) {
        this.context = context;
        this.gameAppModels = gameAppModels;
    }

    public void setAdapter(AdvanceOnGameIconClick listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.advance_item_game, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AdvanceGameAppModel model = gameAppModels.get(position);
        try {
            // The icon is looked up by package at each bind; a package no longer installed throws
            // NameNotFoundException and gets the app's own launcher icon.
            holder.imgIcon.setImageDrawable(context.getPackageManager().getApplicationIcon(model.getAppPackage()));
        } catch (PackageManager.NameNotFoundException e) {
            holder.imgIcon.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
        }
        holder.txtName.setText(model.getAppName());
        // A new listener is set on every bind, so a recycled row reports the model now at its
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGameIconClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gameAppModels.size();
    }

    /**
     * Views are found once per holder and reused across binds.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView txtName;

        ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtName = itemView.findViewById(R.id.txtName);
        }
    }
}
