/*
 * Holds the three texts, icon and delete button of one history row for getView.
 */
package com.prilerex.sztv.taxi.taxiadapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ListHold {
		TextView mTextViewTime;
		TextView mTextViewName;
		TextView mTextViewCard;
		ImageView listImageView;
		Button listButton;
}
