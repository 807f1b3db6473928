/*
 * Builds a screen made of a fixed title bar above a body view that the subclass supplies, and runs
 * either as a normal activity or embedded in a host activity. The subclass supplies a localized
 * string array, the body, a plugin folder name and four plugin lifecycle hooks. The overridden
 * lifecycle methods call those hooks and skip the framework's own handling when embedded. onCreate
 * picks the mode, builds the content on mHostActivity and then calls pluginOnCreate. One shared
 * listener routes title bar taps to back, share, feedback and help actions, all of which act
 * through mHostActivity.
 */
package com.tellatra.magnifier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public abstract class BaseActivity extends Activity{

    /**
     * Key looked up in the saved-state Bundle in onCreate, not in the launch Intent; a true value
     * switches the whole class into embedded mode.
     */
    static final String EXTRA_START_FROM_TOOLBOX ="KEY_START_FROM_OTHER_ACTIVITY"; 

    /**
     * Passed to TextView.setTextSize, which reads it as scaled pixels.
     */
    static final int TITLEBAR_TEXT_SIZE = 24;
    /**
     * View ids given to title bar views; the click listener switches on them and the
     * RelativeLayout RIGHT_OF rules refer to them.
     */
    static final int ID_BTN_BACK = 4097;
    static final int ID_BTN_SHARE = 4098;
    static final int ID_BTN_FEEDBACK = 4099;
    static final int ID_BTN_HELP = 4100;
    /**
     * Assigned to both the first separator line and the invisible help button; only the button has
     * the listener attached.
     */
    static final int ID_BTN_HELP_TRANSPARENT = 4101;
    
    static final int SCREEN_BACKGROUND = 0xFF292929;
    static final int TITLEBAR_BACKGROUND = 0xFF1E1E1E;
    static final int TITLEBAR_ITEM_MARGIN = 10;
    /**
     * Names keep their extension: the embedded path reads them as files, and the standalone path
     * strips the extension to find a drawable resource.
     */
    static final String TITLEBAR_IMG_BACK = "titlebar_back.png";
    static final String TITLEBAR_IMG_SHARE = "titlebar_share.png";
    static final String TITLEBAR_IMG_HELP = "titlebar_help.png";
    static final String TITLEBAR_IMG_FEEDBACK = "titlebar_feedback.png";

    /**
     * Raw pixels, not scaled to the display like the other title bar sizes.
     */
    static final int TITLEBAR_LINE_SEPARTOR_WIDTH = 3;
    static final int TITLEBAR_LINE_SEPARTOR_COLOR = 0xFF6B6B6B;
    static final int TITLEBAR_TEXT_COLOR = 0xFF0099FF;

    /**
     * Stays false unless the saved-state bundle carries the flag; every lifecycle override and
     * each display lookup branches on it.
     */
    protected boolean mStartFromToolbox = false;

    /**
     * Owns the window that everything is drawn into. onCreate sets it to this in standalone mode;
     * in embedded mode it must come from setActivity before onCreate, because setContentView is
     * called on it.
     */
    protected Activity mHostActivity;
    /**
     * Created lazily by getContentView with the host as its context, then reused.
     */
    protected LinearLayout mContainer;

    /**
     * Shared handler for title bar taps. Help is dispatched on ID_BTN_HELP_TRANSPARENT, the
     * transparent button's id. ID_BTN_HELP has no case here, and the help icon gets no listener.
     */
    private View.OnClickListener mTitleBarOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case BaseActivity.ID_BTN_BACK:{
                    onGoBack();
                    break;
                }
                case BaseActivity.ID_BTN_SHARE:{
                    jumpShare();
                    break;
                }
                case BaseActivity.ID_BTN_FEEDBACK:{
                    jumpFeedBack();
                    break;
                }
                case BaseActivity.ID_BTN_HELP_TRANSPARENT:{
                    jumpHelp();
                    break;
                }
                default:{
                    break;
                }
            }    
        }
    };

    /**
     * Set in onCreate from the default locale's language code, so subclasses can choose a string
     * table in getStringArray.
     */
    protected boolean mIsLangChinese ;

    
    /**
     * Returns a title bar icon either from packaged resources or from a file that the plugin
     * unpacked under the app's files directory.
     */
    protected final Drawable decodeBitmap(Context context , boolean fromToolbox , String drawableName ){
        
        Drawable ret = null;
        
        if(!fromToolbox){
            //drawable with no suffix
            drawableName = drawableName.substring(0,drawableName.lastIndexOf("."));
            ret = context.getResources().getDrawable( ResourceIdHelper.getResourceId(context, "drawable", drawableName) );
        }
        else{
            DisplayMetrics dm = new DisplayMetrics();  
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);  
            int dpi = dm.densityDpi;
            String dir = context.getFilesDir().getAbsolutePath();
            BitmapDrawable drawable = new BitmapDrawable(context.getResources() , BitmapFactory.decodeFile( dir +"/" +  getPluginApkname() + "/res/drawable-xhdpi/" + drawableName));
            int density = drawable.getBitmap().getDensity();
            // Rescales relative to high density (240 dpi). If the bitmap reports 320 and the
            // display is 240 dpi, the target is 320*240/240 = 320; on a 480 dpi display it is 640.
            drawable.setTargetDensity(density*dpi/DisplayMetrics.DENSITY_HIGH);
            return drawable;
        }
        
        return ret ;
    }
    
    
    /**
     * Must be called before onCreate when the object is driven by a host activity.
     */
    public void setActivity( Activity activity ){
        mHostActivity = activity;
    }
    
    /**
     * Indexes read by this class: 0 title and app name, 1 help text, 2 app description, 3 share
     * subject, 4 share text, 6 feedback URL.
     */
    public abstract String[] getStringArray();
    public abstract View getLayoutBody();
    public abstract String getPluginApkname();

    //lifecycle immitation
    public abstract void pluginOnCreate();
    /**
     * Each hook runs before the matching super call, and it still runs in embedded mode, where the
     * super call is skipped.
     */
    public abstract void pluginOnResume();
    public abstract void pluginOnPause();
    public abstract void pluginOnDestroy();
    
    
    /**
     * Finishes the host, which is this activity itself in standalone mode.
     */
    public final void onGoBack(){
        mHostActivity.finish();
    }



    public final void jumpFeedBack(){
        // Opens the URL at index 6 with whatever app handles ACTION_VIEW for it.
        mHostActivity.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(getStringArray()[6])) );
    }

    
    /**
     * Sends the share subject and text from indexes 3 and 4 to a plain-text share chooser.
     */
    public final void jumpShare(){
        Intent intent = new Intent(Intent.ACTION_SEND);    
        intent.setType("text/*");  
        intent.putExtra(Intent.EXTRA_SUBJECT, getStringArray()[3]);  
        intent.putExtra(Intent.EXTRA_TEXT, getStringArray()[4]);  
        mHostActivity.startActivity(intent);  
    }
    
    public final void jumpHelp(){
        Display display;
        // The window manager has to come from the host when embedded, since this object's own
        // window is not in use then.
        if( mStartFromToolbox  == true ){
            display = mHostActivity.getWindowManager().getDefaultDisplay();
        }else{
            display = getWindowManager().getDefaultDisplay();
        }
        int width = display.getWidth();
        int height = display.getHeight();
        Intent intent = new Intent();
        // Sends the help texts and the screen size as a broadcast, so whichever receiver handles
        // this action shows the help.
        intent.setAction("tooxbox.action.JUMP_HELP");
        intent.putExtra("helpText",  getStringArray()[1] );
        intent.putExtra("appName",  getStringArray()[0] );
        intent.putExtra("appDescribe",  getStringArray()[2] );
        intent.putExtra("width",  width);
        intent.putExtra("height", height);
        mHostActivity.sendBroadcast(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The mode is known only from saved state; a fresh start with a null bundle always runs
        // standalone.
        if( savedInstanceState != null ){
            mStartFromToolbox = savedInstanceState.getBoolean(BaseActivity.EXTRA_START_FROM_TOOLBOX, false);
        }
        mIsLangChinese = Locale.getDefault().getLanguage().equals("zh");

        if( mStartFromToolbox == false ){
            mHostActivity = this;
            // super.onCreate runs only in standalone mode, where the host is this activity.
            super.onCreate(savedInstanceState);
        }
        // Builds the content before pluginOnCreate, so the subclass's getLayoutBody runs before
        // its create hook.
        mHostActivity.setContentView( getContentView() );
        pluginOnCreate();
    }
    
    protected View getContentView() {
        if( mContainer == null ){
            mContainer  = new LinearLayout( mHostActivity );
        }
        // Layout settings are applied again on each call, and the title bar and body are appended
        // to whatever the container already holds.
        mContainer.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.setBackgroundColor( BaseActivity.SCREEN_BACKGROUND );
        mContainer.setOrientation(LinearLayout.VERTICAL);
        
        mContainer.addView( getLayoutTitleBar() );
        mContainer.addView( getLayoutBody() );
        return mContainer;  
    }
    
    /**
     * Sizes come from a 450x800 reference layout scaled to the real display. For example, on a
     * 1080x1920 screen the bar is 65*1920/800 = 156 px tall and the back button is 50*1080/450 =
     * 120 px wide.
     */
    protected View getLayoutTitleBar(){
        
        Display display;
        if( mStartFromToolbox  == true ){
            display = mHostActivity.getWindowManager().getDefaultDisplay();
        }else{
            display = getWindowManager().getDefaultDisplay();
        }

        int width = display.getWidth();
        int height = display.getHeight();

        RelativeLayout titleBar = new RelativeLayout( mHostActivity );
        titleBar.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,65*height/800));
        titleBar.setBackgroundColor( TITLEBAR_BACKGROUND );

        // btn go back
        ImageView btnBack = new ImageView( mHostActivity );
        btnBack.setId(ID_BTN_BACK);
        btnBack.setOnClickListener( mTitleBarOnClickListener );
        btnBack.setBackgroundDrawable( this.decodeBitmap( mHostActivity, this.mStartFromToolbox, BaseActivity.TITLEBAR_IMG_BACK ) );
        // Integer division truncates: 12*1080/450 gives 28, not 28.8.
        RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(50 * width / 450,38 * height / 800);
        lpBtnBack.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        lpBtnBack.leftMargin = width * 12 / 450;
        btnBack.setLayoutParams( lpBtnBack );
        
        // seperator line
        ImageView titleBarLineSepartor1 = new ImageView( mHostActivity );
        titleBarLineSepartor1.setId(ID_BTN_HELP_TRANSPARENT);
        titleBarLineSepartor1.setBackgroundColor( BaseActivity.TITLEBAR_LINE_SEPARTOR_COLOR );
        // The separator sits right of the back button, and the title text's RIGHT_OF rule
        // positions the text after it through the shared id.
        RelativeLayout.LayoutParams titleBarLineSepartor1Ly = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH,height*45/800));
        titleBarLineSepartor1Ly.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        titleBarLineSepartor1Ly.addRule(RelativeLayout.RIGHT_OF,ID_BTN_BACK);
        titleBarLineSepartor1Ly.leftMargin = width * 12 / 450;
        titleBarLineSepartor1Ly.rightMargin = width * 12 / 450;
        titleBarLineSepartor1.setLayoutParams( titleBarLineSepartor1Ly );
        
        // title text
        TextView titleBarText = new TextView( mHostActivity );
        titleBarText.setTextColor(TITLEBAR_TEXT_COLOR);
        titleBarText.setText( getStringArray()[0] );
        titleBarText.setTextSize(TITLEBAR_TEXT_SIZE);
        RelativeLayout.LayoutParams lpTitleBarText = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpTitleBarText.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        lpTitleBarText.addRule(RelativeLayout.RIGHT_OF,ID_BTN_HELP_TRANSPARENT);
        titleBarText.setLayoutParams(lpTitleBarText);

        // right line
        ImageView titleBarLineSepartor2 = new ImageView( mHostActivity );
        titleBarLineSepartor2.setBackgroundColor( BaseActivity.TITLEBAR_LINE_SEPARTOR_COLOR );
        // Plain ViewGroup params, because this line goes inside the horizontal button row rather
        // than directly into the RelativeLayout.
        titleBarLineSepartor2.setLayoutParams(new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH,height*45/800));

        // help button
        ImageView btnHelp = new ImageView( mHostActivity );
        // The visible help icon gets no click listener; help taps land on the invisible button
        // laid over the right edge.
        btnHelp.setId(ID_BTN_HELP);
        btnHelp.setBackgroundDrawable( this.decodeBitmap( mHostActivity, this.mStartFromToolbox, BaseActivity.TITLEBAR_IMG_HELP ) );
        LinearLayout.LayoutParams lpBtnHelp = new LinearLayout.LayoutParams(18 * width / 450,26 * height /800);
        lpBtnHelp.leftMargin = width * 12 / 450;
        lpBtnHelp.rightMargin = width * 12 / 450;
        btnHelp.setLayoutParams(lpBtnHelp);

        // share button
        ImageView btnShare = new ImageView( mHostActivity );
        btnShare.setId(ID_BTN_SHARE);
        btnShare.setBackgroundDrawable(this.decodeBitmap( mHostActivity, this.mStartFromToolbox, BaseActivity.TITLEBAR_IMG_SHARE ));
        LinearLayout.LayoutParams lpBtnShare = new LinearLayout.LayoutParams(26 * width / 450,26 * height /800);
        lpBtnShare.leftMargin = width * 12 / 450;
        lpBtnShare.rightMargin = width * 12 / 450;
        btnShare.setLayoutParams(lpBtnShare);
        btnShare.setOnClickListener( mTitleBarOnClickListener );

        // feedback button
        ImageView btnFeedback = new ImageView( mHostActivity );
        btnFeedback.setId(ID_BTN_FEEDBACK);
        btnFeedback.setBackgroundDrawable( this.decodeBitmap( mHostActivity, this.mStartFromToolbox, BaseActivity.TITLEBAR_IMG_FEEDBACK ) );
        LinearLayout.LayoutParams lpBtnFeedback = new LinearLayout.LayoutParams(26 * width / 450,26 * height /800);
        lpBtnFeedback.leftMargin = width * 12 / 450;
        lpBtnFeedback.rightMargin = width * 12 / 450;
        btnFeedback.setLayoutParams(lpBtnFeedback);
        btnFeedback.setOnClickListener( mTitleBarOnClickListener );

        // transparent help button over the right side of the title bar
        Button helpBt = new Button(mHostActivity);
        helpBt.setId(ID_BTN_HELP_TRANSPARENT);
        // Alpha 0 hides the button's background while it stays clickable, leaving a 45/450-wide
        // tap target at the right edge. mutate() keeps the theme's shared background drawable as it was.
        helpBt.getBackground().mutate().setAlpha(0);
        RelativeLayout.LayoutParams helpBtLp = new RelativeLayout.LayoutParams(45 * width / 450,55 * height /800);
        helpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        helpBtLp.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        helpBt.setLayoutParams(helpBtLp);
        helpBt.setOnClickListener( mTitleBarOnClickListener );
        
        // btn container
        LinearLayout.LayoutParams lpBtnContainer = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout btnContainer = new LinearLayout(mHostActivity);
        // Packs the share, feedback and help icons against the right edge of the full-width row.
        btnContainer.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        btnContainer.setLayoutParams(lpBtnContainer);
        btnContainer.setOrientation(LinearLayout.HORIZONTAL);
        
        btnContainer.addView( titleBarLineSepartor2 );
        btnContainer.addView( btnShare );
        btnContainer.addView( btnFeedback );
        btnContainer.addView( btnHelp );


        // Added first, so the later children are drawn over it; it still takes taps that reach it.
        titleBar.addView( helpBt );
        titleBar.addView( btnBack );
        titleBar.addView( titleBarLineSepartor1 );
        titleBar.addView( titleBarText );
        titleBar.addView( btnContainer );
        
        return titleBar;
    }
    
    
    /**
     * In embedded mode the host's own lifecycle is left alone and only the plugin hook runs.
     */
    @Override
    public void onResume() {
        pluginOnResume();
        if( mStartFromToolbox == false  ){
            super.onResume();
        }
    }
    
    @Override
    public void onPause() {
        pluginOnPause();
        if( mStartFromToolbox == false  ){
            super.onPause();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Plugin teardown runs before the framework's own onDestroy.
        pluginOnDestroy();
        if( mStartFromToolbox == false  ){
            super.onDestroy();
        }
    }
}
