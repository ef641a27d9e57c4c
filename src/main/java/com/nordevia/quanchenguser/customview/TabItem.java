/*
 * Builds a tab cell from an image centred at the top and a text label centred beneath it, and
 * switches both between a normal and a selected look. Every constructor first creates the two
 * child views in init. When XML attributes are given, initAttributeSet then reads the text, two
 * colours, the text size, two image resources, the image size and the starting selected state.
 * setSelected swaps the image and the text colour only when the state actually changes. The
 * remaining setters each change one child view and then invalidate the cell.
 */
package com.nordevia.quanchenguser.customview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

public class TabItem extends RelativeLayout {
    private ImageView image;
    private TextView textview;
    private int textColor;
    private int selectColor;
    /**
     * Normal and selected image resource ids; -1 means the attribute was absent, and setSelected
     * then leaves the image as it is.
     */
    private int imageid;
    private int selectImage;
    /**
     * Holds the tab's own selected state; isSelected and setSelected are overridden to read and
     * write this field.
     */
    private boolean selected;
    public TabItem(Context context)
    {
        // Without an AttributeSet, initAttributeSet is skipped, so the colour and image fields
        // keep their Java default of 0.
        super(context);
        init(context);
    }
    public TabItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // init must run first, because initAttributeSet writes into textview and image and edits
        // the layout params that init gave the image.
        init(context);
        initAttributeSet(context, attrs);
    }
    public TabItem(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
        initAttributeSet(context, attrs);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabItem(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes)
    {
        super(context, attrs, defStyleAttr ,defStyleRes);
        init(context);
        initAttributeSet(context, attrs);
    }
    private void init(Context context)
    {
        image = new ImageView(context);
        // The id lets lp2's BELOW rule place the text view under the image.
        image.setId(R.id.tabitem_image);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // These margins and paddings are raw pixels, not dp.
        lp1.setMargins(0, 5, 0, 0);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        image.setPadding(0,4,0,0);
        addView(image, lp1);
        textview = new TextView(context);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp2.addRule(RelativeLayout.BELOW,R.id.tabitem_image);
        textview.setGravity(Gravity.CENTER_HORIZONTAL);
        textview.setPadding(0,4,0,2);
        addView(textview,lp2);
    }
    private void initAttributeSet(Context context,AttributeSet attrs)
    {
        // indices into R.styleable.TabItem
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabItem);
        // Index 0 is the text, 1 the normal colour and 2 the selected colour; the colours fall
        // back to grey and blue when unset.
        String text = ta.getString(0);
        textColor = ta.getColor(1, Color.rgb(0Xbd, 0xbd, 0xbd));
        selectColor = ta.getColor(2, Color.rgb(0x22, 0xB8, 0xE7));
        // getDimension returns pixels; the default is 12sp in pixels.
        Float textsize = ta.getDimension(3, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        imageid = ta.getResourceId(6, -1);
        selectImage = ta.getResourceId(7,-1);
        selected = ta.getBoolean(8, false);
        // textsize is already in pixels, so the unit must be PX; passing it as SP would scale it a
        // second time.
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        textview.setText(text);
        // The initial image and text colour follow the XML selected flag.
        if (selected){
            textview.setTextColor(selectColor);
            image.setImageResource(selectImage);
        }
        else {
            textview.setTextColor(textColor);
            image.setImageResource(imageid);
        }
        // Indices 4 and 5 hold the image width and height; getLayoutDimension also accepts
        // match_parent and wrap_content, and defaults to wrap_content.
        int width = ta.getLayoutDimension(4, LayoutParams.WRAP_CONTENT);
        int heigth = ta.getLayoutDimension(5,LayoutParams.WRAP_CONTENT);
        // The image's params were set in init, so editing them keeps its RelativeLayout rules.
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.width = width;
        lp.height = heigth;
        image.setLayoutParams(lp);
        // The TypedArray is recycled only after the last read.
        ta.recycle();
    }
    @Override
    public boolean isSelected() {
        return selected;
    }
    @Override
    public void setSelected(boolean selected) {
        // The image and colour change only on a false→true or true→false transition; a repeated
        // call with the same value only stores the flag and invalidates.
        if (!this.selected){
            if(selected){
                if (selectImage!=-1){
                    image.setImageResource(selectImage);
                }
                textview.setTextColor(selectColor);
            }
        }
        else {
            if(!selected){
                if(imageid!=-1){
                    image.setImageResource(imageid);
                }
                textview.setTextColor(textColor);
            }
        }
        this.selected = selected;
        this.invalidate();
    }
    public void setImageResource(int id)
    {
        image.setImageResource(id);
        this.invalidate();
    }
    public void setTextview(String s)
    {
        textview.setText(s);
        this.invalidate();
    }
    public void setTextview(int sid)
    {
        textview.setText(sid);
        this.invalidate();
    }
    public void setTextColor(ColorStateList colors)
    {
        textview.setTextColor(colors);
        this.invalidate();
    }
    /**
     * TextView's one-argument setTextSize treats size as SP, unlike the pixel value applied from
     * XML.
     */
    public void setTextSize(float size)
    {
        textview.setTextSize(size);
        this.invalidate();
    }
    /**
     * colorid goes straight to TextView.setTextColor(int), so it must be a packed ARGB colour, not
     * a resource id.
     */
    public void setTextColor(int colorid)
    {
        textview.setTextColor(colorid);
        this.invalidate();
    }
    /**
     * Takes pixel sizes or the LayoutParams constants; the existing params object is reused, so
     * the centring rule and margins from init are kept.
     */
    public void setImageSize(int width,int heigth){
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.width = width;
        lp.height = heigth;
        image.setLayoutParams(lp);
        this.invalidate();
    }
}
