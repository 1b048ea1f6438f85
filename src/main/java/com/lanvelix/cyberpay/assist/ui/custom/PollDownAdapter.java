/*
 * Backs a popup list of login-method choices, each a string such as 用户名, 身份证 or 卡号, shown beneath
 * a label. Clicking a row whose text differs from the label puts it in the label, clears both
 * input fields, sets the hint, unchecks the check icon, and sets the first input's length limit
 * and keyboard type for that method. When the host class's simple name and the stored login way
 * both match the chosen item, the ShowUserName singleton's listener is asked to show the user
 * name. The popup is dismissed after every click.
 */
package com.lanvelix.cyberpay.assist.ui.custom;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.storage.CBStorageManager;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.common.util.callback.ShowUserNameListener;
import com.lanvelix.cyberpay.assist.model.ShowUserName;

import java.util.ArrayList;

public class PollDownAdapter extends BaseAdapter {

    private Context context;
    TextView nameView;
    PopupWindow popupWindow;
    EditText inputView;
    EditText secondInputView;
    ImageView checkIcon;
    /**
     * Set to false whenever a different method is chosen.
     */
    boolean reset;
    ArrayList items = null;
    /**
     * Only its simple name is used, to decide which stored login-way key is compared.
     */
    Class hostClass;
    CBStorageManager storageManager = CBStorageManager.INSTANCE;

    private ShowUserNameListener userNameListener;

    public PollDownAdapter(Context context, ArrayList items, TextView nameView, PopupWindow popupWindow,
            EditText inputView, EditText secondInputView, ImageView checkIcon, boolean reset,
            Class hostClass, ShowUserNameListener userNameListener) {
        this.context = context;
        this.items = items;
        this.nameView = nameView;
        this.popupWindow = popupWindow;
        this.inputView = inputView;
        this.secondInputView = secondInputView;
        this.checkIcon = checkIcon;
        this.reset = reset;
        this.hostClass = hostClass;
        this.userNameListener = userNameListener;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (items != null && items.size() > 0) {
            count = items.size();

        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list; a position outside a non-empty list still throws
        // from get.
        Object item = null;
        if (items != null && items.size() > 0) {
            item = items.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call rather than reusing convertView, and each row's click
        // listener captures its own position.
        convertView = LayoutInflater.from(context).inflate(R.layout.cyberpay_login_polldown_list_item,
                parent, false);

        // 设定倒数最后一个View
        if (items.size() - 1 == position) {
            // Only the final row gets the bottom-corner background shape.
            convertView.setBackgroundDrawable(this.context.getResources().getDrawable(
                    R.drawable.cyberpay_bottom_corner_rectangle_shape));
        }

        TextView name_tv = (TextView) convertView.findViewById(R.id.tv_name);
        // Each item must be a String, since it is cast to CharSequence here and to String in the
        // click handler.
        name_tv.setText((CharSequence) items.get(position));
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 选择的项变化时，清空输入框
                if (!Util.trimAll(nameView.getText().toString()).equals(Util.trimAll((String) items.get(position)))) {
                    // Both sides were compared after Util.trimAll, so choosing the current method
                    // again changes nothing and only dismisses the popup.
                    nameView.setText(Util.trimAll((String) items.get(position)));
                    inputView.setText("");
                    secondInputView.setText("");
                    inputView.setHint(Util.trimAll((String) items.get(position)));
                    reset = false;
                    checkIcon.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
                    // 点击选择的是用户名
                    if ("用户名".equals(items.get(position))) {
                    	// Any other host skips the listener call but still has its input
                    	// reconfigured below.
                    	if ("LoginPersonalBankActivity".equals(hostClass.getSimpleName())) {
                    		// 用户名登录：本地存储里面标记为用户名，点击之后显示用户名提示
                    		if ("用户名".equals(CBStorageManager.get("personalbank_way"))) {
	                            // The listener comes from the ShowUserName singleton, not the one
	                            // given to the constructor, and is null when none is set.
	                            ShowUserNameListener userNameListener = ShowUserName.getInstance()
	                                    .getShowUserNameListener();
	                            if (userNameListener != null) {
	                                userNameListener.showUserName();
	                            }
                    		}
                    	} else if ("LoginMobileBankActivity".equals(hostClass.getSimpleName())) {
                            // The mobile host compares the mobilebank_way key instead of
                            // personalbank_way.
                            if ("用户名".equals(CBStorageManager.get("mobilebank_way"))) {
                                ShowUserNameListener userNameListener = ShowUserName.getInstance()
                                        .getShowUserNameListener();
                                if (userNameListener != null) {
                                    userNameListener.showUserName();
                                }
                            }
                    	}
                    	// setFilters replaces any earlier filter, so switching methods swaps the
                    	// limit; here it is 30 characters with a text keyboard.
                    	inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
                        inputView.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else if ("身份证".equals(items.get(position))) {
                        // 点击选择的是身份证
                    	if ("LoginPersonalBankActivity".equals(hostClass.getSimpleName())) {
		                       // 身份证登录：本地存储里面标记为身份证，点击之后显示身份证提示
                    		if ("身份证".equals(CBStorageManager.get("personalbank_way"))) {
	                            ShowUserNameListener userNameListener = ShowUserName.getInstance()
	                                    .getShowUserNameListener();
	                            if (userNameListener != null) {
	                                userNameListener.showUserName();
	                            }
                    		}
                    	} else if ("LoginMobileBankActivity".equals(hostClass.getSimpleName())) {
		                       // 身份证登录：本地存储里面标记为身份证，点击之后显示身份证提示
                            if ("身份证".equals(CBStorageManager.get("mobilebank_way"))) {
                                ShowUserNameListener userNameListener = ShowUserName.getInstance()
                                        .getShowUserNameListener();
                                if (userNameListener != null) {
                                    userNameListener.showUserName();
                                }
                            }
                    	}

                    	// 身份证 allows 18 characters with a text keyboard.
                    	inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18)});
                        inputView.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else if ("卡号".equals(items.get(position))) {
                        // 点击选择的是卡号
                    	if ("LoginPersonalBankActivity".equals(hostClass.getSimpleName())) {
                    		// 卡号登录：本地存储里面标记为卡号，点击之后显示卡号提示
                    		if (Util.trimAll("卡号").equals(CBStorageManager.get("personalbank_way"))) {
	                            ShowUserNameListener userNameListener = ShowUserName.getInstance()
	                                    .getShowUserNameListener();
	                            if (userNameListener != null) {
	                                userNameListener.showUserName();
	                            }
                    		}
                    	} else if ("LoginMobileBankActivity".equals(hostClass.getSimpleName())) {
                            if (Util.trimAll("卡号").equals(CBStorageManager.get("mobilebank_way"))) {
                                ShowUserNameListener userNameListener = ShowUserName.getInstance()
                                        .getShowUserNameListener();
                                if (userNameListener != null) {
                                    userNameListener.showUserName();
                                }
                            }
                    	}
                    	// 卡号 allows 19 characters with a numeric keyboard.
                    	inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19)});
                        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                }
                // Runs whether or not the choice changed.
                popupWindow.dismiss();
            }
        });
        return convertView;
    }
}
