/*
 * A title bar view that inflates a left button, a title text and a right button into itself, then
 * fills them once from XML attributes. The two-argument constructor inflates the layout and looks
 * up the three children. initAttributes then copies the texts, visibility flags and background
 * resource ids into fields, and initContent pushes those fields onto the children, so the fields
 * must be read before they are applied. The setters afterwards only change the fields. The
 * one-argument constructor inflates nothing, so the three view getters return null for a bar built
 * that way.
 */
package com.minerex.daliir;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NavigationBar extends LinearLayout{
    /**
     * Texts stay null when the matching attribute is absent.
     */
    private String strBtnLeft;
    private String strBtnRight;
    private String strTitle;

    /**
     * Background resource ids; 0 means no attribute was given, and the button's background is then
     * left as the layout defines it.
     */
    private int left_drawable;
    private int right_drawable;

    /**
     * Default true, so a button stays shown unless an attribute sets false.
     */
    private boolean leftbtn_visible = true;
    private boolean rightbtn_visible = true;

    private Button btn_left;
    private Button btn_right;
    private TextView tv_title;

    public NavigationBar(Context context) {
        super(context);
    }

    public NavigationBar(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the children are added to this bar and inflate returns the root,
        // so layout is this bar itself and the cast holds.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.navigation_bar,this,true);
        btn_left = (Button) layout.findViewById(R.id.btn_left);
        btn_right = (Button) layout.findViewById(R.id.btn_right);
        tv_title = (TextView) layout.findViewById(R.id.tv_title);
        // Order matters: initContent reads the fields that initAttributes fills.
        initAttributes(attrs);
        initContent();
    }

    private void initAttributes(AttributeSet attrs){
        if(attrs != null){
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.navigation);
            // indices into R.styleable.navigation
            CharSequence lb_text = a.getText(R.styleable.navigation_btn_leftText);
            CharSequence rb_text = a.getText(R.styleable.navigation_btn_rightText);
            CharSequence title_text = a.getText(R.styleable.navigation_tv_title);

            // getBoolean's second argument is the value used when the attribute is missing.
            leftbtn_visible = a.getBoolean(R.styleable.navigation_leftbtn_visible,true);
            rightbtn_visible = a.getBoolean(R.styleable.navigation_rightbtn_visible,true);

            left_drawable = a.getResourceId(R.styleable.navigation_left_drawable,0);
            right_drawable = a.getResourceId(R.styleable.navigation_right_drawable,0);

            // The texts were already pulled into local CharSequences, so recycling before
            // converting them is fine.
            a.recycle();

            if(lb_text != null){
                strBtnLeft = lb_text.toString();
            }
            if(rb_text != null){
                strBtnRight = rb_text.toString();
            }
            if(title_text != null){
                strTitle = title_text.toString();
            }
        }
    }

    private void initContent(){
        if(strBtnLeft != null){
            btn_left.setText(strBtnLeft);
        }else{
            // A missing text clears whatever text the layout gave the button.
            btn_left.setText("");
        }
        // This only hides the button; nothing here sets VISIBLE, so true keeps the layout's own
        // visibility.
        if(leftbtn_visible == false){
            btn_left.setVisibility(GONE);
        }
        if(left_drawable != 0){
            btn_left.setBackgroundResource(left_drawable);
        }

        if(strBtnRight != null){
            btn_right.setText(strBtnRight);
        }else{
            btn_right.setText("");
        }
        if(rightbtn_visible == false){
            btn_right.setVisibility(GONE);
        }
        if(right_drawable != 0){
            btn_right.setBackgroundResource(right_drawable);
        }

        // Unlike the buttons, a missing title keeps the layout's text.
        if(strTitle != null){
            tv_title.setText(strTitle);
        }
    }

    public Button getBtn_left() {
        return btn_left;
    }

    public Button getBtn_right() {
        return btn_right;
    }

    public TextView getTv_title() {
        return tv_title;
    }

    public String getStrBtnLeft() {
        return strBtnLeft;
    }

    /**
     * Only stores the value; the shown button text does not change.
     */
    public void setStrBtnLeft(String strBtnLeft) {
        this.strBtnLeft = strBtnLeft;
    }

    public String getStrBtnRight() {
        return strBtnRight;
    }

    public void setStrBtnRight(String strBtnRight) {
        this.strBtnRight = strBtnRight;
    }

    public String getStrTitle() {
        return strTitle;
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
    }

    public int getLeft_drawable() {
        return left_drawable;
    }

    public void setLeft_drawable(int left_drawable) {
        this.left_drawable = left_drawable;
    }

    public int getRight_drawable() {
        return right_drawable;
    }

    public void setRight_drawable(int right_drawable) {
        this.right_drawable = right_drawable;
    }

    public void setRightbtn_visible(boolean rightbtn_visible) {
        this.rightbtn_visible = rightbtn_visible;
    }

    public boolean isRightbtn_visible() {
        return rightbtn_visible;
    }

    public boolean isLeftbtn_visible() {
        return leftbtn_visible;
    }

    public void setLeftbtn_visible(boolean leftbtn_visible) {
        this.leftbtn_visible = leftbtn_visible;
    }
}
