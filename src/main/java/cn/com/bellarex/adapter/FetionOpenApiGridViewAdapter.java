/*
 * Shows a grid of quick-action icons, lets the user swap built-in ones with a spare "default"
 * action, and stores the swap in preferences. Callers pass GridItem rows to setData, and getView
 * picks each icon by GridItem.type and, for type 0, by openApiType. setLongClickFlag turns on edit
 * mode: swappable icons shake and show a change badge. Tapping the badge passes the slot to the
 * listener, writes the old type back as the new "default", and rewrites the stored digit string
 * "list". Many fields are static, so every adapter instance shares edit mode, the current default,
 * the click-rate counters and the update flags.
 */
package cn.com.bellarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.bellarex.R;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.AppUtils;
import cn.com.bellarex.util.PreferenceHelper;

import java.util.List;

/**
 * Holds no view state per item beyond the GridItem list, so redraws after a swap come from the
 * mutated list plus the shared static fields.
 */
public class FetionOpenApiGridViewAdapter extends BaseAdapter {

    /**
     * Starts null; setData must be called before the grid asks for getCount or getView.
     */
    private List<GridItem> mGridViewList;
    /**
     * Reloaded at the start of every getView call, so the static reference always holds the
     * animation made for the most recently bound cell.
     */
    private static Animation shake;

    private final Context mContext;
    private final PreferenceHelper mSPUtil;

    /**
     * The built-in action type that currently sits outside the grid; a swap puts it into the
     * tapped slot and takes the tapped type's place.
     */
    public static int DEFAULT_ITEM = 0;
    /**
     * Nonzero means edit mode, in which change badges show and icons shake; it is static, so it
     * applies to every instance.
     */
    public static int FLAG = 0;
    public static int CURRENT_ITEM = 0;
    /**
     * Expected length of the stored "list" string, used to restore a leading zero that
     * Integer.parseInt drops.
     */
    private static int size = 0;
    /**
     * Number of consecutive badge taps that each came less than a second after the previous one;
     * countChange resets it.
     */
    private static int mCount = 0;
    private static long Click_Time = 0;
    /**
     * Last order string written by a swap; its length becomes size before the next swap, so a
     * string that gained a leading zero keeps that length.
     */
    private String newlist;
    /**
     * An item whose inputMode equals this value cannot swap icons.
     */
    private static final int INPUT_MODE_SMS = 1;
    /**
     * Indexes 0 and 1 are read in the case 7 branch, so any array shorter than two entries is
     * ignored there.
     */
    public static String[] mUpdateFlag;
    FetionOpenApiViewPagerAdapter adapter;

    public FetionOpenApiGridViewAdapter(Context context) {
        mContext = context;
        // All swap state lives in the "OpenApiIcon" preference file, so it is kept across restarts
        // and shared by every instance that opens the same file.
        mSPUtil = new PreferenceHelper(mContext, "OpenApiIcon");
        DEFAULT_ITEM = mSPUtil.getInt("default", 0);
        // Falls back to 5, the length of the default order string "12345", when nothing has been
        // stored yet.
        size = mSPUtil.getInt("size", 5);
    }

    /**
     * Keeps the caller's list itself, not a copy, so the openApiType writes made by swaps also
     * change the caller's items.
     */
    public void setData(List<GridItem> data) {
        mGridViewList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mGridViewList.size();
    }

    @Override
    public Object getItem(int position) {
        return mGridViewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id because items carry no stable key of their own.
        return position;
    }

