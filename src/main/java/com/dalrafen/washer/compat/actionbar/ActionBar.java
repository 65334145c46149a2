/*
 * Abstract contract for the app's custom action bar, with concrete subclasses doing the display
 * work. The base class adds overloads that turn resource ids and bitmaps into CharSequence or
 * Drawable values and then call the abstract versions. It also has helpers that inflate right-hand
 * image or text buttons, returned as view pairs for ActionButton. overSpinners holds dropdown
 * menus keyed by id so that showMenu can open them again.
 */
package com.dalrafen.washer.compat.actionbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrafen.washer.R;
import com.dalrafen.washer.compat.ResourcesCompat;

import java.util.List;

public abstract class ActionBar {

    /**
     * Context, inflater and resources are captured once in the constructor for use by subclasses
     * and the button helpers.
     */
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected Resources mResources;

    /**
     * Keyed by menu id and read by showMenu; an id with no entry there is ignored.
     */
    protected SparseArray<Spinner> overSpinners = new SparseArray<Spinner>();

    protected ActionBar(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mResources = context.getResources();
    }

    /**
     * 设置Title
     */
    public abstract void setTitle(CharSequence title);

    /**
     * 设置Title
     */
    public void setTitle(int resId) {
        // Resolves the text through the context and then calls the CharSequence overload, so
        // subclasses only implement that one.
        setTitle(mContext.getText(resId));
    }

    /**
     * 设置Icon
     */
    public abstract void setTitleIcon(Drawable icon);

    /**
     * 设置Icon
     */
    public void setTitleIcon(int resId) {
        // The drawable comes from ResourcesCompat rather than from mResources.
        Drawable drawable = ResourcesCompat.getDrawable(resId);
        setTitleIcon(drawable);
    }

    /**
     * 设置Icon
     */
    public void setTitleIcon(Bitmap icon) {
        // Wrapping the bitmap with mResources gives the drawable this context's display density.
        Drawable drawable = new BitmapDrawable(mResources, icon);
        setTitleIcon(drawable);
    }

    /**
     * 设置子标题
     */
    public abstract void setSubtitle(CharSequence subtitle);

    /**
     * 设置子标题
     */
    public void setSubtitle(int resId) {
        setSubtitle(mContext.getText(resId));
    }

    /**
     * 隐藏ActionBar
     */
    public abstract void hide();

    /**
     * 显示ActionBar
     */
    public abstract void show();

    /**
     * 获取ActionBar高度
     */
    public abstract int getHeight();

    /**
     * 显示Icon
     */
    public abstract void showIcon();

    /**
     * 隐藏Icon
     */
    public abstract void hideIcon();

    /**
     * 设置自定义View
     */
    public abstract void setCustomView(View view);

    public abstract void setCustomView(int resId);

    /**
     * 隐藏关闭按钮
     */
    public abstract void hideClose();

    /**
     * 显示关闭按钮
     */
    public abstract void showClose();

    /**
     * 设置关闭按钮图标
     */
    public abstract void setCloseIcon(Bitmap icon);

    /**
     * 设置关闭按钮图标
     */
    public abstract void setCloseIcon(Drawable icon);

    /**
     * 设置关闭按钮图标
     */
    public abstract void setCloseIcon(int resId);

    /**
     * 隐藏Up
     */
    public abstract void hideBack();

    /**
     * 显示Up
     */
    public abstract void showBack();

    /**
     * 设置返回按钮图标
     */
    public abstract void setBackIcon(Bitmap icon);

    /**
     * 设置返回按钮图标
     */
    public abstract void setBackIcon(Drawable icon);

    /**
     * 设置返回按钮图标
     */
    public abstract void setBackIcon(int resId);

    /**
     * 设置ActionBar icon(activity icon)
     */
    public abstract void setIcon(Bitmap icon);

    /**
     * 设置ActionBar icon(activity icon)
     */
    public abstract void setIcon(Drawable icon);

    /**
     * 设置ActionBar icon(activity icon)
     */
    public abstract void setIcon(int resId);

    /**
     * 设置子标题是否显示
     */
    public abstract void setSubtitleEnable(boolean isShow);

    /**
     * 设置主标题是否显示
     */
    public abstract void setTitleEnable(boolean isShow);

    /**
     * 显示ActionBar Drawer Bar
     */
    public abstract void showDrawerBar(DrawerLayout draLayout, View subView);

    /**
     * 隐藏ActionBar Drawer Bar
     */
    public abstract void hideDrawerBar();

    /**
     * 在右侧添加图片按钮
     */
    public abstract ActionButton addRightButton(int viewId, int drawId);

    /**
     * 在右侧添加文字按钮
     */
    public abstract ActionButton addRightTextButton(int viewId, int titleId);

    /**
     * 在右侧添加文字按钮
     */
    public abstract ActionButton addRightTextButton(int viewId, CharSequence title);

    /**
     * 在右侧添加菜单
     */
    public abstract ActionButton addRightMenu(int viewId, int drawId, List<MenuItem> arry);

    /**
     * 在右侧添加菜单
     */
    public abstract ActionButton addRightMenu(int viewId, CharSequence title, List<MenuItem> arry);

    /**
     * 显示已创建的Menu
     */
    public void showMenu(int menuId) {
        // An id that was never registered does nothing.
        Spinner tempDownBox = overSpinners.get(menuId);
        if (tempDownBox != null) {
            tempDownBox.showAsDropDown(null);
        }
    }

    /**
     * 创建一个图片按钮
     */
    protected View[] createButton(int viewId, int drawId) {
        // The image button's width comes from the acbar_button_width dimension, and its height
        // fills the bar.
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
                mResources.getDimensionPixelSize(R.dimen.acbar_button_width),
                LinearLayout.LayoutParams.MATCH_PARENT);
        View view = mLayoutInflater.inflate(R.layout.acbar_imgbutton, null);
        View parent = view.findViewById(R.id.layout_acbar_button_layout);
        // The caller's viewId goes on the outer layout, not on the image, so lookups and clicks by
        // that id reach the container.
        parent.setId(viewId);
        ImageView imgView = (ImageView) view.findViewById(R.id.img_acbar_button_img);
        imgView.setImageResource(drawId);
        parent.setLayoutParams(parentParams);
        // The order is the visible child first and the container second, which is what the
        // ActionButton constructor expects.
        return new View[]{imgView, parent};
    }

    /**
     * 创建一个文字按钮
     */
    protected View[] createButton(int viewId, CharSequence title) {
        // Unlike the image button, the text button's width wraps its text.
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View view = mLayoutInflater.inflate(R.layout.acbar_textbutton, null);
        View parent = view.findViewById(R.id.layout_acbar_button_layout);
        parent.setId(viewId);
        TextView txtView = (TextView) view.findViewById(R.id.txt_acbar_button_txt);
        txtView.setText(title);
        parent.setLayoutParams(parentParams);
        return new View[]{txtView,parent};
    }
}
