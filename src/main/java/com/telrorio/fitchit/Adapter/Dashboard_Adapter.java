/*
 * Shows one dashboard row per entry in a RecyclerView, each with a name, date, reading and unit
 * taken from a Dashboard_Items object. The adapter keeps a reference to the list it is given, so
 * changes to that list show after a notify call. Tapping a row opens a detail screen chosen by the
 * entry's type string, and passes that type on as the "type" extra.
 */
package com.telrorio.fitchit.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrorio.fitchit.Activity.BloodPressureActivity;
import com.telrorio.fitchit.Activity.MeasurementDetailActivity;
import com.telrorio.fitchit.R;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_Adapter extends RecyclerView.Adapter<Dashboard_Adapter.ViewHolder>
{

    /**
     * The empty ArrayList is replaced by the caller's list in the constructor.
     */
    List<Dashboard_Items> itemsList = new ArrayList<>();
    Context context;
    public Dashboard_Adapter(Context context,List<Dashboard_Items> itemses)
    {
        this.context = context;
        itemsList = itemses;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The row is inflated against the parent without attaching it, so the parent's layout
        // params apply and RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position)
    {
        // The item at this position fills all four text fields.
        holder.txtName.setText(itemsList.get(position).getdName());
        holder.txtDate.setText(itemsList.get(position).getdDate());
        holder.txtReading.setText(itemsList.get(position).getdReading());
        holder.txtReadingUnit.setText(itemsList.get(position).getdUnit());

        holder.mainView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent;
                // A type of "bp" opens BloodPressureActivity and any other type opens
                // MeasurementDetailActivity. The type must be non-null here, because equals is
                // called on it.
                if(itemsList.get(position).getdType().equals("bp")){
                    intent = new Intent(context, BloodPressureActivity.class);
                }else {
                    intent = new Intent(context, MeasurementDetailActivity.class);
                }
                // Both target screens receive the item's type string under the "type" extra.
                intent.putExtra("type",itemsList.get(position).getdType());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return itemsList.size();
    }

    /**
     * Tests the lowest bit: 3 & 1 = 1 gives true and 4 & 1 = 0 gives false. Negatives also work,
     * since -3 & 1 = 1.
     */
    boolean isOdd(int val)
    {
        return (val & 1) != 0;
    }

    /**
     * Looks up the row's child views once per inflated row, so later binds only set their text.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtName,txtDate,txtReading,txtReadingUnit;
        View mainView;
        public ViewHolder(View itemView)
        {
            super(itemView);

            mainView = itemView.findViewById(R.id.view_dash_a_main);
            txtName = (TextView)itemView.findViewById(R.id.txt_dash_name);
            txtDate = (TextView)itemView.findViewById(R.id.txt_dash_date);
            txtReading = (TextView)itemView.findViewById(R.id.txt_dash_reading);
            txtReadingUnit = (TextView)itemView.findViewById(R.id.txt_dash_reading_unit);
        }
    }
}
