/*
 * Shows one page of a help walkthrough. The integer argument "POSITION" picks the same index from
 * four parallel arrays: title, subtitle, screenshot and background colour. All four arrays hold
 * five entries, so the position must be 0 to 4.
 */
package com.telrorio.fitchit.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorio.fitchit.R;

public class HelpFragment extends Fragment {

    /**
     * The four arrays are parallel: an entry at one index in each array describes the same help
     * page, so adding a page means adding to all of them.
     */
    String[] title = { "Dashboard", "Multi Users", "Body Activities", "Performance Graph", "Reports" };
    String[] subTitle = { "Your most recent activity", "You and your family member together can achieve great",
            "All types activities carried out by you", "Show your consistency & dedication", "The real-status of your health" };

    int[] color = { R.color.app_color1,R.color.app_color2,R.color.app_color3,R.color.app_color4,R.color.app_color5 };
    int[] screenshot = { R.drawable.img_help_dashboard,R.drawable.img_help_users,R.drawable.img_help_meassurements,R.drawable.img_help_details,R.drawable.img_help_report };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        View mainView = view.findViewById(R.id.view_main_help);
        TextView txtTitle = (TextView)view.findViewById(R.id.txt_help_title);
        TextView txtSubtitle = (TextView)view.findViewById(R.id.txt_help_subtitle);
        ImageView img = (ImageView)view.findViewById(R.id.img_help_screenshot);

        // The argument must be set by whoever creates the fragment, and it must be a valid index
        // into the arrays.
        int position = getArguments().getInt("POSITION");

        txtTitle.setText(title[position]);
        txtSubtitle.setText(subTitle[position]);
        img.setImageResource(screenshot[position]);
        // color holds resource ids, so each one is resolved to an actual colour value before it is
        // applied.
        mainView.setBackgroundColor(getResources().getColor(color[position]));

        return view;

    }


}
