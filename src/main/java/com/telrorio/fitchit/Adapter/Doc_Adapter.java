/*
 * Lists document files for the SelectPdf screen as striped rows showing name, size and path. A tap
 * builds a result Intent with the file's name, extension, path and size and hands it to the
 * activity's setDataFinish. A long press instead tries to open the file in an external viewer,
 * with the MIME type chosen from the extension. The context is used for inflating and resources,
 * and the activity for returning results, starting viewers and showing toasts.
 */
package com.telrorio.fitchit.Adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrorio.fitchit.Activity.SelectPdf;
import com.telrorio.fitchit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Doc_Adapter extends RecyclerView.Adapter<Doc_Adapter.ViewHolder>
{

    List<Doc_Items> itemsList = new ArrayList<>();
    Context context;
    /**
     * Receives the selected file through setDataFinish, and also starts the viewer and shows the
     * toast on a long press.
     */
    SelectPdf activity;

    public Doc_Adapter(Context context, List<Doc_Items> itemses, SelectPdf activity)
    {
        this.context = context;
        itemsList = itemses;
        this.activity=activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.doc_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // Alternate row background: grey on odd rows, white on even rows
        if(isOdd(position))
        {
            // Both branches set a colour because holders are reused: row 0 is white, row 1 is
            // light grey, row 2 is white again, and so on.
            holder.mainView.setBackgroundColor(context.getResources().getColor( R.color.light_grey));
        }
        else
        {
            holder.mainView.setBackgroundColor(Color.WHITE);
        }

        holder.txtName.setText(itemsList.get(position).getFileName());
        holder.txtSize.setText(itemsList.get(position).getFileSize());
        holder.txtPath.setText(itemsList.get(position).getFilePath());
        // The extras are keyed by SelectPdf's own constants, so the activity can read back the
        // four values it expects.
        holder.viewSelectFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent returnIntent = new Intent();
                returnIntent.putExtra(SelectPdf.FILE_NAME,itemsList.get(position).getFileName());
                returnIntent.putExtra(SelectPdf.FILE_EXT,itemsList.get(position).getFileExt());
                returnIntent.putExtra(SelectPdf.FILE_PATH,itemsList.get(position).getFilePath());
                returnIntent.putExtra(SelectPdf.FILE_SIZE,itemsList.get(position).getFileSize());
                activity.setDataFinish(returnIntent);
            }
        });

        holder.viewSelectFile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                File file = new File(itemsList.get(position).getFilePath());
                Intent target = new Intent(Intent.ACTION_VIEW);
                // Because "docx" contains "doc", either extension takes this branch and gets the
                // msword MIME type.
                if (itemsList.get(position).getFileExt().contains("doc") || itemsList.get(position).getFileExt().contains("docx")) {
                    // Word document
                    target.setDataAndType(Uri.fromFile(file),"application/msword");
                } else if(itemsList.get(position).getFileExt().contains("pdf")){
                    // PDF file
                    target.setDataAndType(Uri.fromFile(file),"application/pdf");
                }
                // With NO_HISTORY, the viewer activity is not kept in the back stack once the user
                // leaves it.
                target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // If no installed app handles this data and type, the exception is caught and a
                // toast is shown.
                try {
                    activity.startActivity(target);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "No app found to open this file", Toast.LENGTH_SHORT).show();
                }
                // The long press is consumed, so releasing it does not also click the row.
                return true;
            }
        });

    }

    @Override
    public int getItemCount()
    {
        return itemsList.size();
    }

    boolean isOdd(int val)
    {
        return (val & 1) != 0;
    }

    /**
     * viewSelectFile is the touch target for both the tap and the long press. mainView carries the
     * stripe colour.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtName,txtSize,txtPath;
        ImageView imageView;
        View mainView,viewSelectFile;
        public ViewHolder(View itemView)
        {
            super(itemView);

            viewSelectFile = itemView.findViewById(R.id.view_doc_adapter_open_file);
            mainView = itemView.findViewById(R.id.main_layout_doc_adapter);
            imageView = (ImageView)itemView.findViewById(R.id.img_doc_a_ext);
            txtName = (TextView)itemView.findViewById(R.id.txt_doc_a_name);
            txtSize = (TextView)itemView.findViewById(R.id.txt_doc_a_size);
            txtPath = (TextView)itemView.findViewById(R.id.txt_doc_a_path);
        }
    }
}
