/*
 * Shows a dialog with an example picture chosen by viewType. CREDIT_CVN and CREDIT_VALID each set
 * their own drawable as the image background, and any other value leaves it unset. Tapping the
 * picture or anywhere outside the dialog closes it.
 */
package com.lanvelix.cyberpay.assist.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanvelix.cbframework.R;

public class CreditCardsCVNAndValidView extends Dialog{
	
	public static final int CREDIT_CVN = 1;
	
	public static final int CREDIT_VALID = 2;

	private Context context = null;
	
	/**
	 * This is read only in onCreate, so it must be set before the dialog is first shown; later
	 * changes have no visible effect.
	 */
	public int viewType = 0;
	
	public CreditCardsCVNAndValidView(Context context ,int viewType){
		super(context,R.style.cyberpay_theme_dialog);
		this.context = context;
		this.viewType = viewType;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cyberpay_pay_creditcard_cvnvalid_layout);
		this.setCanceledOnTouchOutside(true);
		
		
		
		ImageView imageView = (ImageView) this.findViewById(R.id.img_cvnorvalid);
		
		if (this.viewType == CreditCardsCVNAndValidView.CREDIT_CVN){
			imageView.setBackgroundResource(R.drawable.cyberpay_ex_cvn);
		}else if (this.viewType == CreditCardsCVNAndValidView.CREDIT_VALID){
			imageView.setBackgroundResource(R.drawable.cyberpay_ex_valid);
		}
		
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CreditCardsCVNAndValidView.this.cancel();
			}
		});
		
	}
}
