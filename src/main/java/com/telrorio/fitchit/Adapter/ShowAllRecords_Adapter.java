/*
 * Lists measurement records in a RecyclerView. Each row shows the reading, the unit, and the date
 * and time on two lines. Tapping or long-pressing a row opens an options panel, tracked by
 * lastSelectedPosition. Edit starts the add screen that matches the record's type, in edit mode,
 * for a result. Delete, once confirmed, removes the record from its own table and then updates or
 * removes the dashboard_table entry for that type based on the newest remaining record.
 */
package com.telrorio.fitchit.Adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorio.fitchit.Activity.AddBMIActivity;
import com.telrorio.fitchit.Activity.AddBloodPressureActivity;
import com.telrorio.fitchit.Activity.AddNewMeasurementActivity;
import com.telrorio.fitchit.Activity.MeasurementDetailActivity;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.Helper;
import com.telrorio.fitchit.Classs.SharePref;
import com.telrorio.fitchit.R;

import java.util.ArrayList;
import java.util.List;

public class ShowAllRecords_Adapter extends RecyclerView.Adapter<ShowAllRecords_Adapter.ViewHolder> {

    /**
     * The caller's list is kept, and deleteRecord removes entries from it directly.
     */
    List<MeasurementDetail_Items> itemsList = new ArrayList<>();
    Context context;
    SQLiteDatabase db;
    Database mDbHelper;
    /**
     * Supplies the current user id that scopes the dashboard query, update and delete.
     */
    SharedPreferences sharedPreferences;

    /**
     * -1 means no panel is open. Otherwise it holds the index of the one row bound with its panel
     * visible.
     */
    int lastSelectedPosition = -1;

