/*
 * Keeps an integer quantity in an EditText between minus and plus buttons, bounded by
 * minDefaultNum below and currentInventory above. Button clicks and typed text both read the value
 * through getNumText, then either warn the listener or write a new value through changeNum, which
 * calls setNum and reports onInput. setNum raises isSetting around setText, so the
 * afterTextChanged call it causes returns early instead of checking the value again. The setters
 * return this, so configuration can be chained; set the bounds before setCurrentNum, because
 * setNum checks neither of them.
 */
package com.ky.youke.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ky.youke.R;

/**
 * 数量选择：减、数量、加。The number stays between the minimum and the inventory; the buttons
 * and typed input that would leave those bounds are reported to the listener instead.
 */
public class NumberPickerView extends LinearLayout implements View.OnClickListener, TextWatcher {
    private TextView tv_minus;
    private EditText et_number;
    private TextView tv_plus;

    /**
     * This is the upper bound, and MAX_VALUE leaves the count unlimited until setCurrentInventory
     * is called.
     */
    private int currentInventory = Integer.MAX_VALUE;
    /**
     * This is the lower bound, and also the value that getNumText reports while the field is
     * empty.
     */
    private int minDefaultNum = 1;
    private OnClickInputListener mOnClickInputListener;
    /**
     * True while the view itself writes the number, so the text watcher leaves it alone.
     */
    private boolean isSetting;

    public interface OnClickInputListener {
        /**
         * 加到了库存
         */
        void onWarningForInventory(int inventory);

        /**
         * 减到或输入了小于最小值
         */
        void onWarningMinInput(int minValue);

        /**
         * 输入了大于库存的数
         */
        void onWarningMaxInput(int maxValue);

        /**
         * 数量变了
         */
        void onInput(int value);
    }

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Inflating with this view as root attaches the layout's children to the picker, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_number_picker, this);
        tv_minus = findViewById(R.id.tv_numberPicker_minus);
        et_number = findViewById(R.id.et_numberPicker_number);
        tv_plus = findViewById(R.id.tv_numberPicker_plus);
        tv_minus.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
        et_number.addTextChangedListener(this);
    }

    public NumberPickerView setCurrentInventory(int inventory) {
        currentInventory = inventory;
        return this;
    }

    public NumberPickerView setMinDefaultNum(int minNum) {
        minDefaultNum = minNum;
        return this;
    }

    /**
     * The value is written with no range check and no listener call, because setNum does neither.
     */
    public NumberPickerView setCurrentNum(int num) {
        setNum(num);
        return this;
    }

    public NumberPickerView setmOnClickInputListener(OnClickInputListener listener) {
        mOnClickInputListener = listener;
        return this;
    }

    /**
     * The number shown; the minimum while the field is empty.
     */
    public int getNumText() {
        String text = et_number.getText().toString().trim();
        // Integer.parseInt throws NumberFormatException for text that is not a whole number or
        // that exceeds the int range, such as 99999999999.
        return TextUtils.isEmpty(text) ? minDefaultNum : Integer.parseInt(text);
    }

    @Override
    public void onClick(View v) {
        // With min 1 and inventory 5: minus at 1 warns and keeps 1, plus at 5 reports
        // onWarningForInventory(5), and plus at 3 writes 4 and reports onInput(4).
        int num = getNumText();
        if (v.getId() == R.id.tv_numberPicker_minus) {
            if (num <= minDefaultNum) {
                warnMin();
            } else {
                changeNum(num - 1);
            }
        } else if (v.getId() == R.id.tv_numberPicker_plus) {
            if (num >= currentInventory) {
                if (mOnClickInputListener != null) {
                    mOnClickInputListener.onWarningForInventory(currentInventory);
                }
            } else {
                changeNum(num + 1);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An empty field is left alone while the user types.
        if (isSetting || TextUtils.isEmpty(s.toString().trim())) {
            return;
        }
        // If the user types 12 with inventory 10, the listener gets onWarningMaxInput(10) and the
        // field becomes 10. If the user types 0 with min 1, the listener is warned and the field
        // becomes 1.
        int num = getNumText();
        if (num > currentInventory) {
            if (mOnClickInputListener != null) {
                mOnClickInputListener.onWarningMaxInput(currentInventory);
            }
            // changeNum reaches this watcher again through setText, but isSetting makes that
            // nested call return at once.
            changeNum(currentInventory);
        } else if (num < minDefaultNum) {
            warnMin();
            changeNum(minDefaultNum);
        } else if (mOnClickInputListener != null) {
            mOnClickInputListener.onInput(num);
        }
    }

    private void warnMin() {
        if (mOnClickInputListener != null) {
            mOnClickInputListener.onWarningMinInput(minDefaultNum);
        }
    }

    private void changeNum(int num) {
        setNum(num);
        if (mOnClickInputListener != null) {
            mOnClickInputListener.onInput(num);
        }
    }

    private void setNum(int num) {
        // The flag must be raised before setText, because setText calls afterTextChanged
        // synchronously.
        isSetting = true;
        et_number.setText(String.valueOf(num));
        // The cursor moves to the end of the new text, so further typing appends.
        et_number.setSelection(et_number.getText().length());
        isSetting = false;
    }
}
