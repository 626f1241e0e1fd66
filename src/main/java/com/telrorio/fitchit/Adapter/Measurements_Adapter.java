/*
 * Lists the kinds of measurement, showing each one's name, unit and icon from a Measurements_Items
 * object. Tapping a row opens BloodPressureActivity for the "bp" type and
 * MeasurementDetailActivity for any other type, and passes the type under the "type" extra in both
 * cases. The items' table name and class are not read here.
 */
package com.telrorio.fitchit.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorio.fitchit.Activity.BloodPressureActivity;
import com.telrorio.fitchit.Activity.MeasurementDetailActivity;
import com.telrorio.fitchit.R;

import java.util.ArrayList;
import java.util.List;

public class Measurements_Adapter extends RecyclerView.Adapter<Measurements_Adapter.ViewHolder>
{

    /**
     * The empty ArrayList is replaced by the caller's list in the constructor.
     */
    List<Measurements_Items> itemsList = new ArrayList<>();
    Context context;
    public Measurements_Adapter(Activity context,List<Measurements_Items> itemses)
    {
        this.context = context;
        itemsList = itemses;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.measurements_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        holder.txtName.setText(itemsList.get(position).getmName());
        holder.txtUnit.setText(itemsList.get(position).getmUnit());
        // mIcon is a drawable resource id, so setImageResource can load it directly.
        holder.imgIcon.setImageResource(itemsList.get(position).getmIcon());
        holder.mainView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // equals is called on the type, so every item must have a non-null type.
                if(itemsList.get(position).getmType().equals("bp")){
                    Intent intent=new Intent(context, BloodPressureActivity.class);
                    intent.putExtra("type",itemsList.get(position).getmType());
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, MeasurementDetailActivity.class);
                    intent.putExtra("type", itemsList.get(position).getmType());
                    context.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount()
    {
        return itemsList.size();
    }

    /**
     * Looks up the name, unit and icon views and the clickable row once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtName,txtUnit;
        ImageView imgIcon;
        View mainView;
        public ViewHolder(View itemView)
        {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_measurements_a_main);
            txtName = (TextView)itemView.findViewById(R.id.txt_measurements_a_name);
            txtUnit = (TextView)itemView.findViewById(R.id.txt_measurements_a_unit);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_measurements_a_icon);
        }
    }
}
