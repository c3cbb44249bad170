/*
 * Shows apps with icon, name and check box from rows built elsewhere, and keeps each model's
 * selected and gameAlreadyAdded flags in step with the box. Checking writes the model to Room on a
 * background AsyncTask. Unchecking a model marked as added hands it to
 * AdvanceMainActivity.callback. updateList swaps the list.
 */
package com.obvirex.tapgaplay.advanceadapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvirex.tapgaplay.R;
import com.obvirex.tapgaplay.advanceactivity.AdvanceMainActivity;
import com.obvirex.tapgaplay.advanceapp.AdvanceApplication;
import com.obvirex.tapgaplay.advancemodel.AdvanceGameAppModel;

import java.util.List;

/**
 * Installed apps with a check box each. Checking saves the app as a game at once; unchecking a
 * saved game removes it through the main screen's callback.
 */
public class AdvanceSelectAppAdapter extends RecyclerView.Adapter<AdvanceSelectAppAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * Not final, so that updateList can replace it; updateList does not notify, so the caller must
     * call notifyDataSetChanged after it.
     */
    private List<AdvanceGameAppModel> appModels;

    public AdvanceSelectAppAdapter(Activity activity, List<AdvanceGameAppModel> appModels) {
        this.activity = activity;
        this.appModels = appModels;
    }

    public void updateList(List<AdvanceGameAppModel> list) {
        appModels = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.advance_item_select_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AdvanceGameAppModel model = appModels.get(position);
        try {
            // A package that is gone by bind time shows the app's launcher icon instead.
            holder.imgIcon.setImageDrawable(activity.getPackageManager().getApplicationIcon(model.getAppPackage()));
        } catch (PackageManager.NameNotFoundException e) {
            holder.imgIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.ic_launcher));
        }
        holder.txtName.setText(model.getAppName());

        // The old row's listener is dropped first, so showing this row's state fires nothing.
        holder.chkSelect.setOnCheckedChangeListener(null);
        holder.chkSelect.setChecked(model.isSelected());
        holder.chkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // gameAlreadyAdded is set along with the insert, so unchecking the same row
                    // later removes the game.
                    model.setSelected(true);
                    model.setGameAlreadyAdded(true);
                    // The insert runs off the main thread, because the database is built without
                    // main-thread queries.
                    new InsertGame(model).execute();
                } else {
                    model.setSelected(false);
                    // A model that was never saved is only unmarked. Only a model marked as added
                    // goes to the callback, and only once, since the flag is cleared first.
                    if (model.isGameAlreadyAdded()) {
                        model.setGameAlreadyAdded(false);
                        AdvanceMainActivity.callback.Callback(model);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appModels.size();
    }

    /**
     * Runs on the same serial executor as the main screen's tasks, so a later removal of this
     * game is queued after the insert.
     */
    private static class InsertGame extends AsyncTask {
        AdvanceGameAppModel gameAppModel;

        InsertGame(AdvanceGameAppModel gameAppModel) {
            this.gameAppModel = gameAppModel;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // insert uses REPLACE, so checking a game that is already saved replaces its row, and
            // the new rowid moves it to the end of the getAll order.
            AdvanceApplication.getInstance().getDatabase().getGameAppModelDao().insert(gameAppModel);
            return null;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView txtName;
        CheckBox chkSelect;

        ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            txtName = itemView.findViewById(R.id.txtName);
            chkSelect = itemView.findViewById(R.id.chkSelect);
        }
    }
}