    public ShowAllRecords_Adapter(Activity context, List<MeasurementDetail_Items> allItems) {
        this.context = context;
        this.itemsList = allItems;
        sharedPreferences = SharePref.getSharePref(context);
        mDbHelper = new Database(context);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.showallrecords_adapter, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.txtReading.setText(itemsList.get(position).getmReading());
        holder.txtUnit.setText(itemsList.get(position).getmUnit());
        // Date and time are joined with a newline so they show on two lines.
        holder.txtDate.setText(itemsList.get(position).getmDate() + "\n" + itemsList.get(position).getmTime());

        // Both branches are needed because recycled holders keep their earlier visibility.
        if (position == lastSelectedPosition) {
            holder.viewMoreOption.setVisibility(View.VISIBLE);
        } else {
            holder.viewMoreOption.setVisibility(View.GONE);
        }


        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.Vibrate(context, 30);
                onMainViewClick(position, holder);

            }
        });

        // Returning true consumes the long press, so the row's click listener does not also fire.
        holder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                onMainViewClick(position, holder);
                return true;
            }
        });


        holder.viewMoreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is cleared first. The panel is hidden and every row rebound only
                // after the slide-out animation ends.
                lastSelectedPosition = -1;

                final Animation animation = AnimationUtils.loadAnimation(context, R.anim.left_right);
                holder.viewMoreOption.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        holder.viewMoreOption.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });


        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is deleted unless the user taps Ok. The selection is cleared before
                // deleteRecord so its rebind leaves every panel closed.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builder.setTitle("Delete Record").setMessage("Are you sure you want to delete this record?").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        lastSelectedPosition = -1;
                        deleteRecord(position);
                    }
                }).setNegativeButton("Cancel", null).show();
            }
        });


        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Chooses the editor by type: "bmi" and "bp" have their own screens, and any other
                // type goes to the generic measurement screen. The launch below casts the context
                // to AppCompatActivity, so the adapter must be created from one. The result
                // returns under MeasurementDetailActivity.EDIT_REQUEST.
                Intent i;
                if (itemsList.get(position).getmType().equals("bmi")) {
                    i = new Intent(context, AddBMIActivity.class);
                } else if (itemsList.get(position).getmType().equals("bp")) {
                    i = new Intent(context, AddBloodPressureActivity.class);
                } else {
                    i = new Intent(context, AddNewMeasurementActivity.class);
                }

                i.putExtra("type", itemsList.get(position).getmType());
                i.putExtra("edit_mode", true);
                i.putExtra("mea_id", itemsList.get(position).getmSrid());

                ((AppCompatActivity) context).startActivityForResult(i, MeasurementDetailActivity.EDIT_REQUEST);

                // Cleared after launching so the panel is closed when the user returns.
                lastSelectedPosition = -1;
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgDelete, imgEdit;
        TextView txtReading, txtUnit, txtDate;
        View viewMoreOption, mainView;

        public ViewHolder(View itemView) {
            super(itemView);
            imgDelete = (ImageView) itemView.findViewById(R.id.img_showall_delete);
            imgEdit = (ImageView) itemView.findViewById(R.id.img_showall_edit);
            mainView = itemView.findViewById(R.id.view_showall_a_main);
            viewMoreOption = itemView.findViewById(R.id.view_showall_a_more_option);
            txtReading = (TextView) itemView.findViewById(R.id.txt_showall_a_reading);
            txtUnit = (TextView) itemView.findViewById(R.id.txt_showall_a_unit);
            txtDate = (TextView) itemView.findViewById(R.id.txt_showall_a_date);
        }
    }


    /**
     * Shows the panel at once with a slide-in and records the position. When the animation ends
     * all rows are rebound, which closes any previously open panel.
     */
    public void onMainViewClick(int position, ViewHolder holder) {

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.right_left);
        holder.viewMoreOption.setVisibility(View.VISIBLE);
        holder.viewMoreOption.startAnimation(animation);
        lastSelectedPosition = position;

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Each step reads itemsList.get(position), so removing the entry from the list has to come
     * last. The record is deleted from the table named by the item itself, matched on sr_id.
     */
    public void deleteRecord(int position) {

        db = mDbHelper.getWritableDatabase();
        String selection = "sr_id = ?";
        String[] selectionArgs = {itemsList.get(position).getmSrid()};
        db.delete(itemsList.get(position).getmTablename(), selection, selectionArgs);


        // Refresh the dashboard entry from the latest remaining record, or drop it if none is left

        selection = "user_id = ?";
        selectionArgs = new String[]{sharedPreferences.getString(SharePref.USER_ID, "")};

        // Sorting newest first with a limit of "1" leaves the cursor holding at most the latest
        // remaining record for this user in the same table.
        String sortOrder = "created_on DESC";

        Cursor cursor = db.query(itemsList.get(position).getmTablename(),     // The table to query
                null,               // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,        // don't group the rows
                null,         // don't filter by row groups
                sortOrder, "1");         // The sort order
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {

                ContentValues valuesDash = new ContentValues();
                // Blood-pressure records store two columns joined as high/low, so 120 and 80
                // become "120/80". Other types copy glbl_reading unchanged.
                if (itemsList.get(position).getmType().equals("bp")) {
                    valuesDash.put("massurement_reading", cursor.getString(cursor.getColumnIndex("bp_high_reading")) + "/" + cursor.getString(cursor.getColumnIndex("bp_low_reading")));
                } else {
                    valuesDash.put("massurement_reading", cursor.getString(cursor.getColumnIndex("glbl_reading")));
                }
                // The dashboard date is the record's date and time joined by a space, and
                // created_on is stamped with the current time.
                valuesDash.put("massurement_date", cursor.getString(cursor.getColumnIndex("date")) + " " + cursor.getString(cursor.getColumnIndex("time")));
                valuesDash.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));

                // Only this user's dashboard row for this measurement type is changed. If no such
                // row exists, the update affects nothing.
                selection = "user_id = ? AND massurement_type = ?";
                selectionArgs = new String[]{sharedPreferences.getString(SharePref.USER_ID, ""), itemsList.get(position).getmType()};
                db.update("dashboard_table", valuesDash, selection, selectionArgs);
            }
        } else {
            // No record of this type is left for the user, so the dashboard row for the type is
            // removed.
            selection = "user_id = ? AND massurement_type = ?";
            selectionArgs = new String[]{sharedPreferences.getString(SharePref.USER_ID, ""), itemsList.get(position).getmType()};
            db.delete("dashboard_table", selection, selectionArgs);
        }
        cursor.close();


        // Removing the entry and rebinding all rows shifts each later row down by one index.
        itemsList.remove(position);
        notifyDataSetChanged();

    }


}