    /**
     * Binds one cell: resets any recycled state, chooses the image, and in edit mode attaches
     * shaking and a swap handler for types 0 to 5. Types 2 and custom rows get no badge listener.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh Animation for each call keeps one cell's start or cancel calls from affecting
        // animations that earlier calls already attached to other views.
        shake = AnimationUtils.loadAnimation(mContext, R.anim.anim);
        final ViewHolder holder;
        final int openApiType;
        final int inputMode;
        // Standard view-holder reuse: inflate and look up the two images once, then fetch them
        // from the tag on later calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_conversation_openapi_gridview, null);
            holder.icon = (ImageView)convertView.findViewById(R.id.openapi_grid_img);
            holder.changeIcon = (ImageView)convertView.findViewById(R.id.openapi_grid_img_change);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // A recycled view may still be shaking, showing its badge or holding another slot's
        // listener, so all three are cleared before rebinding.
        holder.icon.clearAnimation();
        holder.changeIcon.clearAnimation();
        holder.changeIcon.setVisibility(View.GONE);
        holder.changeIcon.setOnClickListener(null);
        int type = mGridViewList.get(position).type;
        inputMode = mGridViewList.get(position).inputMode;
        // Type 2 is the "add" cell, type 0 a built-in action chosen by openApiType, and any other
        // type a custom entry whose drawable is built from its content.
        if (type == 2) {
            holder.icon.setImageResource(R.drawable.talk_poptoolbar_add);
        } else if (type == 0) {
            openApiType = mGridViewList.get(position).openApiType;
            switch (openApiType) {
                case 0:
                    holder.icon.setImageResource(R.drawable.item_talk_poptoolbar_expression);
                    // In edit mode the badge is tagged with its position, so the click handler can
                    // find the item it belongs to.
                    if (FLAG != 0) {
                        holder.changeIcon.setVisibility(View.VISIBLE);
                        holder.changeIcon.setTag(position);
                        // A repeat count of -1 is Animation.INFINITE, so the shake loops until
                        // edit mode ends and the cell is rebound.
                        shake.setRepeatCount(-1);
                        holder.icon.setAnimation(shake);
                        holder.changeIcon.setAnimation(shake);
                        shake.start();
                    } else {
                        shake.cancel();
                        holder.icon.clearAnimation();
                        holder.changeIcon.clearAnimation();
                        holder.changeIcon.setVisibility(View.GONE);
                    }
                    holder.changeIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The && short-circuits, so countChange only counts taps that already
                            // passed the listener and input-mode checks.
                            if (mOpenApiClickChange != null && inputMode != INPUT_MODE_SMS
                                    && countChange()) {
                                mOpenApiClickChange.onOpenApiClick(0);
                                // DEF is the tapped slot's current type. The slot then gets the
                                // old default, and after the list rewrite DEF becomes the new
                                // default, so the two types trade places.
                                int DEF = mGridViewList.get((Integer)v.getTag()).openApiType;
                                mSPUtil.putInt("default", DEF);
                                mGridViewList.get((Integer)v.getTag()).openApiType = DEFAULT_ITEM;
                                // Takes the length of the previous swap's result, so the padding
                                // check below compares against the string that was last written.
                                if (newlist != null) {
                                    size = newlist.length();
                                }
                                if (inputMode == INPUT_MODE_SMS) {
                                    Toast.makeText(mContext, "抱歉，短信模式不能交换图标", Toast.LENGTH_SHORT)
                                            .show();

                                } else {
                                    // The order string is stored as digits and parsed as an int so
                                    // getNewList can walk it digit by digit; a leading zero is
                                    // lost in parsing.
                                    String oldlist = mSPUtil.getString("list", "12345");
                                    int listid = Integer.parseInt(oldlist);
                                    // Example: with list "12345", DEFAULT_ITEM 0 and case 0, no
                                    // digit matches until the number runs out, so only the final
                                    // step returns "0", which is then prepended to "12345" to give
                                    // "012345".
                                    newlist = getNewList(listid, 0);
                                }
                                // Adds back only one zero. Example: stored "02345" parses to 2345;
                                // if the next result is "4" characters long and size is 5, it
                                // becomes "0" plus the result.
                                if (newlist.length() < size) {
                                    newlist = "0" + newlist;
                                }
                                mSPUtil.putString("list", newlist);
                                // DEFAULT_ITEM is updated only after getNewList has used the old
                                // value, since that old default is what replaces the tapped digit.
                                DEFAULT_ITEM = DEF;
                                notifyDataSetChanged();
                            } else {
                                // No toast is shown when countChange refused the tap, because
                                // countChange shows its own.
                                if (inputMode == INPUT_MODE_SMS) {
                                    Toast.makeText(mContext,
                                            R.string.conversation_openapi_cannot_change,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    break;
                // Cases 1 to 5 repeat case 0's edit-mode and swap flow with a different image,
                // passing their own case number to the listener and to getNewList.
                case 1:
                    holder.icon.setImageResource(R.drawable.item_talk_poptoolbar_image);
                    if (FLAG != 0) {
                        holder.changeIcon.setVisibility(View.VISIBLE);
                        holder.changeIcon.setTag(position);
                        shake.setRepeatCount(-1);
                        holder.icon.setAnimation(shake);
                        holder.changeIcon.setAnimation(shake);
                        shake.start();
                    } else {
                        shake.cancel();
                        holder.icon.clearAnimation();
                        holder.changeIcon.clearAnimation();
                        holder.changeIcon.setVisibility(View.GONE);
                    }
                    holder.changeIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mOpenApiClickChange != null && inputMode != INPUT_MODE_SMS
                                    && countChange()) {
                                mOpenApiClickChange.onOpenApiClick(1);
                                int DEF = mGridViewList.get((Integer)v.getTag()).openApiType;
                                mSPUtil.putInt("default", DEF);
                                mGridViewList.get((Integer)v.getTag()).openApiType = DEFAULT_ITEM;
                                if (newlist != null) {
                                    size = newlist.length();
                                }
                                String oldlist = mSPUtil.getString("list", "12345");
                                int listid = Integer.parseInt(oldlist);
                                newlist = getNewList(listid, 1);
                                if (newlist.length() < size) {
                                    newlist = "0" + newlist;
                                }
                                mSPUtil.putString("list", newlist);
                                DEFAULT_ITEM = DEF;
                                notifyDataSetChanged();
                            } else {
                                if (inputMode == INPUT_MODE_SMS) {
                                    Toast.makeText(mContext,
                                            R.string.conversation_openapi_cannot_change,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    break;
                case 2:
                    holder.icon.setImageResource(R.drawable.item_talk_poptoolbar_camera);
                    if (FLAG != 0) {
                        holder.changeIcon.setVisibility(View.VISIBLE);
                        holder.changeIcon.setTag(position);
                        shake.setRepeatCount(-1);
                        holder.icon.setAnimation(shake);
                        holder.changeIcon.setAnimation(shake);
                        shake.start();
                    } else {
                        shake.cancel();
                        holder.icon.clearAnimation();
                        holder.changeIcon.clearAnimation();
                        holder.changeIcon.setVisibility(View.GONE);
                    }
                    holder.changeIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mOpenApiClickChange != null && inputMode != INPUT_MODE_SMS
                                    && countChange()) {
                                mOpenApiClickChange.onOpenApiClick(2);
                                int DEF = mGridViewList.get((Integer)v.getTag()).openApiType;
                                mSPUtil.putInt("default", DEF);
                                mGridViewList.get((Integer)v.getTag()).openApiType = DEFAULT_ITEM;
                                if (newlist != null) {
                                    size = newlist.length();
                                }
                                String oldlist = mSPUtil.getString("list", "12345");
                                int listid = Integer.parseInt(oldlist);
                                newlist = getNewList(listid, 2);
                                if (newlist.length() < size) {
                                    newlist = "0" + newlist;
                                }
                                mSPUtil.putString("list", newlist);
                                DEFAULT_ITEM = DEF;
                                notifyDataSetChanged();
                            } else {
                                if (inputMode == INPUT_MODE_SMS) {
                                    Toast.makeText(mContext,
                                            R.string.conversation_openapi_cannot_change,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    break;
                case 3:
                    holder.icon.setImageResource(R.drawable.item_talk_poptoolbar_iv);
                    if (FLAG != 0) {
                        holder.changeIcon.setVisibility(View.VISIBLE);
                        holder.changeIcon.setTag(position);
                        shake.setRepeatCount(-1);
                        holder.icon.setAnimation(shake);
                        holder.changeIcon.setAnimation(shake);
                        shake.start();
                    } else {
                        shake.cancel();
                        holder.icon.clearAnimation();
                        holder.changeIcon.clearAnimation();
                        holder.changeIcon.setVisibility(View.GONE);
                    }
                    holder.changeIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mOpenApiClickChange != null && inputMode != INPUT_MODE_SMS
                                    && countChange()) {
                                mOpenApiClickChange.onOpenApiClick(3);
                                int DEF = mGridViewList.get((Integer)v.getTag()).openApiType;
                                mSPUtil.putInt("default", DEF);
                                mGridViewList.get((Integer)v.getTag()).openApiType = DEFAULT_ITEM;
                                if (newlist != null) {
                                    size = newlist.length();
                                }
                                String oldlist = mSPUtil.getString("list", "12345");
                                int listid = Integer.parseInt(oldlist);
                                newlist = getNewList(listid, 3);
                                if (newlist.length() < size) {
                                    newlist = "0" + newlist;
                                }
                                mSPUtil.putString("list", newlist);
                                DEFAULT_ITEM = DEF;
                                notifyDataSetChanged();
                            } else {
                                if (inputMode == INPUT_MODE_SMS) {
                                    Toast.makeText(mContext,
                                            R.string.conversation_openapi_cannot_change,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    break;
                case 4:
                    holder.icon.setImageResource(R.drawable.item_talk_poptoolbar_position);
                    if (FLAG != 0) {
                        holder.changeIcon.setVisibility(View.VISIBLE);
                        holder.changeIcon.setTag(position);
                        shake.setRepeatCount(-1);
                        holder.icon.setAnimation(shake);
                        holder.changeIcon.setAnimation(shake);
                        shake.start();
                    } else {
                        shake.cancel();
                        holder.icon.clearAnimation();
                        holder.changeIcon.clearAnimation();
                        holder.changeIcon.setVisibility(View.GONE);
                    }
                    holder.changeIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mOpenApiClickChange != null && inputMode != INPUT_MODE_SMS
                                    && countChange()) {
                                mOpenApiClickChange.onOpenApiClick(4);
                                int DEF = mGridViewList.get((Integer)v.getTag()).openApiType;
                                mSPUtil.putInt("default", DEF);
                                mGridViewList.get((Integer)v.getTag()).openApiType = DEFAULT_ITEM;
                                if (newlist != null) {
                                    size = newlist.length();
                                }
                                String oldlist = mSPUtil.getString("list", "12345");
                                int listid = Integer.parseInt(oldlist);
                                newlist = getNewList(listid, 4);
                                if (newlist.length() < size) {
                                    newlist = "0" + newlist;
                                }
                                mSPUtil.putString("list", newlist);
                                DEFAULT_ITEM = DEF;
                                notifyDataSetChanged();
                            } else {
                                if (inputMode == INPUT_MODE_SMS) {
                                    Toast.makeText(mContext,
                                            R.string.conversation_openapi_cannot_change,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    break;
                case 5:
                    holder.icon.setImageResource(R.drawable.item_talk_poptoolbar_vtt);
                    if (FLAG != 0) {
                        holder.changeIcon.setVisibility(View.VISIBLE);
                        holder.changeIcon.setTag(position);
                        shake.setRepeatCount(-1);
                        holder.icon.setAnimation(shake);
                        holder.changeIcon.setAnimation(shake);
                        shake.start();
                    } else {
                        shake.cancel();
                        holder.icon.clearAnimation();
                        holder.changeIcon.clearAnimation();
                        holder.changeIcon.setVisibility(View.GONE);
                    }
                    holder.changeIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mOpenApiClickChange != null && inputMode != INPUT_MODE_SMS
                                    && countChange()) {
                                mOpenApiClickChange.onOpenApiClick(5);
                                int DEF = mGridViewList.get((Integer)v.getTag()).openApiType;
                                mSPUtil.putInt("default", DEF);
                                mGridViewList.get((Integer)v.getTag()).openApiType = DEFAULT_ITEM;
                                if (newlist != null) {
                                    size = newlist.length();
                                }
                                String oldlist = mSPUtil.getString("list", "12345");
                                int listid = Integer.parseInt(oldlist);
                                newlist = getNewList(listid, 5);
                                if (newlist.length() < size) {
                                    newlist = "0" + newlist;
                                }
                                mSPUtil.putString("list", newlist);
                                DEFAULT_ITEM = DEF;
                                notifyDataSetChanged();
                            } else {
                                if (inputMode == INPUT_MODE_SMS) {
                                    Toast.makeText(mContext,
                                            R.string.conversation_openapi_cannot_change,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                    break;
                case 7:
                    holder.icon.setImageResource(R.drawable.item_talk_poptoolbar_sms);
                    // 检测更新
                    if (mUpdateFlag != null && mUpdateFlag.length >= 2) {
                        String version = Config.UserConfig.getString3("SMSBIBLE_UPDATE_VERSION", "");
                        String serverVersion = mUpdateFlag[0];
                        String isForce = mUpdateFlag[1];
                        boolean isNeedUpdate = (!version.equals("") && !version
                                .equals(serverVersion)) && (isForce.equals("1"));
                    }
                    if (FLAG != 0) {
                        holder.changeIcon.setVisibility(View.VISIBLE);
                        holder.changeIcon.setTag(position);
                        shake.setRepeatCount(-1);
                        holder.icon.setAnimation(shake);
                        holder.changeIcon.setAnimation(shake);
                        shake.start();
                    } else {
                        shake.cancel();
                        holder.icon.clearAnimation();
                        holder.changeIcon.clearAnimation();
                        holder.changeIcon.setVisibility(View.GONE);
                    }
                    // This slot cannot be swapped; with a listener set, a badge tap only shows a
                    // "not supported" message.
                    holder.changeIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mOpenApiClickChange != null) {
                                Toast.makeText(mContext, R.string.activity_sms_bible_not_support,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        } else {
            // Custom quick-phrase rows get a drawable built by AppUtils from their text content.
            holder.icon.setImageDrawable(AppUtils.getDrawable(mContext,
                    mGridViewList.get(position).content));
        }
        return convertView;
    }

    /**
     * Keeps the array itself in a static field, so it reaches every instance, then redraws so the
     * case 7 cell rereads it.
     */
    public void setUpdateFlag(String[] flags) {
        mUpdateFlag = flags;
        notifyDataSetChanged();
    }

