/*
 * Binds saved reports to RecyclerView rows. Each row shows a name, a reformatted creation time, an
 * optional note, and either an image thumbnail or a PDF icon. Tapping or long-pressing a row
 * slides in an options panel. After a rebind only the row at lastSelectedPosition keeps its panel
 * open, so opening one panel closes any other. From the panel the user can edit the report in
 * PrepareAddReport, or delete its file, its table_reports row and its list entry after confirming.
 * Tapping the attachment opens the file in an external viewer.
 */
package com.telrorio.fitchit.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.fitchit.Activity.PrepareAddReport;
import com.telrorio.fitchit.Classs.Database;
import com.telrorio.fitchit.Classs.Helper;
import com.telrorio.fitchit.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Reports_Adapter extends RecyclerView.Adapter<Reports_Adapter.ViewHolder> {

    List<Reports_Items> itemsList = new ArrayList<>();
    Context context;
    SQLiteDatabase db;
    Database mDbHelper;
    /**
     * Index of the row whose options panel is open, or -1 when no panel is open. Closing the
     * panel, editing and deleting each reset it to -1.
     */
    public int lastSelectedPosition = -1;



    public Reports_Adapter(Context context, List<Reports_Items> itemsList) {
        this.context = context;
        this.itemsList = itemsList;
        // A single database helper serves every delete made through this adapter.
        mDbHelper = new Database(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.reports_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.txtName.setText(itemsList.get(position).getrName());
        holder.txtDate.setText(getDate(itemsList.get(position).getrCreatedon()));

        // An empty note hides the note view entirely. VISIBLE is set again in the else branch
        // because a recycled holder may still be GONE from an earlier row.
        if (itemsList.get(position).getrNote().isEmpty()) {
            holder.txtNote.setVisibility(View.GONE);
        } else {
            holder.txtNote.setVisibility(View.VISIBLE);
            holder.txtNote.setText(itemsList.get(position).getrNote());
        }

        // Only type "img" shows the stored bitmap with no padding. Any other type, "pdf" included,
        // gets the PDF icon inset by 60 pixels on each side.
        if (itemsList.get(position).getrFileType().equals("img")) {
            holder.imgAttach.setImageBitmap(itemsList.get(position).getBitmap());
            holder.imgAttach.setPadding(0,0,0,0);
        } else {
            holder.imgAttach.setPadding(60,60,60,60);
            holder.imgAttach.setImageResource(R.drawable.ic_attach_pdf);
        }


        // Both branches are needed because holders are recycled. Without the else, a reused holder
        // could keep its panel open on the wrong row.
        if (position == lastSelectedPosition) {
            holder.viewMoreOption.setVisibility(View.VISIBLE);
        } else {
            holder.viewMoreOption.setVisibility(View.GONE);
        }


        holder.imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The path is wrapped in a file Uri and passed to ACTION_VIEW with the matching
                // MIME type. A type other than "img" or "pdf" does nothing on tap.
                if (itemsList.get(position).getrFileType().equals("img")) {
                    File f = new File(itemsList.get(position).getrFilepath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(f), "image/*");
                    context.startActivity(intent);

                } else if (itemsList.get(position).getrFileType().equals("pdf")) {
                    File f = new File(itemsList.get(position).getrFilepath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(f), "application/pdf");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // If no app can show PDFs, the user sees this toast instead of the
                        // activity lookup failing uncaught.
                        Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // The more-option button, a tap on the row and a long press on the row all open the same
        // panel. The long press returns true so the event is consumed.
        holder.btnMoreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.Vibrate(context,30);
                onMainViewClick(position, holder);
            }
        });


        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.Vibrate(context,30);
                onMainViewClick(position, holder);
            }
        });


        holder.mainView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                onMainViewClick(position, holder);
                return true;
            }
        });


        // Tapping the open panel closes it in this order: clear the selection, play the slide-out,
        // then hide the panel and rebind only when the animation ends. This way the animation is
        // seen before the view disappears.
        holder.viewMoreOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                lastSelectedPosition = -1;
                performAction(2, position);
            }
        });

        // The selection is cleared and the list rebound before the editor starts, so the panel is
        // already closed when the user comes back.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastSelectedPosition = -1;
                notifyDataSetChanged();
                performAction(1, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgDelete, imgEdit,imgAttach;
        TextView txtName, txtNote, txtDate;
        View viewMoreOption, btnMoreOption, mainView;

        public ViewHolder(View itemView) {
            super(itemView);

            imgDelete = (ImageView) itemView.findViewById(R.id.img_report_a_delete);
            imgEdit = (ImageView) itemView.findViewById(R.id.img_report_a_edit);
            viewMoreOption = itemView.findViewById(R.id.view_report_a_more_option);
            btnMoreOption = itemView.findViewById(R.id.view_report_a_btn_more_option);
            mainView  = itemView.findViewById(R.id.view_main_report_a);

            imgAttach = (ImageView) itemView.findViewById(R.id.img_report_a_attachment);
            txtName = (TextView) itemView.findViewById(R.id.txt_report_a_name);
            txtNote = (TextView) itemView.findViewById(R.id.txt_report_a_note);
            txtDate = (TextView) itemView.findViewById(R.id.txt_report_a_date);


        }
    }


    boolean isOdd(int val) {
        return (val & 0x01) != 0;
    }


    /**
     * Dispatches on actionType. 1 opens PrepareAddReport in edit mode with the report's id, title
     * and note as extras. 2 asks for confirmation before deleting. Any other value does nothing.
     */
    public void performAction(int actionType, int position) {


        if (actionType == 1) {

            Intent i = new Intent(context, PrepareAddReport.class);
            i.putExtra("edit_mode", true);
            i.putExtra("rId", itemsList.get(position).getrSrid());
            i.putExtra("rTitle", itemsList.get(position).getrName());
            i.putExtra("rNote", itemsList.get(position).getrNote());
            context.startActivity(i);

        } else if (actionType == 2) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            builder.setTitle("Confirm Delete").setMessage("Are you sure you want to delete this report?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // After Ok, the steps run in order: delete the attached file if it
                            // still exists, delete the database row matching sr_id, then remove
                            // the list entry. The rebind shifts each later row down by one index.
                            File f = new File(itemsList.get(position).getrFilepath());
                            if (f.exists()) {
                                f.delete();
                            }

                            db = mDbHelper.getWritableDatabase();
                            String selection = "sr_id = ?";
                            String[] selectionArgs = {itemsList.get(position).getrSrid()};
                            db.delete("table_reports", selection, selectionArgs);

                            itemsList.remove(position);
                            notifyDataSetChanged();
                            Toast.makeText(context, "Report has been deleted", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("Cancel", null).show();
        }
    }


    /**
     * Reparses a stored yyyy-MM-dd kk:mm:ss timestamp (kk reads hours 1 to 24) into dd MMM yyyy
     * h:mm a, using the default locale. For example, the time part 14:30:00 becomes 2:30 PM. On a
     * parse failure the stack trace is printed and null is returned.
     */
    public String getDate(String oldstringDate) {
        String oldpat="yyyy-MM-dd kk:mm:ss";
        String pat="dd MMM yyyy h:mm a";
        String newDate = null;

        SimpleDateFormat oldsdf=new SimpleDateFormat(oldpat);
        SimpleDateFormat sdf = new SimpleDateFormat(pat);
        try {
            Date date = oldsdf.parse(oldstringDate);
            newDate = sdf.format(date);

        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return newDate;
    }

    /**
     * Shows the panel at once with a slide-in and records the position. When the animation ends
     * the whole list is rebound, which hides the panel on any row selected before.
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

}
