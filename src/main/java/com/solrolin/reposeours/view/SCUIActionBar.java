/*
 * A custom top bar that reads images, texts, colours and text sizes from XML attributes and
 * inflates a layout with left, middle and right slots. Each slot is shown or hidden depending on
 * whether it was given content. The constructor reads the attributes into fields first, then
 * inflates the layout into the view fields, and only then combines the two. Setters let callers
 * change texts, right-side visibility and click listeners later. Text sizes read from attributes
 * take effect only when setTextSize is called, because the constructor does not call it.
 */
package com.solrolin.reposeours.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrolin.reposeours.R;

/**
 * 自定义顶部导航条
 */

public class SCUIActionBar extends RelativeLayout {

    private ImageView right_img;
    private ImageView left_img;

    private TextView middle_text;
    private TextView right_text;
    private TextView left_text;

    private Drawable leftImg;
    private Drawable rightImg;

    private String leftText;
    private String middleText;
    private String rightText;
    private float  leftAndRightTextSize;

    private int rlBgColor;
    private int textColor;
    private float middleTextSize;

    private RelativeLayout rl;
    private RelativeLayout left;


    /**
     * This is the only constructor, so the bar can be created from a layout but not from a bare
     * Context.
     */
    public SCUIActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        //获取styleable中提供的属性和方法
        bindStyleable(context,attrs);
        //绑定控件
        bindView(context);
        //设置获取的属性的默认值
        setImg(left_img,leftImg);
        setImg(right_img,rightImg);
        setText(left_text,leftText);
        setText(middle_text,middleText);
        setText(right_text,rightText);
        setColor();
    }

    //获取styleable中所有属性
    private void bindStyleable(Context context, AttributeSet attrs) {
        // Defaults apply when an attribute is absent: colorPrimary for the background, white for
        // text, 15 sp for the side texts and 18 sp for the title, converted to pixels with the
        // display metrics.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.SCUIActionBar);
        //通过styleable取出不同的属性值
        leftImg = ta.getDrawable(R.styleable.SCUIActionBar_leftImg);
        rightImg = ta.getDrawable(R.styleable.SCUIActionBar_rightImg);

        leftText = ta.getString(R.styleable.SCUIActionBar_leftText);
        middleText = ta.getString(R.styleable.SCUIActionBar_middleText);
        rightText = ta.getString(R.styleable.SCUIActionBar_rightText);

        rlBgColor = ta.getColor(R.styleable.SCUIActionBar_rlBgColor,context.getResources().getColor(R.color.colorPrimary));
        textColor = ta.getColor(R.styleable.SCUIActionBar_textColor, Color.WHITE);

        leftAndRightTextSize = ta.getDimension(R.styleable.SCUIActionBar_leftAndRightTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics()));
        middleTextSize = ta.getDimension(R.styleable.SCUIActionBar_middleTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics()));

        // The TypedArray is released for reuse once every value has been copied into fields.
        ta.recycle();

    }

    private void bindView(Context context) {
        //把标题导航布局放到自定义View中
        //获取对应的view
        View view = LayoutInflater.from(context).inflate(R.layout.action_bar_view,this);
        //获取该view中的控件
        rl = (RelativeLayout) view.findViewById(R.id.rl);
        left_img = (ImageView) view.findViewById(R.id.left_img);
        right_img = (ImageView) view.findViewById(R.id.right_img);
        left_text = (TextView) view.findViewById(R.id.left_text);
        middle_text = (TextView) view.findViewById(R.id.middle_text);
        right_text = (TextView) view.findViewById(R.id.right_text);
        // left is the click area wired by setLeftClickListener, separate from left_img and
        // left_text; rl above is the element setColor recolours.
        left = (RelativeLayout) view.findViewById(R.id.left);

    }
    //设置图片，文字
    private void setImg(ImageView imageView, Drawable drawable) {
        //判空。如果对应drawable不为空，则显示imageView，否则隐藏
        imageView.setVisibility(drawable != null?VISIBLE:GONE);
        // A null drawable both hides the view and clears its image.
        imageView.setImageDrawable(drawable);
    }
    public void setText(TextView textView, String text) {
        //如果text为空，隐藏View
        textView.setVisibility(TextUtils.isEmpty(text)?GONE:VISIBLE);
        // Null or empty text sets the view GONE, so it takes no space in the layout.
        textView.setText(text);
    }
    //设置颜色
    public void setColor(){
        // Each view is null-checked, so a layout lacking one of these ids leaves that view
        // uncoloured instead of failing.
        if (left_text != null) {
            left_text.setTextColor(textColor);
        }
        if (right_text != null) {
            right_text.setTextColor(textColor);
        }
        if (middle_text != null) {
            middle_text.setTextColor(textColor);
        }
        if (rl != null) {
            rl.setBackgroundColor(rlBgColor);
        }
    }
    public void setTextSize(){
        // Sizes are applied in raw pixels because getDimension has already converted the attribute
        // values.
        middle_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);
        left_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftAndRightTextSize);
        right_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftAndRightTextSize);
    }
    //设置对应的监听
    public void setLeftClickListener(OnClickListener l) {
        left.setOnClickListener(l);
    }

    public void setRightClickListener(OnClickListener l) {
        // Only the right views visible at this moment get the listener, and showing them later
        // with setRightVisible does not attach it; call this once visibility is final.
        if (right_img.getVisibility() == VISIBLE ){
            right_img.setOnClickListener(l);
        }
        if (right_text.getVisibility() == VISIBLE ){
            right_text.setOnClickListener(l);
        }
    }
    //设置右侧的按钮是否可见
    public void setRightVisible(int visible){
        // Both right views take the same value, even one the constructor hid for having no
        // content.
        right_text.setVisibility(visible);
        right_img.setVisibility(visible);
    }
    //动态设置文字，之前的方法是在初始化的时候传进去文字
    public void setMiddleText(String text) {
        // Unlike setText, these setters leave visibility unchanged, so text set on a view hidden
        // at construction stays hidden.
        if (middle_text != null) {
            middle_text.setText(text);
        }
    }

    public void setLeftText(String text) {
        if (left_text != null) {
            left_text.setText(text);
        }
    }

    public void setRightText(String text) {
        if (right_text != null) {
            right_text.setText(text);
        }
    }

}