    /**
     * Entering or leaving edit mode needs a full redraw, because shaking and badge visibility are
     * set only in getView.
     */
    public void setLongClickFlag(int flag) {
        FLAG = flag;
        notifyDataSetChanged();
    }

    // 将图标顺序中的 type 数字替换为 DEFAULT_ITEM
    private String getNewList(int listId, int type) {
        // Walks the number from its last digit. Example: getNewList(12345, 3) with DEFAULT_ITEM 0
        // gives getNewList(1234,3)+"5", then getNewList(123,3)+"4"+"5"; 123 ends in 3, so it
        // returns "12"+"0", and the result is "12045".
        if (listId % 10 == type) {
            if (listId / 10 != 0) {
                // Keeps the higher digits and puts the default in place of the matched last digit;
                // only the lowest matching digit is replaced.
                return listId / 10 + "" + DEFAULT_ITEM;
            } else {
                return "" + DEFAULT_ITEM;
            }
        } else {
            // The recursion reaches listId 0 when no digit matches; for type 0 the 0 % 10 test
            // then matches and the call ends with "" plus DEFAULT_ITEM.
            return getNewList(listId / 10, type) + listId % 10;
        }
    }

    /**
     * Stays null until setOpenApiClickChange is called; while it is null, badge taps do nothing.
     */
    OpenApiClickListener mOpenApiClickChange;

