/*
 * Lists the stored readings of one measurement type. A tap or long press on a row slides in an
 * options panel with edit and delete buttons. After a rebind, only the row at lastSelectedPosition
 * shows that panel. Delete asks for confirmation, removes the row from its SQLite table, then
 * rewrites or removes the current user's dashboard_table entry for that type from the newest
 * remaining reading, and finally drops the item from the list. Edit starts an editor activity for
 * a result with EDIT_REQUEST, which requires the context to be an AppCompatActivity.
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

public class MeasurementsDetails_Adapter extends RecyclerView.Adapter<MeasurementsDetails_Adapter.ViewHolder>
{
    /**
     * A value of -1 means no panel is open. Only one index is stored, so after a full rebind at
     * most one row shows its panel.
     */
    public int lastSelectedPosition = -1;
    Database mDbHelper;
    /**
     * The database is opened only when a record is deleted.
     */
    SQLiteDatabase db;
    /**
     * Supplies USER_ID for the queries. An empty string is used when no user id is stored.
     */
    SharedPreferences sharedPreferences;
    List<MeasurementDetail_Items> itemsList = new ArrayList<>();
    Context context;

    /**
     * The Activity is stored as a Context and is later cast to AppCompatActivity to start the
     * editor for a result.
     */
    public MeasurementsDetails_Adapter(Activity context,List<MeasurementDetail_Items> itemses)
    {
        this.context = context;
        itemsList = itemses;
        sharedPreferences = SharePref.getSharePref(context);
        mDbHelper = new Database(context);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.measurement_details_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        holder.txtReading.setText(itemsList.get(position).getmReading());
        holder.txtUnit.setText(itemsList.get(position).getmUnit());
        // Date and time are shown on two lines in one text view.
        holder.txtDate.setText(itemsList.get(position).getmDate()+"\n"+itemsList.get(position).getmTime());

        // Visibility is set on both paths because recycled holders keep whatever state they had
        // before.
        if (position == lastSelectedPosition){
            holder.viewMoreOption.setVisibility(View.VISIBLE);
        }else {
            holder.viewMoreOption.setVisibility(View.GONE);
        }

        holder.mainView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only a plain tap vibrates, for 30 ms. The long press goes straight to
                // onMainViewClick and returns true, so it does not also fire the click.
                Helper.Vibrate(context,30);
                onMainViewClick(position,holder);
            }
        });

        holder.mainView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                onMainViewClick(position,holder);
                return true;
            }
        });

        // Tapping the open panel closes it with the left_right animation, then hides it and
        // rebinds all rows when the animation ends.
        holder.viewMoreOption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The selection is cleared first, so any rebind from here on shows no panel.
                lastSelectedPosition = -1;
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.left_right);
                holder.viewMoreOption.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        holder.viewMoreOption.setVisibility(View.GONE);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });

            }
        });

        // Only "Ok" deletes. "Cancel" has no listener, so it just dismisses the dialog.
        holder.imgDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                builder.setTitle("Delete Record")
                        .setMessage("Are you sure you want to delete this record?")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                lastSelectedPosition = -1;
                                deleteRecord(position);
                            }
                        })
                        .setNegativeButton("Cancel",null)
                        .show();
            }
        });

        holder.imgEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent;
                // "bmi" opens AddBMIActivity, "bp" opens AddBloodPressureActivity, and any other
                // type opens AddNewMeasurementActivity. Each gets the type, edit_mode set to true,
                // and the row's sr_id under "mea_id".
                if (itemsList.get(position).getmType().equals("bmi")){
                    intent = new Intent(context, AddBMIActivity.class);
                }else if (itemsList.get(position).getmType().equals("bp")){
                    intent = new Intent(context, AddBloodPressureActivity.class);
                }else {
                    intent = new Intent(context, AddNewMeasurementActivity.class);
                }
                intent.putExtra("type", itemsList.get(position).getmType());
                intent.putExtra("edit_mode", true);
                intent.putExtra("mea_id", itemsList.get(position).getmSrid());
                ((AppCompatActivity)context).startActivityForResult(intent, MeasurementDetailActivity.EDIT_REQUEST);
                // The panel is closed by an immediate rebind with no animation once the editor has
                // been started.
                lastSelectedPosition = -1;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return itemsList.size();
    }



    /**
     * Shows the panel on this holder, plays right_left and records the position. The rebind at the
     * end of the animation closes any other row's panel. For example, with row 2 open, tapping row
     * 5 sets lastSelectedPosition to 5, and the rebind then binds row 2 with its panel GONE.
     */
    public void onMainViewClick(int position,ViewHolder holder)
    {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.right_left);

        holder.viewMoreOption.setVisibility(View.VISIBLE);
        holder.viewMoreOption.startAnimation(anim);
        lastSelectedPosition = position;
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    /**
     * The item at the given position must still be in the list, because its table name, sr_id and
     * type are read throughout. It is removed only at the end.
     */
    public void deleteRecord(int position){
        db = mDbHelper.getWritableDatabase();
        // Define 'where' part of query.
        String selection = "sr_id = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = {itemsList.get(position).getmSrid()};
        // Deletes from the table named by the item, matching its sr_id.
        db.delete(itemsList.get(position).getmTablename(), selection, selectionArgs);

        // Find the latest remaining record of this measurement to refresh the dashboard entry
        String selectionLast = "user_id = ?";
        String[] selectionArgsLast = { sharedPreferences.getString(SharePref.USER_ID,"")};
        String sortOrder = "created_on DESC";
        // Sorting by created_on DESC with a limit of "1" returns the current user's newest
        // remaining row in that table.
        Cursor cursor = db.query(itemsList.get(position).getmTablename(), null, selectionLast, selectionArgsLast, null, null, sortOrder,"1");
        // If any rows remain, the dashboard entry is rewritten from the newest one. Otherwise the
        // entry is deleted.
        if (cursor.getCount() > 0){
            if (cursor.moveToFirst()){
                ContentValues values = new ContentValues();
                // Blood pressure joins its two columns, so a high of "120" and a low of "80"
                // become "120/80". Other types copy glbl_reading.
                if (itemsList.get(position).getmType().equals("bp")){
                    values.put("massurement_reading",
                            cursor.getString(cursor.getColumnIndex("bp_high_reading")) + "/"
                            + cursor.getString(cursor.getColumnIndex("bp_low_reading")));
                }else {
                    values.put("massurement_reading", cursor.getString(cursor.getColumnIndex("glbl_reading")));
                }

                // The dashboard date is the reading's date and time joined by one space.
                values.put("massurement_date", cursor.getString(cursor.getColumnIndex("date")) + " " +
                        cursor.getString(cursor.getColumnIndex("time")));
                // created_on on the dashboard row is set to the current time, not to the reading's
                // own time.
                values.put("created_on", Helper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));

                // The update matches on both user and type, so it changes every dashboard row this
                // user has for this type.
                String whereClause = "user_id = ? AND massurement_type = ?";

                String[] whereArgs = new String[]{
                        sharedPreferences.getString(SharePref.USER_ID, ""),
                        itemsList.get(position).getmType()};
                db.update(
                        "dashboard_table",
                        values,
                        whereClause,
                        whereArgs);
            }
        }else {
            // No records left: remove the dashboard entry
            String whereClause = "user_id = ? AND massurement_type = ?";

            String[] whereArgs = new String[]{
                    sharedPreferences.getString(SharePref.USER_ID, ""),
                    itemsList.get(position).getmType()};
            db.delete("dashboard_table", whereClause, whereArgs);
        }
        // The cursor is closed on both paths, after the dashboard change has been made.
        cursor.close();

        // After removal, a full rebind gives every row listeners that capture its new position.
        // Without it, rows below the deleted one would still act on their old indexes.
        itemsList.remove(position); // remove the item from list
        notifyDataSetChanged(); // notify the adapter about the removal
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imgEdit, imgDelete;
        TextView txtReading,txtUnit,txtDate;
        View mainView,viewMoreOption;
        public ViewHolder(View itemView)
        {
            super(itemView);

            imgDelete = (ImageView)itemView.findViewById(R.id.img_mea_detail_delete);
            imgEdit = (ImageView)itemView.findViewById(R.id.img_mea_detail_edit);
            mainView = itemView.findViewById(R.id.view_mea_detail_a_main);
            viewMoreOption = itemView.findViewById(R.id.view_mea_detail_a_more_option);
            txtReading = (TextView)itemView.findViewById(R.id.txt_mea_detail_a_reading);
            txtUnit = (TextView)itemView.findViewById(R.id.txt_mea_detail_a_unit);
            txtDate = (TextView)itemView.findViewById(R.id.txt_mea_detail_a_date);
        }
    }
}
