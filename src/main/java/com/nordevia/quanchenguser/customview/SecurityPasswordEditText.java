/*
 * A six-digit numeric password box: a transparent EditText fills the view and takes focus, keys
 * and touches, while dispatchDraw paints over it a white field split into six boxes with one dot
 * per digit typed. Each text change redraws the boxes, and when the text reaches six characters
 * the listener receives the digits. clearSecurityEdit empties the text, which redraws the boxes
 * without dots.
 */
package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 六位支付密码输入框：隐藏的EditText接收输入，上面画六个格子和圆点
 */
public class SecurityPasswordEditText extends FrameLayout {
    private static final int LENGTH = 6;
    private EditText editText;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SecurityEditCompleListener listener;

    public SecurityPasswordEditText(Context context) {
        super(context);
        init(context);
    }

    public SecurityPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter stops input at six, so at most six dots are drawn and the listener
        // fires on the change that reaches six.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        editText.setCursorVisible(false);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setBackgroundColor(Color.TRANSPARENT);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidate();
                // Called after every change that leaves six characters; deleting one digit and
                // typing another calls it again.
                if (s.length() == LENGTH && listener != null) {
                    listener.onNumCompleted(s.toString());
                }
            }
        });
    }

    /**
     * The boxes are drawn over the EditText, which only takes the touches and the keys.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The EditText is drawn first, so the white rectangle drawn next hides it completely.
        super.dispatchDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float boxWidth = (float) getWidth() / LENGTH;
        // Insetting by half the stroke width keeps the border, one density unit wide, inside the
        // view's bounds.
        float half = density / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        for (int i = 1; i < LENGTH; i++) {
            // Example: a width of 600 gives boxes 100 wide, separators at 100 through 500, and
            // dots centered at 50, 150 and so on, each with a radius of 5 density units.
            canvas.drawLine(boxWidth * i, 0, boxWidth * i, getHeight(), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        int count = editText.getText().length();
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(boxWidth * i + boxWidth / 2, getHeight() / 2f, 5 * density, paint);
        }
    }

    public EditText getSecurityEdit() {
        return editText;
    }

    public void setEditFocusable(boolean focusable) {
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusable);
        // Focus is requested only when enabling, so the keyboard goes to the hidden EditText.
        if (focusable) {
            editText.requestFocus();
        }
    }

    /**
     * 清空已输入的密码
     */
    public void clearSecurityEdit() {
        editText.setText("");
    }

    public void setSecurityEditCompleListener(SecurityEditCompleListener listener) {
        this.listener = listener;
    }

    public interface SecurityEditCompleListener {
        void onNumCompleted(String num);
    }
}