    public interface OpenApiClickListener {
        /**
         * Receives the case number of the slot whose badge was tapped, not its grid position.
         */
        void onOpenApiClick(int index);
    }

    public void setOpenApiClickChange(OpenApiClickListener openapiclick) {
        mOpenApiClickChange = openapiclick;
    }

    /**
     * Cached on each cell through setTag, so a recycled view's two images need no second lookup.
     */
    public static class ViewHolder {
        ImageView icon;
        ImageView changeIcon;
    }

    /**
     * Plain data row; its fields are package-private and the click handlers change openApiType in
     * place.
     */
    public static class GridItem {
        int openApiType;// OpenApi下的小类型
        String content;// 快捷语的内容
        int type;// 类型：0 为 OpenApi，2 为添加，其他为自定义快捷语
        int inputMode;// 输入模式
    }

    // 点击过快时提示并返回 false
    public boolean countChange() {
        // Static timing state means taps on any adapter instance count toward the same limit.
        boolean can_change = false;
        long currentTime = System.currentTimeMillis();
        // The very first tap only records its time; after that, a tap within 1000 ms of the
        // previous one raises mCount and a slower tap resets it.
        if (Click_Time != 0) {
            if (currentTime - Click_Time < 1000) {
                mCount++;
            } else {
                mCount = 0;
            }
        }
        Click_Time = currentTime;
        // Example: starting fresh, tap 1 sets only Click_Time and taps 2 to 18 raise mCount to 17,
        // so rapid taps 1 to 17 are allowed and the 18th is refused.
        if (mCount > 16) {
            Toast.makeText(mContext, R.string.conversation_openapi_change_too_fast,
                    Toast.LENGTH_SHORT).show();
            // The count restarts after a refusal, so another run of quick taps is allowed before
            // the next refusal.
            mCount = 0;
        } else {
            can_change = true;
        }
        return can_change;
    }
}
