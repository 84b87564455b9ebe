/*
 * Builds a tabbed image viewer from a JSON init message. The constructor finds the
 * instructionGroup page inside packages.setting_page, turns each group into a LockConfig with a
 * label and a list of image names, then adds a tab strip and a content area. Only the selected
 * tab's images are shown: renderImages rebuilds the content area from tabs and selectedIndex. Each
 * tab's click handler updates selectedIndex, restyles every tab through styleTab and calls
 * renderImages again. The strip and content area are created only when parsing produced at least
 * one tab.
 */
package app.background;

import app.ui.handlers.ImageLoader;
import app.device.DeviceHelper;
import app.device.DrawableIds;
import app.image.CornerTransform;
import com.bumptech.glide.Glide;
import com.raldevan.app.ui.setting.SettingActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImageTabView extends LinearLayout {
  /**
   * Parsed tabs in display order. Each tab's text comes from its key and its images from items.
   * The constructor fills this list once.
   */
  public final ArrayList<LockConfig> tabs=new ArrayList<LockConfig>();
  /**
   * Holds one TextView per tab, in the same order as tabs, so the click handler can treat child
   * index j as tab index j. Stays null when no tab was parsed.
   */
  public LinearLayout tabBar;
  /**
   * The view that renderImages fills. It is null when no tab was parsed, so renderImages must only
   * run after the constructor has built it.
   */
  public LinearLayout contentLayout;
  /**
   * Index into tabs of the tab being shown; starts at the first tab. renderImages draws nothing
   * when this is out of range.
   */
  public int selectedIndex=0;

  /**
   * Queries the packages.setting_page from initMessage and parses instructionGroup data.
   * For each image in the instruction group, resolves localized content and collects all
   * valid image URLs/names into tabs.
   * If no instructionGroup blocks are found, tabs will be empty.
   */
  public ImageTabView(SettingActivity context,String initMessage) {
    super(context);
    {
      // Pixels per dp for this display. For example, a value of 3.0 on a 480 dpi screen makes
      // 24*DP equal 72 px.
      final float DP=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1f,getResources().getDisplayMetrics());
      setOrientation(VERTICAL);
      setPadding(0,0,0,(int)(24*DP));
      setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
      tabs.clear();
      // Any parse error is swallowed below, but tabs already added before the failure are kept and
      // still shown.
      try{
        if(initMessage!=null && !initMessage.isEmpty()){
          JSONObject initRoot=new JSONObject(initMessage);
          JSONObject pkgs=initRoot.optJSONObject("packages");
          if(pkgs!=null){
            String settingPage=pkgs.optString("setting_page","");
            if(!settingPage.isEmpty()){
              JSONObject settingRoot=new JSONObject(settingPage);
              JSONArray pages=settingRoot.optJSONArray("pages");
              if(pages!=null && pages.length()!=0){
                // Only the first page named instructionGroup is used; later pages with that name
                // are ignored.
                JSONObject instructionGroup=null;
                for(int i=0;i<pages.length();i++){
                  JSONObject page=pages.optJSONObject(i);
                  if(page==null) continue;
                  if("instructionGroup".equals(page.optString("name",""))){
                    instructionGroup=page;
                    break;
                  }
                }
                if(instructionGroup!=null){
                  JSONArray groupData=instructionGroup.optJSONArray("data");
                  // Without a data array, the group page itself is treated as the only group item.
                  if(groupData==null) {
                    groupData=new JSONArray();
                    groupData.put(instructionGroup);
                  }
                  Locale loc=com.bumptech.glide.c_2.primaryLocale(getResources().getConfiguration());
                  // A language starting with zh or ru keeps that code, and anything else becomes
                  // en; for example, a device language of de picks en. A null locale also counts
                  // as en.
                  String deviceLang=loc!=null ? loc.getLanguage() : "en";
                  String preferredLang="en";
                  if(deviceLang.startsWith("zh")) preferredLang="zh";
                  else if(deviceLang.startsWith("ru")) preferredLang="ru";
                  for(int i=0;i<groupData.length();i++){
                    JSONObject groupItem=groupData.optJSONObject(i);
                    if(groupItem==null) continue;
                    JSONArray groupContents=groupItem.optJSONArray("contents");
                    // A group with contents becomes one tab, holding one image for each content
                    // entry that resolves to a non-empty name.
                    if(groupContents!=null && groupContents.length()>0){
                      String groupTitle=findLocalizedTitle(preferredLang,groupItem.optJSONObject("titles"));
                      // The default label is numbered from the tabs already added; with two tabs
                      // present, the next untitled one becomes Tab 3.
                      if(groupTitle==null || groupTitle.isEmpty()) groupTitle="Tab "+(tabs.size()+1);
                      LockConfig tab=new LockConfig(groupTitle);
                      ArrayList<String> tabList=tab.items;
                      for(int c=0;c<groupContents.length();c++){
                        JSONObject content=groupContents.optJSONObject(c);
                        if(content==null) continue;
                        String imgName=findLocalizedImage(preferredLang,content.optJSONObject("imgs"));
                        if(imgName!=null && !imgName.isEmpty()) tabList.add(imgName);
                      }
                      // Groups whose contents yield no image are dropped, so they do not use up a
                      // default number.
                      if(!tabList.isEmpty()) tabs.add(tab);
                    }else{
                      String fallbackImage=findLocalizedImage(preferredLang,groupItem.optJSONObject("imgs"));
                      if(fallbackImage!=null && !fallbackImage.isEmpty()){
                        String fallbackTitle=findLocalizedTitle(preferredLang,groupItem.optJSONObject("titles"));
                        if(fallbackTitle==null || fallbackTitle.isEmpty()) fallbackTitle="Tab "+(tabs.size()+1);
                        LockConfig tab=new LockConfig(fallbackTitle);
                        tab.items.add(fallbackImage);
                        tabs.add(tab);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }catch(Exception ignored){
      }
      // When no tab exists, the view stays an empty padded column with no strip and no content
      // area.
      if(!tabs.isEmpty()){
        LinearLayout barContainer=new LinearLayout(getContext());
        barContainer.setOrientation(HORIZONTAL);
        barContainer.setGravity(Gravity.CENTER_VERTICAL);
        barContainer.setBackgroundColor(0x3DFFFFFF);
        // The outer strip is 32dp tall; the inner tabBar inside it is 30dp tall with a 1dp bottom
        // margin.
        int tabBarHeight=(int)(32*DP);
        addView(barContainer,new LayoutParams(LayoutParams.MATCH_PARENT,tabBarHeight));
        tabBar=new LinearLayout(getContext());
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setGravity(Gravity.CENTER_VERTICAL);
        int tabBarActualHeight=(int)(30*DP);
        int barMarginTop=(int)(0*DP);
        int barGap=(int)(1*DP);
        LayoutParams barParams=new LayoutParams(LayoutParams.MATCH_PARENT,tabBarActualHeight);
        barParams.leftMargin=0;
        barParams.topMargin=barMarginTop;
        barParams.bottomMargin=barGap;
        // The 280dp right margin keeps the tabs in the left part of the strip, and the tabs share
        // the remaining width.
        barParams.rightMargin=(int)(280*DP);
        barContainer.addView(tabBar,barParams);
        tabBar.removeAllViews();
        for(int i=0;i<tabs.size();i++){
          final int idx=i;
          LockConfig tab=tabs.get(i);
          TextView tv=new TextView(getContext());
          // A width of 0 with weight 1 gives every tab an equal share of tabBar's width.
          LinearLayout.LayoutParams tvLp=new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1);
          if(i>0) tvLp.leftMargin=(int)(2*DP);
          tv.setLayoutParams(tvLp);
          tv.setGravity(Gravity.CENTER);
          tv.setText(tab.key);
          tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
          int paddingLeftRight=0;
          tv.setPadding(paddingLeftRight,0,paddingLeftRight,0);
          // The captured idx ties each listener to its own tab. At build time only tab 0 is styled
          // as selected, because selectedIndex starts at 0.
          styleTab(tv,idx==selectedIndex);
          tv.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(View v){
              selectedIndex=idx;
              // Every tab is restyled, because the tab that was selected before must be switched
              // back to the unselected look.
              for(int j=0;j<tabBar.getChildCount();j++){
                View child=tabBar.getChildAt(j);
                if(child instanceof TextView){
                  boolean sel=j==selectedIndex;
                  styleTab((TextView)child,sel);
                }
              }
              renderImages(DP);
            }
          });
          tabBar.addView(tv);
        }
        contentLayout=new LinearLayout(getContext());
        contentLayout.setOrientation(VERTICAL);
        LinearLayout.LayoutParams contentLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // The content sits 1dp below the strip and is inset 24dp on both sides.
        contentLp.topMargin=barGap;
        int hPad=(int)(24*DP);
        contentLp.leftMargin=hPad;
        contentLp.rightMargin=hPad;
        addView(contentLayout,contentLp);
        renderImages(DP);
      }
    }
  }

  /**
   * Picks an image value by language: preferredLang first, then en, then zh, skipping empty
   * values. Returns null when imgs is null or nothing matches. Example: preferredLang ru with
   * {en:a.png, zh:b.png} returns a.png.
   */
  public static String findLocalizedImage(String preferredLang,JSONObject imgs){
    if(imgs==null) return null;
    String v=imgs.optString(preferredLang,null);
    if(v!=null && !v.isEmpty()) return v;
    v=imgs.optString("en",null);
    if(v!=null && !v.isEmpty()) return v;
    v=imgs.optString("zh",null);
    if(v!=null && !v.isEmpty()) return v;
    return null;
  }

  /**
   * Uses the same fallback order as findLocalizedImage, applied to titles: preferredLang, then en,
   * then zh, otherwise null.
   */
  public static String findLocalizedTitle(String preferredLang,JSONObject titles){
    if(titles==null) return null;
    String v=titles.optString(preferredLang,null);
    if(v!=null && !v.isEmpty()) return v;
    v=titles.optString("en",null);
    if(v!=null && !v.isEmpty()) return v;
    v=titles.optString("zh",null);
    if(v!=null && !v.isEmpty()) return v;
    return null;
  }

  /**
   * Clears contentLayout, then adds one ImageView for each item of the selected tab. Every image
   * gets a 12dp top margin, and a 16dp spacer view goes between consecutive images.
   */
  public final void renderImages(float DP){
    contentLayout.removeAllViews();
    if(tabs.isEmpty()) return;
    if(selectedIndex<0 || selectedIndex>=tabs.size()) return;
    LockConfig tab=tabs.get(selectedIndex);
    boolean first=true;
    for(String imgName:tab.items){
      if(!first){
        View gap=new View(getContext());
        LinearLayout.LayoutParams gapLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(16*DP));
        contentLayout.addView(gap,gapLp);
      }
      first=false;
      ImageView iv=new ImageView(getContext());
      iv.setAdjustViewBounds(true);
      iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
      LinearLayout.LayoutParams imgLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
      imgLp.topMargin=(int)(12*DP);
      contentLayout.addView(iv,imgLp);
      // A null name still leaves an empty ImageView in the list.
      if(imgName!=null){
        String lower=imgName.toLowerCase(Locale.ROOT);
        if(lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://") || lower.startsWith("content://")){
          if(ImageLoader.isUrl(imgName)) ImageLoader.load(getContext(),iv,imgName,new CornerTransform(5),null);
          else Glide.with(getContext()).load(imgName).into(iv);
        }else{
          // Any other value is treated as a drawable name: it is trimmed, the extension is
          // removed, and the result is lowercased, so Step_One.PNG becomes step_one. A dot at
          // index 0 is kept, because only dot>0 triggers stripping.
          String base=imgName.trim();
          if(!base.isEmpty()){
            int dot=base.lastIndexOf('.');
            if(dot>0) base=base.substring(0,dot).trim();
            String resName=base;
            // These four names, matched ignoring case, map to names with an underscore after higo,
            // which plain lowercasing (higolock1_en) would not produce.
            if("higoLock1_en".equalsIgnoreCase(base)) resName="higo_lock1_en";
            else if("higoLock1_zh".equalsIgnoreCase(base)) resName="higo_lock1_zh";
            else if("higoLock2_en".equalsIgnoreCase(base)) resName="higo_lock2_en";
            else if("higoLock2_zh".equalsIgnoreCase(base)) resName="higo_lock2_zh";
            else resName=base.toLowerCase(Locale.ROOT);
            int id=0;
            // A static field in DrawableIds wins. Any failure falls back to getIdentifier in
            // the application's package, and an id of 0 leaves the view empty.
            try{
              Field f=DrawableIds.class.getField(resName);
              id=f.getInt(null);
            }catch(Throwable ignored){
              id=getResources().getIdentifier(resName,"drawable",getContext().getPackageName());
            }
            if(id!=0) iv.setImageResource(id);
          }
        }
      }
    }
  }

  /**
   * Selected tabs get a white fill and dark text; unselected tabs get a faint fill, a thin light
   * stroke and white text. The radii array rounds only the top-right corner, by 8dp. A new
   * drawable is made on each call, so tabs never share a background.
   */
  public final void styleTab(TextView tv,boolean selected){
    final float DP=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1f,getResources().getDisplayMetrics());
    android.graphics.drawable.GradientDrawable bg=app.util.InlineHelpers.shapeDrawable(0);
    float r=8*DP;
    bg.setCornerRadii(new float[]{0,0,r,r,0,0,0,0});
    if(selected){
      bg.setColor(0xFFFFFFFF);
      tv.setTextColor(0xFF53555D);
    }else{
      bg.setColor(0x1AFFFFFF);
      // The stroke is at least 1px, even on screens where 1dp would round down to 0.
      bg.setStroke(Math.max(1,(int)(1*DP)),0x26FFFFFF);
      tv.setTextColor(0xFFFFFFFF);
    }
    tv.setBackground(bg);
  }
}
