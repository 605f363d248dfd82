/*
 * A custom ViewGroup that lays out a left TextView and a bold single-line right TextView in one
 * row. onMeasure sizes the right text first, gives the left text exactly the width left over, and
 * takes the taller of the two as the row height. onLayout pins the left text to the left padding
 * and the right text to the right padding. Text size, padding and line mode are fixed in the
 * constructor, and the background is a state list that shows a color only while pressed.
 */
package net.ixsaza.pi3widget.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.ixsaza.pi3widget.shared.Utils;

public class BaseItemView extends ViewGroup {
  
  protected int mButtonSize;
  protected int mPadding;
  
  protected TextView mLeft;
  protected TextView mRight;
  
  protected float mFontSize;
  protected int mBgColor;
  int[] mValues;
  CharSequence[] mLabels;
  
  boolean mIs24HourFormat;
  
  boolean mCompactMode;
  int mCompactModeWidth;
  int mGravity;
  int mRightPadding;
  int mDefaultRightPadding;
  boolean mSingleLine;
  ListView mParentView;
  View mWrapper;
  
  /**
   * The pressed state draws an opaque BoundedColorDrawable, and the empty state set matches every
   * other state and stays transparent. The order matters because StateListDrawable picks the first
   * matching entry.
   */
  public Drawable getButtonBg() {
    StateListDrawable bgDrawable = new StateListDrawable();
          
    bgDrawable.addState(
        new int[] { android.R.attr.state_pressed },
        new BoundedColorDrawable(0xff88aaff));
    
    bgDrawable.addState(new int[]{},
        new BoundedColorDrawable(Color.TRANSPARENT));
    
    return bgDrawable;
  }  
  
  public void buttonClicked(View v){}

  
  public TextView getLeftTextView(){
    return mLeft;
  }
  
  public TextView getRightTextView(){
    return mRight;
  }
  
  public int getDefaultRightPadding(){
    return mDefaultRightPadding;
  }
  
  /**
   * The indent is five padding units per level: with mPadding 8 px, level 2 gives 2*5*8 = 80 px of
   * left padding. The call also sets top, right and bottom padding to zero.
   */
  public void setLeftIndent(int level){
    int padding = level * 5;
    setPadding(padding * mPadding, 0, 0, 0);
  }
  
  /**
   * Only the vertical part is read, in onLayout, so it takes effect on the next layout pass.
   */
  public void setGravity(int gravity){
    mGravity = gravity;
  }

  public BaseItemView(Context ctx, ListView parentView, boolean singleLine, float fontSize, int rightPadding) {
    super(ctx);
    
    setBackgroundColor(Color.TRANSPARENT);
    
    mBgColor = Color.TRANSPARENT;
    
    mIs24HourFormat = DateFormat.is24HourFormat(ctx);
    
    mParentView = parentView;
    mFontSize = fontSize;
    mRightPadding = rightPadding;
    mSingleLine = singleLine;
    
    mButtonSize = Utils.scale(ctx, 32f);
    // Base padding scales with font size: a font size of 20 gives 8 before Utils.scale converts
    // it.
    mPadding = Utils.scale(ctx, mFontSize/2.5f);
    
    mLeft = new TextView(ctx);
    mLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
    mLeft.setSingleLine(mSingleLine);
    mLeft.setBackgroundColor(Color.TRANSPARENT);
    mLeft.setPadding(mPadding, mPadding, mPadding, mPadding);
    mLeft.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    
    mRight = new TextView(ctx);
    mRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
    mRight.setTypeface(mRight.getTypeface(), Typeface.BOLD);
    mRight.setSingleLine(true);
    mRight.setBackgroundColor(Color.TRANSPARENT);
    mRight.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    
    // A multi-line row keeps rightPadding clear at the right edge of the right text, while
    // single-line rows use only mPadding. For example, rightPadding 30 and mPadding 8 give 38 when
    // multi-line and 8 when single-line.
    mDefaultRightPadding = (mSingleLine ? 0 : mRightPadding) + mPadding;
    mRight.setPadding(0, mPadding, mDefaultRightPadding, mPadding);
    mRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    
    mCompactModeWidth = Utils.scale(ctx, 70f);
    
    setBackgroundDrawable(getButtonBg());
    
    addView(mLeft);
    addView(mRight);
  }
    
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    int horizontalPadding = getPaddingLeft() + getPaddingRight();
    int verticalPadding = getPaddingTop() + getPaddingBottom();
    
    // An empty right text is measured as 0 by 0, so the left text receives the full inner width.
    if (TextUtils.isEmpty(mRight.getText())){
      mRight.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), 
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
    } else{
      mRight.measure(MeasureSpec.makeMeasureSpec(measuredWidth - horizontalPadding, MeasureSpec.AT_MOST),
          MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
    }
   
    // The left width is exact rather than at most, so the left text always fills the space up to
    // the right text.
    mLeft.measure(MeasureSpec.makeMeasureSpec(measuredWidth - horizontalPadding -
        mRight.getMeasuredWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
    
    int rightHeight = mRight.getMeasuredHeight() + verticalPadding;
    int leftHeight = mLeft.getMeasuredHeight() + verticalPadding;
    // Width is whatever size the parent spec offers, regardless of its mode; height is the taller
    // child plus vertical padding.
    setMeasuredDimension(measuredWidth, Math.max(rightHeight, leftHeight));
  }
    
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int viewWidth = getMeasuredWidth();
    int viewHeight = b - t;
    // With the default mGravity of 0 both texts are centered vertically. A vertical gravity of
    // Gravity.TOP puts them at the top padding.
    int top = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? getPaddingTop() : ((viewHeight - mLeft.getMeasuredHeight()) / 2);
    // Centering uses the full height, not the padded height, so top and bottom padding do not
    // shift centered texts.
    int rightTop = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? getPaddingTop() : ((viewHeight - mRight.getMeasuredHeight()) / 2);

    int paddingLeft = getPaddingLeft();
    mLeft.layout(paddingLeft, top, paddingLeft + mLeft.getMeasuredWidth(), top + mLeft.getMeasuredHeight());

    int paddingRight = viewWidth - getPaddingRight();
    mRight.layout(paddingRight - mRight.getMeasuredWidth(), rightTop,
            paddingRight, rightTop + mRight.getMeasuredHeight());
  }
  
}
