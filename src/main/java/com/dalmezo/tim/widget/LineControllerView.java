/*
 * One settings row inflated from a layout. It shows a name and a content text, an optional bottom
 * divider and an optional right arrow, with a switch that can take the content text's place. The
 * flags come from XML attributes read once in the constructor, and setUpView applies them. The
 * later setters change single parts directly on the child views.
 */
package com.dalmezo.tim.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalmezo.tim.R;

public class LineControllerView extends LinearLayout {


    private String name;
    private String content;
    private boolean isBottom;
    private boolean canNav;
    private boolean isSwitch;


    /**
     * The only constructor takes attributes, so the row is built from a layout file or with an
     * AttributeSet supplied by code.
     */
    public LineControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_line_controller, this);

        // Missing attributes give null for name and content and false for each flag.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineControllerView, 0, 0);

        try {
            name = a.getString(R.styleable.LineControllerView_name);
            content = a.getString(R.styleable.LineControllerView_contentText);
            isBottom = a.getBoolean(R.styleable.LineControllerView_isBottom,false);
            canNav = a.getBoolean(R.styleable.LineControllerView_canNav, false);
            isSwitch = a.getBoolean(R.styleable.LineControllerView_isSwitch, false);

            setUpView();

        } finally {
            // Runs in finally so the TypedArray is recycled even if setUpView throws.
            a.recycle();
        }
    }

    private void setUpView(){
        TextView txtName = (TextView)findViewById(R.id.name);
        txtName.setText(name);
        TextView txtContent = (TextView)findViewById(R.id.content);
        txtContent.setText(content);

        View bottomLine = findViewById(R.id.bottomLine);
        if (isBottom){
            bottomLine.setVisibility(VISIBLE);
        }else{
            bottomLine.setVisibility(GONE);
        }

        ImageView rightArrow = (ImageView)findViewById(R.id.rightArrow);
        if (canNav){
            rightArrow.setVisibility(VISIBLE);
        }else{
            rightArrow.setVisibility(GONE);
        }

        LinearLayout contentText = (LinearLayout)findViewById(R.id.contentText);
        // The content text block and the switch exclude each other: isSwitch hides one and shows
        // the other.
        if (isSwitch){
            contentText.setVisibility(GONE);
        }else{
            contentText.setVisibility(VISIBLE);
        }

        Switch btnSwitch = (Switch)findViewById(R.id.btnSwitch);
        if (isSwitch){
            btnSwitch.setVisibility(VISIBLE);
        }else{
            btnSwitch.setVisibility(GONE);
        }
    }

    public void setContent(String text){
        content = text;
        TextView txtContent = (TextView)findViewById(R.id.content);
        txtContent.setText(content);
    }

    /**
     * Reads the TextView rather than the content field, so it returns what is on screen.
     */
    public String getContent(){
        TextView txtContent = (TextView)findViewById(R.id.content);
        return txtContent.getText().toString();
    }

    public void setCanNav(boolean value){
        canNav = value;
        ImageView rightArrow = (ImageView)findViewById(R.id.rightArrow);
        if (canNav){
            rightArrow.setVisibility(VISIBLE);
        }else{
            rightArrow.setVisibility(GONE);
        }
    }

    /**
     * Only changes the switch's checked state; it does not make the switch visible if isSwitch was
     * false.
     */
    public void setSwitch(boolean ison){
        Switch btnSwitch = (Switch)findViewById(R.id.btnSwitch);
        btnSwitch.setChecked(ison);
    }

    /**
     * The listener also fires for changes made through setSwitch when the state actually changes.
     */
    public  void setCheckListener(CompoundButton.OnCheckedChangeListener listener){
        Switch btnSwitch = (Switch)findViewById(R.id.btnSwitch);
        btnSwitch.setOnCheckedChangeListener(listener);
    }
}
