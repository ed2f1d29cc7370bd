/*
 * Hosts a bottom tab bar inflated from a layout and binds its child views into same-named fields
 * by reflection. When a tab is tapped it opens that tab's fragment in the hosting BaseActivity.
 * setType switches the labels between the CN and EN arrays. choose marks one tab as selected after
 * restore resets icons and text colours. The indices used by choose match the array positions: 0
 * wifi, 1 control, 4 pattern, 5 person. Five tab rows take this view as click listener; the
 * monitoring row does not.
 */
package com.solrolin.reposeours.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrolin.framework.BaseActivity;
import com.solrolin.reposeours.R;
import com.solrolin.reposeours.fragment.ControlFragment;
import com.solrolin.reposeours.fragment.PatternFragment;
import com.solrolin.reposeours.fragment.PersonFragment;
import com.solrolin.reposeours.fragment.SpeedFragment;
import com.solrolin.reposeours.fragment.WifiFragment;
import com.solrolin.reposeours.util.Utils;

import java.lang.reflect.Field;

public class ReposeBottomView extends RelativeLayout implements View.OnClickListener {
    private ImageView wifi_iv;
    private ImageView control_iv;
    private ImageView monitoring_iv;
    private ImageView speed_iv;
    private ImageView pattern_iv;
    private ImageView person_iv;
    private TextView wifi_tv;
    private TextView control_tv;
    private TextView monitoring_tv;
    private TextView speed_tv;
    private TextView pattern_tv;
    private TextView person_tv;
    private LinearLayout wifi_ll;
    private LinearLayout control_ll;
    private LinearLayout monitoring_ll;
    private LinearLayout speed_ll;
    private LinearLayout pattern_ll;
    private LinearLayout person_ll;
    private CallBackInterface callBackInterface;
    /**
     * Labels by tab position; setType and choose use the same indices, so this order has to stay
     * aligned with them.
     */
    private String[] CN = {"WIFI", "控制", "监控", "时间", "模式", "联系我们"};
    private String[] EN = {"WIFI", "CONTROL", "MONITOR", "TIMER", "MODEL", "CONTACT US"};

    public ReposeBottomView(Context context) {
        super(context);
        initView();
    }

    public ReposeBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ReposeBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this as root attaches the layout as children, and the returned view is
        // this view itself.
        View v = inflate(getContext(), R.layout.bottom_view, this);
        try {
            // Has to run before the listeners below are attached, because it fills wifi_ll and the
            // other fields; an access failure is only printed, leaving those fields null.
            getViewFromLayout(this, v);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        wifi_ll.setOnClickListener(this);
        control_ll.setOnClickListener(this);
        pattern_ll.setOnClickListener(this);
        person_ll.setOnClickListener(this);
        speed_ll.setOnClickListener(this);
    }

    public void setTabsEnabled(boolean enabled) {
        // When Utils.getValue("type") equals "1" the CN wait message is shown, otherwise the
        // English one; the toast appears both when enabling and when disabling.
        if (Utils.getValue("type", getContext()).equals("1")) {
            Toast.makeText(getContext(), "请稍等..", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "Please wait a moment..", Toast.LENGTH_SHORT).show();
        }
        wifi_ll.setEnabled(enabled);
        control_ll.setEnabled(enabled);
        pattern_ll.setEnabled(enabled);
        person_ll.setEnabled(enabled);
        speed_ll.setEnabled(enabled);
    }

    public void getViewFromLayout(Object target, View source) throws IllegalAccessException, IllegalArgumentException {
        // Reflection sees only the fields declared by the target's own class, not inherited ones.
        Class cls = target.getClass();
        Field[] Fields = cls.getDeclaredFields();
        for (Field field : Fields) {
            field.setAccessible(true);
            // A view whose tag equals the field name wins. Otherwise the name is looked up as an
            // id resource, so renaming a field or its layout id quietly leaves that field unbound.
            View value = source.findViewWithTag(field.getName());
            if (value != null) {
                field.set(target, value);
                continue;
            }
            // getIdentifier returns 0 when no id of that name exists in the package.
            int id = getContext().getResources().getIdentifier(
                    field.getName(), "id", getContext().getPackageName());
            value = source.findViewById(id);
            if (value != null)
                field.set(target, value);
        }
    }

    public void setType(String type) {
        // speed_tv takes index 3, the timer label; the monitoring label is left as the layout sets
        // it.
        if (type.equals("1")) {
            wifi_tv.setText(CN[0]);
            control_tv.setText(CN[1]);
            pattern_tv.setText(CN[4]);
            speed_tv.setText(CN[3]);
            person_tv.setText(CN[5]);
        } else {
            wifi_tv.setText(EN[0]);
            control_tv.setText(EN[1]);
            pattern_tv.setText(EN[4]);
            speed_tv.setText(EN[3]);
            person_tv.setText(EN[5]);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case casts the context, so this view must live inside a BaseActivity; each tab
        // passes its fragment class to add.
        switch (v.getId()) {
            case R.id.wifi_ll:
                ((BaseActivity) getContext()).add(WifiFragment.class);
                break;
            case R.id.control_ll:
                ((BaseActivity) getContext()).add(ControlFragment.class);
                break;
            case R.id.pattern_ll:
                ((BaseActivity) getContext()).add(PatternFragment.class);
                break;
            case R.id.person_ll:
                ((BaseActivity) getContext()).add(PersonFragment.class);
                break;
            case R.id.speed_ll:
                ((BaseActivity) getContext()).add(SpeedFragment.class);
                break;
        }
    }

    private void restore() {
        wifi_iv.setImageResource(R.mipmap.wifi_w);
        control_iv.setImageResource(R.mipmap.control_w);
        pattern_iv.setImageResource(R.mipmap.pattern_w);
        person_iv.setImageResource(R.mipmap.person_w);
        wifi_tv.setTextColor(getResources().getColor(R.color.white));
        control_tv.setTextColor(getResources().getColor(R.color.white));
        pattern_tv.setTextColor(getResources().getColor(R.color.white));
        person_tv.setTextColor(getResources().getColor(R.color.white));
    }

    public void choose(int i) {
        // Resets the wifi, control, pattern and person tabs first so only one stays highlighted;
        // any value other than 0, 1, 4 or 5 leaves all four unselected.
        restore();
        switch (i) {
            case 0:
                wifi_iv.setImageResource(R.mipmap.wifi_b);
                wifi_tv.setTextColor(getResources().getColor(R.color.blue));
                break;
            case 1:
                control_iv.setImageResource(R.mipmap.control_b);
                control_tv.setTextColor(getResources().getColor(R.color.blue));
                break;
            case 4:
                pattern_iv.setImageResource(R.mipmap.pattern_b);
                pattern_tv.setTextColor(getResources().getColor(R.color.blue));
                break;
            case 5:
                person_iv.setImageResource(R.mipmap.person_b);
                person_tv.setTextColor(getResources().getColor(R.color.blue));
                break;
        }
    }

    interface CallBackInterface {
        void callBack(String s);
    }
}
