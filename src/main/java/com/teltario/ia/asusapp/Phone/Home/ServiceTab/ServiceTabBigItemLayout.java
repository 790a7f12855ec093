package com.teltario.ia.asusapp.Phone.Home.ServiceTab;

import android.content.Context;
import android.util.AttributeSet;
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

/**
 * Frame of up to four service buttons in a two-by-two grid. All sizes scale with screen width.
 * Slots are filled from the first four provider items, and a missing item leaves a gone slot.
 */
public class ServiceTabBigItemLayout
  extends FrameLayout
{
  private Context context;
  
  public ServiceTabBigItemLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.context = paramContext;
    initViews();
  }
  
  /**
   * Top-start slot. A null item yields a gone view with no params set, so the slot takes no space.
   */
  private View createFirstButton(ServiceTabItem paramServiceTabItem)
  {
    // Inflated with no parent, so the layout's root params are dropped and replaced below.
    View localView = LayoutInflater.from(this.context).inflate(R.layout.servicetab_first_btnlayout, null);
    if (paramServiceTabItem == null) {
      localView.setVisibility(8);
    } else {
      localView.setVisibility(0);
      ImageView localImageView = (ImageView)localView.findViewById(R.id.icon);
      TextView localTextView = (TextView)localView.findViewById(R.id.tv);
      localImageView.setBackgroundResource(paramServiceTabItem.iconRes);
      setIconParams(localImageView);
      localTextView.setText(paramServiceTabItem.text);
      FrameLayout.LayoutParams localLayoutParams = getButtonParams();
      // Gravity.START.
      localLayoutParams.gravity = 8388611;
      localView.setLayoutParams(localLayoutParams);
      ((FrameLayout)localView.findViewById(R.id.servicetab_first_btn)).setTag(paramServiceTabItem.tag);
    }
    return localView;
  }
  
  private View createFourthButton(ServiceTabItem paramServiceTabItem)
  {
    View localView = LayoutInflater.from(this.context).inflate(R.layout.servicetab_fourth_btnlayout, null);
    if (paramServiceTabItem == null) {
      localView.setVisibility(8);
    } else {
      localView.setVisibility(0);
      localView.setTag(paramServiceTabItem.tag);
      ImageView localImageView = (ImageView)localView.findViewById(R.id.icon);
      TextView localTextView = (TextView)localView.findViewById(R.id.tv);
      localImageView.setBackgroundResource(paramServiceTabItem.iconRes);
      setIconParams(localImageView);
      localTextView.setText(paramServiceTabItem.text);
      FrameLayout.LayoutParams localLayoutParams = getButtonParams();
      // Gravity.END | Gravity.BOTTOM. The top margin is what places this row: 26 + 140 = 166dp
      // (scaled) below the top padding, 38dp under the 128dp first row.
      localLayoutParams.gravity = 8388693;
      localLayoutParams.topMargin = (getItemMarginTop() + scaleHeight(140));
      localView.setLayoutParams(localLayoutParams);
      ((FrameLayout)localView.findViewById(R.id.servicetab_fourth_btn)).setTag(paramServiceTabItem.tag);
    }
    return localView;
  }
  
  private View createSecondButton(ServiceTabItem paramServiceTabItem)
  {
    View localView = LayoutInflater.from(this.context).inflate(R.layout.servicetab_second_btnlayout, null);
    if (paramServiceTabItem == null) {
      localView.setVisibility(8);
    } else {
      localView.setVisibility(0);
      ImageView localImageView = (ImageView)localView.findViewById(R.id.icon);
      TextView localTextView = (TextView)localView.findViewById(R.id.tv);
      localImageView.setBackgroundResource(paramServiceTabItem.iconRes);
      setIconParams(localImageView);
      localTextView.setText(paramServiceTabItem.text);
      FrameLayout.LayoutParams localLayoutParams = getButtonParams();
      // Gravity.END.
      localLayoutParams.gravity = 8388613;
      localView.setLayoutParams(localLayoutParams);
      ((FrameLayout)localView.findViewById(R.id.servicetab_second_btn)).setTag(paramServiceTabItem.tag);
    }
    return localView;
  }
  
  /**
   * Bottom-start slot. The tag goes on both the root view and the inner frame.
   */
  private View createThirdButton(ServiceTabItem paramServiceTabItem)
  {
    View localView = LayoutInflater.from(this.context).inflate(R.layout.servicetab_third_btnlayout, null);
    if (paramServiceTabItem == null) {
      localView.setVisibility(8);
    } else {
      localView.setVisibility(0);
      localView.setTag(paramServiceTabItem.tag);
      ImageView localImageView = (ImageView)localView.findViewById(R.id.icon);
      TextView localTextView = (TextView)localView.findViewById(R.id.tv);
      localImageView.setBackgroundResource(paramServiceTabItem.iconRes);
      setIconParams(localImageView);
      localTextView.setText(paramServiceTabItem.text);
      FrameLayout.LayoutParams localLayoutParams = getButtonParams();
      // Gravity.START | Gravity.BOTTOM, with the same 166dp scaled top margin as the fourth slot.
      localLayoutParams.gravity = 8388691;
      localLayoutParams.topMargin = (getItemMarginTop() + scaleHeight(140));
      localView.setLayoutParams(localLayoutParams);
      ((FrameLayout)localView.findViewById(R.id.servicetab_third_btn)).setTag(paramServiceTabItem.tag);
    }
    return localView;
  }
  
  /**
   * Scales by the width ratio as well, so heights track screen width and buttons keep their shape
   * on any aspect ratio.
   */
  private int scaleHeight(int paramInt)
  {
    return (int)(DensityUtil.dip2px(this.context, paramInt) * getStretchRatio());
  }
  
  private int scaleWidth(int paramInt)
  {
    return (int)(DensityUtil.dip2px(this.context, paramInt) * getStretchRatio());
  }
  
  /**
   * Returns null past the end of the list, which the create methods turn into a gone slot.
   */
  private ServiceTabItem getItemAt(ArrayList<ServiceTabItem> paramArrayList, int paramInt)
  {
    if (paramArrayList.size() > paramInt) {
      return paramArrayList.get(paramInt);
    }
    return null;
  }
  
  private FrameLayout.LayoutParams getButtonParams()
  {
    // 140 by 128 dp at 360dp width. A ratio of 1.5 makes it 210 by 192 dp worth of pixels.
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
    ArrayList<ServiceTabItem> localArrayList = new ServiceTabItemProvider().getItems();
    // Full width, with height wrapping the content. The second row's top margin is what gives the
    // frame room for both rows.
    setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
    setPaddingRelative(getNewPaddingStartEnd(), getNewPaddingTop(), getNewPaddingStartEnd(), getNewPaddingBottom());
    // Slot order follows list order: 0 top-start, 1 top-end, 2 bottom-start, 3 bottom-end.
    addView(createFirstButton(getItemAt(localArrayList, 0)));
    addView(createSecondButton(getItemAt(localArrayList, 1)));
    addView(createThirdButton(getItemAt(localArrayList, 2)));
    addView(createFourthButton(getItemAt(localArrayList, 3)));
  }
  
  // Ratio of the screen width to a 360dp reference width.
  private double getStretchRatio()
  {
    // Recomputed on each call from the current display width. For example, a 1440px-wide screen
    // where 360dp converts to 1080px gives 1.333. Above 1 enlarges everything, below 1 shrinks it.
    double d = getScreenWidth() / (DensityUtil.dip2px(this.context, 360) * 1.0D);
    LogTool.logMessage("stretchRatio", "MyGlobalVars.screenWidth: " + getScreenWidth());
    LogTool.logMessage("stretchRatio", "PxUtils.dpToPx(context, 360): " + DensityUtil.dip2px(this.context, 360));
    LogTool.logMessage("stretchRatio", "ratio: " + d);
    return d;
  }
  
  private void setIconParams(ImageView paramImageView)
  {
    // The inflated layout already gives the icon params, so only the size is overridden, to 60dp
    // scaled.
    ViewGroup.LayoutParams localLayoutParams = paramImageView.getLayoutParams();
    localLayoutParams.height = scaleHeight(60);
    localLayoutParams.width = scaleWidth(60);
    paramImageView.setLayoutParams(localLayoutParams);
  }
}
