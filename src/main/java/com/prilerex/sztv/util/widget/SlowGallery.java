/*
 * Gallery that moves exactly one item per fling and keeps an optional title view and position
 * indicator in step with the selection. setImages wraps a ready-made list of ImageViews in an
 * adapter. Every constructor makes the gallery its own selection listener, so setTitleView,
 * setTitleList and setLocation take effect from the next selection change.
 */
package com.prilerex.sztv.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SlowGallery extends Gallery implements AdapterView.OnItemSelectedListener
{
    //用来显示滑动到当前图片的位置的那个小盒子  
    private GroupLocation mLocation;
    //当前大图片的描写文本  
    private TextView mTitleView;
    //标题titles  
    private ArrayList<String> mTitles;

    public SlowGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setOnItemSelectedListener(this);
    }

    public SlowGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setOnItemSelectedListener(this);
    }

    public SlowGallery(Context context)
    {
        super(context);
        this.setOnItemSelectedListener(this);
    }

    public void setImages (ArrayList<ImageView> imgs)
    {
        ImageAdapter imgAdapter = new ImageAdapter(imgs);
        this.setAdapter(imgAdapter);
    }

    public void setLocation(GroupLocation location)
    {
        mLocation = location;
    }

    public void setTitleView(TextView titleView)
    {
        mTitleView = titleView;
    }

    public void setTitleList(ArrayList<String> recTitleList) {
        mTitles = recTitleList;
    }

    /**
     * Serves the supplied ImageViews directly: position n always returns the nth view and ignores
     * convertView. Each view is stretched to fill its cell.
     */
    public class ImageAdapter extends BaseAdapter
    {
        private final ArrayList<ImageView> mImages;

        public ImageAdapter(final ArrayList<ImageView> imgs)
        {
            mImages = imgs;
        }

        public int getCount()
        {
            return mImages.size();
        }

        public Object getItem(final int position)
        {
            return position;
        }

        public long getItemId(final int position)
        {
            return position;
        }

        public View getView(final int position, View convertView,
                final ViewGroup parent)
        {
            final ImageView imageView = mImages.get(position);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            return imageView;
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The title list is expected to line up index by index with the images; an empty or null
        // list leaves the title as it is.
        if ((mTitleView != null) && (mTitles != null) && (mTitles.size() != 0))
        {
            mTitleView.setText(mTitles.get(position));
        }
        
        if (mLocation != null)
        {
            // Sends the new position to GroupLocation.showIndex.
            mLocation.showIndex(position);
        }
    }

    public void onNothingSelected(final AdapterView<?> parent)
    {
        
    }
    
    /**
     * Instead of a velocity-based scroll, each fling simulates one d-pad key press, so any fling
     * speed moves exactly one item.
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
            final float velocityY)
    {
        // 每次滑动只切换一张图片
        onKeyDown(isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
                : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    private boolean isScrollingLeft(final MotionEvent e1, final MotionEvent e2)
    {
        // The finger moving right (end x greater than start x) counts as "left", which sends
        // DPAD_LEFT and shows the previous item.
        return e2.getX() > e1.getX();
    }
}
