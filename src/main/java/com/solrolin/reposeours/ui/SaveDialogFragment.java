/*
 * Shows a dialog for saving the current settings into one of two named slots. Tapping either slot
 * label runs onClick, which records the choice in type and highlights that label. Tapping the save
 * row reads the object stored under "mood", deserializes it, and saves it again under the key for
 * the chosen slot. When the stored "type" value is "1", every label and the toast are set to empty
 * strings.
 */
package com.solrolin.reposeours.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolin.reposeours.R;
import com.solrolin.reposeours.bean.ControlBean;
import com.solrolin.reposeours.util.Utils;

import java.io.IOException;

public class SaveDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView tv_save, tv_Custom_ode_1, tv_Custom_ode_2;
    private ImageView iv_close;
    private LinearLayout ll_save;
    private TextView tv_title;
    /**
     * Set only by onClick: 0 selects "MOOD - 1" and 1 selects "MOOD - 2". It starts at 0, so
     * saving without tapping a slot writes to "MOOD - 1".
     */
    private int type;
    private ControlBean mControlBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs inside onCreateView, before the view is returned, so the window has no title
        // area and a clear background behind the inflated layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_save, container, false);
        tv_Custom_ode_1 = (TextView) view.findViewById(R.id.save_Custom_ode_1);
        tv_Custom_ode_2 = ((TextView) view.findViewById(R.id.save_Custom_ode_2));
        ll_save = (LinearLayout) view.findViewById(R.id.ll_save);

        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_save = (TextView) view.findViewById(R.id.tv_save);
        // Only the exact string "1" blanks the labels; any other stored value gets the English
        // labels.
        if (Utils.getValue("type", getContext()).equals("1")) {
            tv_Custom_ode_1.setText("");
            tv_Custom_ode_2.setText("");
            tv_title.setText("");
            tv_save.setText("");
        } else {
            tv_Custom_ode_1.setText("MOOD - 1");
            tv_Custom_ode_2.setText("MOOD - 2");
            tv_title.setText("SAVE TO");
            tv_save.setText("SAVE TO");
        }

        // Both slot labels share this fragment's onClick, which is where type is changed.
        tv_Custom_ode_1.setOnClickListener(this);
        tv_Custom_ode_2.setOnClickListener(this);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored "mood" object goes through deserialize and then serialize again
                // before it is saved. The save key is picked by type and uses the same strings
                // shown on the slot labels.
                String mood = Utils.getObject(getContext(),"mood");
                try {
                    ControlBean bean = Utils.deSerialization(mood);
                    if (type == 0){
                        Utils.saveObject(Utils.serialize(bean), getContext(), "MOOD - 1");
                    } else {
                        Utils.saveObject(Utils.serialize(bean), getContext(), "MOOD - 2");

                    }
                    if (Utils.getValue("type", getContext()).equals("1")) {
                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "Save success", Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // The chosen label turns white at 18sp and the other turns grey at 15sp, so the two always
        // look different. An id outside these two cases leaves type and the styling unchanged.
        switch (v.getId()) {
            case R.id.save_Custom_ode_1:
                type = 0;
                tv_Custom_ode_1.setTextColor(Color.WHITE);
                tv_Custom_ode_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_Custom_ode_2.setTextColor(Color.parseColor("#888888"));
                tv_Custom_ode_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                break;
            case R.id.save_Custom_ode_2:
                type = 1;
                tv_Custom_ode_2.setTextColor(Color.WHITE);
                tv_Custom_ode_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_Custom_ode_1.setTextColor(Color.parseColor("#888888"));
                tv_Custom_ode_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                break;


        }
    }
}
