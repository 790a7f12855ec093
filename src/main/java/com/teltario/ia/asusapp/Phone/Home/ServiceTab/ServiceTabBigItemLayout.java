/*
 * Lays out a service tab of up to four buttons in a two-by-two grid. The buttons are filled from
 * the first four entries of ServiceTabItemProvider's list, in order. Slots one and two sit at the
 * start and end of a top row. Slots three and four sit at the start and end of a lower row, which
 * a top margin pushes down. Every size, margin and padding is a dp value multiplied by
 * getStretchRatio, so the grid grows or shrinks with screen width. A slot with no item is still
 * added, but its view is GONE.
 */
package com.teltario.ia.asusapp.Phone.Home.ServiceTab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ia.asusapp.UIComponent.LogTool;
import com.teltario.ia.asusapp.DensityUtil;

import com.teltario.ia.asusapp.R;

import java.util.ArrayList;

public class ServiceTabBigItemLayout
  extends FrameLayout
{
  /**
   * Held for the inflater and resource lookups; every scale helper reads it, so it is set before
   * initViews runs.
   */
  private Context context;
  
  public ServiceTabBigItemLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
    initViews();
  }
  
  private View createFirstButton(ServiceTabItem item)
  {
    // Inflated with no parent, so the XML root's layout params are dropped; the params built below
    // are the ones this FrameLayout uses.
    View view = LayoutInflater.from(this.context).inflate(R.layout.servicetab_first_btnlayout, null);
    if (item == null) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.VISIBLE);
      ImageView icon = (ImageView)view.findViewById(R.id.icon);
      TextView label = (TextView)view.findViewById(R.id.tv);
      icon.setBackgroundResource(item.iconRes);
      setIconParams(icon);
      label.setText(item.text);
      FrameLayout.LayoutParams params = getButtonParams();
      params.gravity = Gravity.START;
      view.setLayoutParams(params);
      // The top-row slots put the item's tag only on the inner button view, not on the inflated
      // root.
      view.findViewById(R.id.servicetab_first_btn).setTag(item.tag);
    }
    return view;
  }
  
  private View createFourthButton(ServiceTabItem item)
  {
    View view = LayoutInflater.from(this.context).inflate(R.layout.servicetab_fourth_btnlayout, null);
    if (item == null) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.VISIBLE);
      // Unlike the top-row slots, the lower-row slots carry the tag on the root view as well as on
      // the inner button.
      view.setTag(item.tag);
      ImageView icon = (ImageView)view.findViewById(R.id.icon);
      TextView label = (TextView)view.findViewById(R.id.tv);
      icon.setBackgroundResource(item.iconRes);
      setIconParams(icon);
      label.setText(item.text);
      FrameLayout.LayoutParams params = getButtonParams();
      // The top margin is what places this row: 26 + 140 = 166dp (scaled) below the top padding,
      // 38dp under the 128dp first row.
      params.gravity = Gravity.END | Gravity.BOTTOM;
      params.topMargin = (getItemMarginTop() + scaleHeight(140));
      view.setLayoutParams(params);
      view.findViewById(R.id.servicetab_fourth_btn).setTag(item.tag);
    }
    return view;
  }
  
  private View createSecondButton(ServiceTabItem item)
  {
    View view = LayoutInflater.from(this.context).inflate(R.layout.servicetab_second_btnlayout, null);
    if (item == null) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.VISIBLE);
      ImageView icon = (ImageView)view.findViewById(R.id.icon);
      TextView label = (TextView)view.findViewById(R.id.tv);
      icon.setBackgroundResource(item.iconRes);
      setIconParams(icon);
      label.setText(item.text);
      FrameLayout.LayoutParams params = getButtonParams();
      params.gravity = Gravity.END;
      view.setLayoutParams(params);
      view.findViewById(R.id.servicetab_second_btn).setTag(item.tag);
    }
    return view;
  }
  
  private View createThirdButton(ServiceTabItem item)
  {
    View view = LayoutInflater.from(this.context).inflate(R.layout.servicetab_third_btnlayout, null);
    if (item == null) {
      view.setVisibility(View.GONE);
    } else {
      view.setVisibility(View.VISIBLE);
      view.setTag(item.tag);
      ImageView icon = (ImageView)view.findViewById(R.id.icon);
      TextView label = (TextView)view.findViewById(R.id.tv);
      icon.setBackgroundResource(item.iconRes);
      setIconParams(icon);
      label.setText(item.text);
      FrameLayout.LayoutParams params = getButtonParams();
      // The same 166dp scaled top margin as the fourth slot.
      params.gravity = Gravity.START | Gravity.BOTTOM;
      params.topMargin = (getItemMarginTop() + scaleHeight(140));
      view.setLayoutParams(params);
      view.findViewById(R.id.servicetab_third_btn).setTag(item.tag);
    }
    return view;
  }
  
  /**
   * Width and height share the same width-based ratio, so heights follow screen width, not screen
   * height; the int cast truncates the fraction.
   */
  private int scaleHeight(int dp)
  {
    return (int)(DensityUtil.dip2px(this.context, dp) * getStretchRatio());
  }
  
  private int scaleWidth(int dp)
  {
    return (int)(DensityUtil.dip2px(this.context, dp) * getStretchRatio());
  }
  
  /**
   * Returns null for an index at or past the end; for example, a three-item list gives null for
   * index 3, which the create methods turn into a GONE slot.
   */
  private ServiceTabItem getItemAt(ArrayList<ServiceTabItem> items, int index)
  {
    if (items.size() > index) {
      return items.get(index);
    }
    return null;
  }
  
  private FrameLayout.LayoutParams getButtonParams()
  {
    // Every visible button is 140 by 128 dp, scaled; with a ratio of 1.333 the width is
    // dip2px(140) times 1.333, truncated.
    return new FrameLayout.LayoutParams(scaleWidth(140), scaleHeight(128));
  }
  
  private int getItemMarginTop()
  {
    return (int)(DensityUtil.dip2px(this.context, 26) * getStretchRatio());
  }
  
  private int getNewPaddingBottom()
  {
    return (int)(DensityUtil.dip2px(this.context, 30) * getStretchRatio());
  }
  
  private int getNewPaddingStartEnd()
  {
    return (int)(DensityUtil.dip2px(this.context, 24) * getStretchRatio());
  }
  
  private int getNewPaddingTop()
  {
    return (int)(DensityUtil.dip2px(this.context, 7) * getStretchRatio());
  }
  
  private int getScreenWidth()
  {
    return this.context.getResources().getDisplayMetrics().widthPixels;
  }
  
  private void initViews()
  {
    ArrayList<ServiceTabItem> items = new ServiceTabItemProvider().getItems();
    // Full width, with height wrapping the children: the lower row's margin plus its 128dp button
    // comes to 294dp scaled, with 37dp of vertical padding on top.
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Relative padding, so the 24dp start and end insets swap sides in right-to-left layouts.
    setPaddingRelative(getNewPaddingStartEnd(), getNewPaddingTop(), getNewPaddingStartEnd(), getNewPaddingBottom());
    // The index passed decides which item fills which corner, so reordering the provider's list
    // moves buttons between corners.
    addView(createFirstButton(getItemAt(items, 0)));
    addView(createSecondButton(getItemAt(items, 1)));
    addView(createThirdButton(getItemAt(items, 2)));
    addView(createFourthButton(getItemAt(items, 3)));
  }
  
  // Ratio of the screen width to a 360dp reference width.
  private double getStretchRatio()
  {
    // The 1.0D factor makes the divisor a double, so the ratio keeps its fraction; a 1440px screen
    // over a 1080px reference gives 1.333. The ratio is recomputed and logged on every call, and
    // each scale helper calls it.
    double d = getScreenWidth() / (DensityUtil.dip2px(this.context, 360) * 1.0D);
    LogTool.logMessage("stretchRatio", "MyGlobalVars.screenWidth: " + getScreenWidth());
    LogTool.logMessage("stretchRatio", "PxUtils.dpToPx(context, 360): " + DensityUtil.dip2px(this.context, 360));
    LogTool.logMessage("stretchRatio", "ratio: " + d);
    return d;
  }
  
  private void setIconParams(ImageView imageView)
  {
    // Reuses the icon's params from its inflated XML and overwrites only width and height with
    // 60dp scaled, so any margins set there stay.
    ViewGroup.LayoutParams params = imageView.getLayoutParams();
    params.height = scaleHeight(60);
    params.width = scaleWidth(60);
    imageView.setLayoutParams(params);
  }
}
