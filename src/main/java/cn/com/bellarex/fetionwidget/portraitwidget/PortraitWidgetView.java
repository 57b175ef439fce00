/*
 * Portrait-only form of the home widget: a layout with the user's portrait and a take-photo button
 * that open the login, profile or camera screens on tap. It picks and paints the portrait the same
 * way HomeWidgetView2 does, asks PortraitUpdatedService for a download when it has nothing to
 * show, and listens only for PORTRAIT_UPDATE broadcasts. It registers its receiver in
 * onFinishInflate and keeps an isRegister flag so that attach and detach never register or
 * unregister twice.
 */
package cn.com.bellarex.fetionwidget.portraitwidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.bellarex.AccountState;
import cn.com.bellarex.R;
import cn.com.bellarex.activity.UserInfoActivity;
import cn.com.bellarex.fetionwidget.portraitwidget.ui.TakePhotoActivity;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.unite.activity.LoginActivity;
import cn.com.bellarex.util.BitmapUtils2;

import java.io.File;

public class PortraitWidgetView extends RelativeLayout
    implements android.view.View.OnClickListener, android.view.View.OnLongClickListener
{

    private static final String TAG = "PortraitWidgetView";
    /**
     * Gates the Log.e tracing; the constructor sets it to false and nothing changes it afterwards.
     */
    private boolean DEBUG;
    private boolean isLogin;
    private SharedPreferences loginPreferences;
    private Bitmap bitmap;
    private ImageView portrait;
    private ImageButton takePhoto;
    private Context mContext;
    /**
     * Filter saved in onFinishInflate; while it is null, onAttachedToWindow skips registration.
     */
    private IntentFilter mFilter;
    /**
     * True while receiver is registered with mContext; checked before every register and
     * unregister call.
     */
    private boolean isRegister;

    public PortraitWidgetView(Context context)
    {
        this(context, null);
    }

    public PortraitWidgetView(Context ctx, AttributeSet attris)
    {
        super(ctx, attris);
        DEBUG = false;
        mContext = ctx;
        setWillNotCacheDrawing(false);
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        setOnLongClickListener(this);
        setOnClickListener(this);
        loginPreferences = mContext.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
        isLogin = loginPreferences.getBoolean("islogin", false);
        // Replaces the login_sp value read on the line before; the login state used is true when
        // Config.UserConfig reports a login or AccountState reports the account online.
        isLogin = Config.UserConfig.isLoggedIn() || AccountState.isOnline();
        portrait = (ImageView)findViewById(R.id.widget_portrait_iv);
        takePhoto = (ImageButton)findViewById(R.id.widget_portrait_take_photo);
        portrait.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        portrait.setOnLongClickListener(this);
        takePhoto.setOnLongClickListener(this);
        updatePortrait();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.bellarex.widget.action.PORTRAIT_UPDATE");
        // Registered before the view is attached, so a portrait broadcast sent between inflation
        // and attachment still arrives; onAttachedToWindow sees isRegister and does not register a
        // second time.
        mContext.registerReceiver(receiver, intentFilter);
        mFilter = intentFilter;
        isRegister = true;
    }

    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registers again after an earlier detach; on the first attach the receiver is already
        // registered and this is skipped.
        if(!isRegister && mFilter != null)
        {
            mContext.registerReceiver(receiver, mFilter);
            isRegister = true;
        }
    }

    protected void onDetachedFromWindow()
    {
        // The flag prevents a second unregister, which would throw IllegalArgumentException.
        if(isRegister)
        {
            mContext.unregisterReceiver(receiver);
            isRegister = false;
        }
        super.onDetachedFromWindow();
    }

    
    /**
     * Uses the same source order as HomeWidgetView2: the default head image when logged out, then
     * the broadcast bitmap, then the temp PNG, then a download request whose result comes back
     * through PORTRAIT_UPDATE. Login here comes from Config.UserConfig and AccountState, not from
     * login_sp.
     */
    private void updatePortrait()
    {
        isLogin = loginPreferences.getBoolean("islogin", false);
        isLogin = Config.UserConfig.isLoggedIn() || AccountState.isOnline();
        if(isLogin)
            if(bitmap != null)
            {
                portrait.setImageBitmap(bitmap);
            } else
            {
                File userPhotoFile = new File(PortraitUpdatedService.portraitTempPath);
                Bitmap tempBitmap = BitmapUtils2.loadBitmap(userPhotoFile);
                if(tempBitmap != null)
                {
                    portrait.setImageBitmap(tempBitmap);
                    if(DEBUG)
                        Log.e("PortraitWidgetView", "robin : >>>>>>> getUpdatedPortraitView   tempBitmap != null   <<<<<<<<  load local portrait");
                } else
                {
                    PortraitUpdatedService.downloadPhoto(mContext);
                    if(DEBUG)
                        Log.e("PortraitWidgetView", "robin : getUpdatedPortraitView   portraitBitmap == null   go to PortraitUpdatedService.downloadPhoto");
                }
            }
        else
        {
            portrait.setImageResource(R.drawable.appwidget_head);
        }
    }

   
    /**
     * Inflates appwidget_portrait without attaching it to parent; the cast requires the layout's
     * root to be this class.
     */
    public static  PortraitWidgetView createPortraitWidgetView(Context context, ViewGroup parent, LayoutInflater inflater)
    {
    	PortraitWidgetView portraitWidgetView = (PortraitWidgetView)inflater.inflate(R.layout.appwidget_portrait, parent, false);
        return portraitWidgetView;
    }

    /**
     * Only the portrait and the camera button lead anywhere. When logged out, a tap opens the
     * login screen with opentypewidget 0 for the portrait and 1 for the camera; the
     * overridePendingTransition call requires mContext to be an Activity.
     */
    public void onClick(View view)
    {
        isLogin = loginPreferences.getBoolean("islogin", false);
        isLogin = Config.UserConfig.isLoggedIn() || AccountState.isOnline();
        Intent intent = null;
        switch(view.getId())
        {
        default:
            break;

        case R.id.widget_portrait_iv: 
            intent = new Intent();
            if(!isLogin)
            {
                intent.setClass(mContext, LoginActivity.class);
                intent.setAction("cn.com.bellarex.widget.util.ACTION_USER_INFO");
                intent.putExtra("opentypewidget", 0);
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(R.anim.login_come, R.anim.login_to);
            } else
            {
                intent.setClass(mContext, UserInfoActivity.class);
                mContext.startActivity(intent);
            }
            break;

        case R.id.widget_portrait_take_photo: 
            intent = new Intent();
            if(!isLogin)
            {
                intent.setClass(mContext, LoginActivity.class);
                intent.setAction("cn.com.bellarex.widget.util.ACTION_TAKE_PHOTO");
                intent.putExtra("opentypewidget", 1);
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(R.anim.login_come, R.anim.login_to);
            } else
            {
                intent.setClass(mContext, TakePhotoActivity.class);
                mContext.startActivity(intent);
            }
            break;
        }
    }

    /**
     * Handles only PORTRAIT_UPDATE: it decodes the PNG bytes into bitmap and repaints, so the
     * broadcast image takes priority over the temp file.
     */
    private android.content.BroadcastReceiver receiver = new android.content.BroadcastReceiver() {

        public void onReceive(Context context, Intent intent)
        {
            if(DEBUG)
                Log.e("PortraitWidgetView", (new StringBuilder("robin : onReceive")).append("     intent = ").append(intent.getAction()).toString());
            String action = intent.getAction();
            if(action.equals("cn.com.bellarex.widget.action.PORTRAIT_UPDATE"))
            {
                byte bytes[] = intent.getByteArrayExtra("cn.com.bellarex.portrait");
                bitmap = PortraitUpdatedService.decodePortrait(bytes);
                updatePortrait();
            }
        }
    };

    /**
     * Passes a child's long press to this container; the recursive call with the container itself
     * returns false, which ends the recursion and leaves the event unconsumed.
     */
    public boolean onLongClick(View arg0)
    {
        if(arg0 == this)
            return false;
        return performLongClick();
    }



}
