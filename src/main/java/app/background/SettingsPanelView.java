/*
 * Holds two separate panels. The one-argument constructor builds a language picker: it takes the
 * current code from the saved language or the device locale, adds one row per option, styles each
 * row with applyCheckedState and routes clicks to a DispatchClickListener. The three-argument
 * constructor builds a brightness slider. It reads packages.control_page from the init message,
 * looks for a white Light cmd with findLightCommand, otherwise builds a MetadataConfig, and stores
 * the result in options before building the slider row.
 */
package app.background;

import app.config.MetadataConfig;
import app.device.DrawableIds;
import app.prefs.AppPrefs;
import app.ui.handlers.CompatApis;
import app.ui.handlers.DispatchClickListener;
import app.ui.handlers.ProgressSeekListener;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatSeekBar;
import com.raldevan.app.ui.setting.SettingActivity;
import ui.rockerbar.RockerBarModel;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsPanelView extends LinearLayout {
  /**
   * The language code the panel treats as current, compared with each option's code ignoring case.
   * The brightness panel uses it as the key for the saved brightness and sets it to empty when
   * none is given.
   */
  public String code;
  /**
   * Holds a LanguageOption[] in the picker, and an AppPrefs or null in the brightness panel;
   * anyone reading it must check its type.
   */
  public final Object options;

  public SettingsPanelView(SettingActivity activity){
    super(activity);
    setOrientation(VERTICAL);
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    LanguageOption[] opts=new LanguageOption[]{
        new LanguageOption("zh",getZhLabel()),
        new LanguageOption("en",getEnLabel()),
        new LanguageOption("ru",getRuLabel())
    };
    options=opts;
    // A saved non-empty language takes priority over the device locale. The locale maps zh and ru
    // prefixes to those codes and anything else to en.
    String saved=AppPrefs.get(getContext()).getSavedLanguage();
    if(saved!=null && !saved.isEmpty()){
      code=saved;
    }else{
      Locale loc=com.bumptech.glide.c_2.primaryLocale(getResources().getConfiguration());
      String deviceLang=loc!=null ? loc.getLanguage() : "en";
      String preferredLang="en";
      if(deviceLang.startsWith("zh")) preferredLang="zh";
      else if(deviceLang.startsWith("ru")) preferredLang="ru";
      code=preferredLang;
    }
    final float DP=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1f,getResources().getDisplayMetrics());
    int hPad=(int)(24*DP);
    setPadding(0,hPad,0,hPad);
    {
      TextView tv=new TextView(getContext());
      tv.setText(getChangeLangLabel());
      tv.setTextColor(0xFFFFFFFF);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
      LayoutParams tvLp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
      tvLp.leftMargin=hPad;
      addView(tv,tvLp);
    }
    int rowMarginTop=(int)(18*DP);
    for(int i=0;i<opts.length;i++){
      final LanguageOption option=opts[i];
      // The first row sits 18dp below the heading; each later row sits 12dp below the previous
      // one.
      int topMargin=(i==0) ? rowMarginTop : (int)(12*DP);
      final float DPL=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1f,getResources().getDisplayMetrics());
      LinearLayout row=new LinearLayout(getContext());
      row.setOrientation(HORIZONTAL);
      row.setGravity(Gravity.CENTER);
      LayoutParams rowLp=new LayoutParams(LayoutParams.MATCH_PARENT,(int)(34*DPL));
      rowLp.topMargin=topMargin;
      rowLp.gravity=Gravity.CENTER_HORIZONTAL;
      row.setLayoutParams(rowLp);
      FrameLayout textWrap=new FrameLayout(getContext());
      {
        LayoutParams wrapLp=new LayoutParams((int)(240*DPL),LayoutParams.MATCH_PARENT);
        row.addView(textWrap,wrapLp);
      }
      // applyCheckedState below replaces this starting color. The same drawable object is also
      // stored in the row tag.
      android.graphics.drawable.GradientDrawable selectedBg=new android.graphics.drawable.GradientDrawable();
      selectedBg.setCornerRadius(2*DPL);
      selectedBg.setColor(0x33FFFFFF);
      textWrap.setBackground(selectedBg);
      ImageView img=new ImageView(getContext());
      {
        FrameLayout.LayoutParams imgLp=new FrameLayout.LayoutParams((int)(14*DPL),(int)(14*DPL));
        imgLp.gravity=Gravity.CENTER_VERTICAL|Gravity.START;
        imgLp.leftMargin=(int)(12*DPL);
        img.setLayoutParams(imgLp);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        textWrap.addView(img,imgLp);
      }
      TextView tv=new TextView(getContext());
      tv.setText(option.label);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
      {
        FrameLayout.LayoutParams textLp=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,17);
        textWrap.addView(tv,textLp);
      }
      // The match ignores case, so a saved ZH still checks the zh row. If code matches no option,
      // every row starts unchecked.
      boolean checked=option.code.equalsIgnoreCase(code);
      applyCheckedState(img,tv,selectedBg,checked);
      row.setOnClickListener(new DispatchClickListener(this,9,option));
      // The row tag holds the option, check icon, label and background, in that order; any code
      // reading the tag depends on this order.
      Object[] views=new Object[4];
      views[0]=option;
      views[1]=img;
      views[2]=tv;
      views[3]=selectedBg;
      row.setTag(views);
      addView(row);
    }
  }

  /**
   * Shared styling for checked and unchecked rows; any argument that is null is skipped. Checked
   * rows get the check icon, solid white text and a brighter background.
   */
  public static void applyCheckedState(ImageView img,TextView tv,android.graphics.drawable.GradientDrawable selBg,boolean checked){
    if(img!=null) img.setImageResource(checked ? DrawableIds.check : DrawableIds.un_check);
    if(tv!=null) tv.setTextColor(checked ? 0xFFFFFFFF : 0xCCFFFFFF);
    if(selBg!=null) selBg.setColor(checked ? 0x66FFFFFF : 0x33FFFFFF);
  }

  /**
   * Each label getter returns the string resource, or its built-in text if the lookup throws.
   */
  private String getZhLabel(){
    try{
      return getResources().getString(2131887108);
    }catch(Exception ignored){
      return "中文";
    }
  }
  private String getEnLabel(){
    try{
      return getResources().getString(2131887106);
    }catch(Exception ignored){
      return "English";
    }
  }
  private String getRuLabel(){
    try{
      return getResources().getString(2131887107);
    }catch(Exception ignored){
      return "Русский";
    }
  }
  private String getChangeLangLabel(){
    try{
      return getResources().getString(2131887875);
    }catch(Exception ignored){
      return "切换语言";
    }
  }

  /**
   * In this brightness panel, code becomes empty when currentCode is null.
   */
  public SettingsPanelView(SettingActivity activity,String initMessage,String currentCode){
    super(activity);
    code=(currentCode!=null ? currentCode : "");
    JSONArray tree=null;
    if(initMessage!=null && !initMessage.isEmpty()){
      try{
        JSONObject initRoot=new JSONObject(initMessage);
        // parseControlPage accepts control_page as either an object or a JSON string. Any parse
        // failure leaves tree null.
        JSONObject pkgs=parseControlPage(initRoot.optJSONObject("packages"));
        if(pkgs!=null){
          tree=pkgs.optJSONArray("componentsTree");
        }
      }catch(Exception ignored){
      }
    }
    // When a cmd is found, c stays null and the metadata is never read.
    String lightCmd=findLightCommand(tree);
    MetadataConfig c=null;
    if(lightCmd==null){
      JSONObject metaSrc=null;
      // The init message is parsed a second time here, only in the metadata branch.
      if(initMessage!=null && !initMessage.isEmpty()){
        try{
          JSONObject initRoot=new JSONObject(initMessage);
          JSONObject pkgs=parseControlPage(initRoot.optJSONObject("packages"));
          if(pkgs!=null) metaSrc=pkgs.optJSONObject("metadata");
        }catch(Exception ignored){
        }
      }
      c=MetadataConfig.fromMetadata(metaSrc);
      // Falls back to RockerBarModel.speedConfig when the message's metadata yields no config; an
      // error there leaves c null.
      if(c==null){
        try{
          c=MetadataConfig.fromMetadata(ui.rockerbar.RockerBarModel.speedConfig);
        }catch(Exception ignored){
        }
      }
    }
    // options stays null when neither a light cmd nor a config was found.
    options=lightCmd!=null || c!=null ? new AppPrefs(lightCmd,26,c) : null;
    setOrientation(VERTICAL);
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    final float DP=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1f,getResources().getDisplayMetrics());
    int pad=(int)(24*DP);
    setPadding(pad,pad,pad,pad);
    {
      TextView tv=new TextView(getContext());
      String txt;
      try{
        txt=getContext().getString(2131887881);
      }catch(Exception ignored){
        txt="灯光亮度";
      }
      tv.setText(txt);
      tv.setTextColor(0xFFFFFFFF);
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
      {
        LayoutParams tvLp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        addView(tv,tvLp);
      }
    }
    {
      LinearLayout row=new LinearLayout(getContext());
      row.setOrientation(HORIZONTAL);
      row.setGravity(Gravity.CENTER_VERTICAL);
      int rowMarginTop=(int)(68*DP);
      LayoutParams rowLp=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
      rowLp.topMargin=rowMarginTop;
      rowLp.gravity=Gravity.CENTER_HORIZONTAL;
      row.setLayoutParams(rowLp);
      ImageView down=new ImageView(getContext());
      {
        int size=(int)(17*DP);
        int rightGap=(int)(11*DP);
        LayoutParams downLp=new LayoutParams(size,size);
        downLp.rightMargin=rightGap;
        down.setLayoutParams(downLp);
        down.setScaleType(ImageView.ScaleType.FIT_CENTER);
        down.setImageDrawable(ContextCompat.getDrawable(getContext(),DrawableIds.brightness_down));
        row.addView(down);
      }
      AppCompatSeekBar seek=new AppCompatSeekBar(getContext(),null);
      {
        // The slider covers 11 positions, from 0 to 10.
        seek.setMax(10);
        if (Build.VERSION.SDK_INT >= 26) {
            CompatApis.resetMinProgress(seek);
        }
        // The saved brightness for code is clamped into 0..10 before use, so 14 shows as 10 and -2
        // shows as 0.
        int brightness=AppPrefs.get(getContext()).getBrightness(code);
        brightness=Math.max(0,Math.min(10,brightness));
        seek.setProgress(brightness);
        seek.setSplitTrack(false);
        seek.setProgressDrawable(ContextCompat.getDrawable(getContext(),DrawableIds.setting_brightness_track));
        seek.setThumb(ContextCompat.getDrawable(getContext(),DrawableIds.setting_brightness_thumb));
        seek.setMinimumHeight(0);
        int seekPad=(int)(12*DP);
        int gap=(int)(11*DP);
        seek.setPadding(seekPad,gap,seekPad,gap);
        LayoutParams seekLp=new LayoutParams((int)(268*DP),LayoutParams.WRAP_CONTENT);
        seek.setLayoutParams(seekLp);
        seek.setOnSeekBarChangeListener(new ProgressSeekListener(4,this));
        row.addView(seek);
      }
      {
        ImageView up=new ImageView(getContext());
        int size=(int)(17*DP);
        int leftGap=(int)(11*DP);
        LayoutParams upLp=new LayoutParams(size,size);
        upLp.leftMargin=leftGap;
        up.setLayoutParams(upLp);
        up.setScaleType(ImageView.ScaleType.FIT_CENTER);
        up.setImageDrawable(ContextCompat.getDrawable(getContext(),DrawableIds.brightness_up));
        row.addView(up);
      }
      addView(row);
    }
  }

  /**
   * Recursively search for a component whose componentName is "Light",
   * then extract its white light "cmd" value.
   */
  public static String findLightCommand(JSONArray children){
    if(children==null) return null;
    // The search is depth-first: a node is checked, then its children are searched before moving
    // to the next sibling. The first match in document order wins.
    for(int i=0;i<children.length();i++){
      JSONObject node=children.optJSONObject(i);
      if(node==null) continue;
      String name=node.optString("componentName","");
      if("Light".equals(name)){
        JSONObject props=node.optJSONObject("props");
        JSONArray lights=props!=null ? props.optJSONArray("lights") : null;
        if(lights!=null){
          for(int j=0;j<lights.length();j++){
            JSONObject light=lights.optJSONObject(j);
            if(light==null) continue;
            String type=light.optString("type","");
            if("white".equals(type)){
              // Spaces are removed everywhere, not just at the ends, so " A0 01 " becomes A001. An
              // empty result means the search continues.
              String cmd=light.optString("cmd","").trim().replace(" ","");
              if(!cmd.isEmpty()) return cmd;
            }
          }
        }
      }
      // A Light node without a usable white cmd still has its children searched.
      String found=findLightCommand(node.optJSONArray("children"));
      if(found!=null) return found;
    }
    return null;
  }

  /**
   * Parse control_page value from a packages JSONObject.
   * It may be a JSONObject or a JSON string.
   */
  public static JSONObject parseControlPage(JSONObject pkgs){
    // A null pkgs or a missing control_page key gives null.
    if(pkgs==null || !pkgs.has("control_page")) return null;
    try{
      Object cp=pkgs.get("control_page");
      // A string value is trimmed and then parsed; a blank string or invalid JSON gives null, and
      // so does any value that is neither a string nor a JSONObject.
      if(cp instanceof String){
        String s=((String)cp).trim();
        if(s.isEmpty()) return null;
        return new JSONObject(s);
      }
      if(cp instanceof JSONObject) return (JSONObject)cp;
    }catch(Exception ignored){
    }
    return null;
  }

}
