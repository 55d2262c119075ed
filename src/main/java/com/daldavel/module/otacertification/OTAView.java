/*
 * Builds a full-screen login dialog entirely in code, with no layout resource. The constructor
 * fixes the theme and stops the dialog from being dismissed by the back key or by touches outside
 * it. onCreate then assembles a RelativeLayout holding a title, two labels, an ID field, a masked
 * password field and a login button, positioned against each other through the ID constants.
 * Pressing the button reads both fields and hands them to the OTACertification singleton's login,
 * while autoLoginProcess writes into the same two fields and so depends on onCreate having created
 * them.
 */
package com.daldavel.module.otacertification;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavel.module.manager.Constants;

public class OTAView extends Dialog implements View.OnClickListener, Constants{
	Context mContext = null;
	
	/**
	 * View ids shared by two jobs: RelativeLayout rules such as BELOW and RIGHT_OF find siblings
	 * by these values, and onClick tells views apart by them, so each value must stay distinct
	 * within the container.
	 */
	static final int ID_TEXT_TITLE = 1;
	static final int ID_LOGIN_BTN = 2;
	static final int ID_LOGOUT_BTN = 3;
	static final int ID_TEXT_INPUT_ID = 4;
	static final int ID_TEXT_INPUT_PW = 5;
	static final int ID_TEXT_ID = 6;
	static final int ID_TEXT_PW = 7;
	
	
	/**
	 * Widgets created in onCreate; they stay null until the dialog is first shown.
	 */
	TextView mOTATitle = null;
	Button mLoginBtn = null;
	EditText mID_TextInput = null;
	EditText mPW_TextInput = null;
	TextView mID_Text = null;
	TextView mPW_Text = null;
	
	public OTAView(Context context) {
		// The fullscreen no-title theme makes the dialog cover the whole screen instead of
		// floating as a box.
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		Log.d("OTACertification", "OTAView called");
		
		mContext = context;
		
		// setCancelable(false) blocks the back key and the second call blocks outside touches, so
		// the dialog closes only when code dismisses it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d("OTACertification", "OTAView-onCreate called");
		
		WindowManager wm = (WindowManager)mContext.getSystemService( Context.WINDOW_SERVICE );
		
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// setMargins takes pixels, so these 50s are raw pixels and look smaller on denser screens.
		int nTitle_TopMargin = 50;
		int nID_TopMargin = 50;
		int nPW_TopMargin = 50;
		int nLoginBtn_TopMargin = 50;
		
		int nBackgroundColor =  Color.argb(255, 47, 168, 228);
		int nLoginBtnColor =  Color.argb(255, 10, 78, 108);
		
		//Create Top ContainerLayout
		RelativeLayout lContainerLayout = new RelativeLayout(mContext);
		lContainerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		lContainerLayout.setBackgroundColor(nBackgroundColor);
		
		
		//Create Title
		mOTATitle = new TextView(mContext);
		
		mOTATitle.setId(ID_TEXT_TITLE);
		mOTATitle.setText("DaldaVel OTA Login");
		mOTATitle.setTextSize(25);
		mOTATitle.setTextColor(Color.WHITE);
		mOTATitle.setBackgroundColor(nBackgroundColor);
		
		RelativeLayout.LayoutParams lTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);	//set container-layout top
		lTitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);	//set container-layout horizontal center
		lTitleParams.setMargins(0, nTitle_TopMargin, 0, 0);		//(int left, int top, int right, int bottom)
		
		mOTATitle.setLayoutParams(lTitleParams);
		
		lContainerLayout.addView(mOTATitle);
		
		
		//Create Text-ID
		mID_Text = new TextView(mContext);
		
		mID_Text.setId(ID_TEXT_ID);
		mID_Text.setText("LDAP ID :");
		mID_Text.setTextSize(14);
		// measure(0, 0) passes UNSPECIFIED specs, so the label measures to its natural text width;
		// without it getMeasuredWidth below would still return 0 because no layout pass has run
		// yet.
		mID_Text.measure(0, 0);
		mID_Text.setTextColor(Color.WHITE);
		mID_Text.setBackgroundColor(nBackgroundColor);
		
		RelativeLayout.LayoutParams lIDTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lIDTextParams.addRule(RelativeLayout.BELOW, ID_TEXT_TITLE);
		lIDTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// This rule points at an input that is added later; RelativeLayout resolves ids when it
		// lays out, so the forward reference works and the label's text baseline lines up with the
		// field's.
		lIDTextParams.addRule(RelativeLayout.ALIGN_BASELINE, ID_TEXT_INPUT_ID);
		lIDTextParams.setMargins(50, nID_TopMargin, 0, 0);
		
		mID_Text.setLayoutParams(lIDTextParams);
		
		lContainerLayout.addView(mID_Text);
		
		
		//Create Text-PW
		mPW_Text = new TextView(mContext);
		
		mPW_Text.setId(ID_TEXT_PW);
		mPW_Text.setText("LDAP PW :");
		mPW_Text.setTextSize(14);
		mPW_Text.measure(0, 0);
		mPW_Text.setTextColor(Color.WHITE);
		mPW_Text.setBackgroundColor(nBackgroundColor);
		
		RelativeLayout.LayoutParams lPWTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lPWTextParams.addRule(RelativeLayout.BELOW, ID_TEXT_ID);
		lPWTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lPWTextParams.addRule(RelativeLayout.ALIGN_BASELINE, ID_TEXT_INPUT_PW);
		lPWTextParams.setMargins(50, nPW_TopMargin, 0, 0);	
		
		mPW_Text.setLayoutParams(lPWTextParams);
		
		lContainerLayout.addView(mPW_Text);
		
		
		//resize for Text-ID && Text-PW
		int nID_W = mID_Text.getMeasuredWidth();
		int nPW_W = mPW_Text.getMeasuredWidth();
		// Takes the wider of the two labels, e.g. 150 and 162 pixels give 162, and gives both
		// labels that width so the inputs, each RIGHT_OF its label, start at the same x.
		nID_W = nID_W > nPW_W?nID_W:nPW_W;
		
		mID_Text.setWidth(nID_W);
		mPW_Text.setWidth(nID_W);
		
		
		
		//create Text-input-ID
		int nTextInputLeftMargin = 50;
		int nTextInputRightMargin = 50;
		
		mID_TextInput = new EditText(mContext);
		
		mID_TextInput.setId(ID_TEXT_INPUT_ID);
		mID_TextInput.setSingleLine();
		mID_TextInput.setEms(20);
		mID_TextInput.setTextColor(Color.BLACK);
		mID_TextInput.setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams lID_TextInputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With both RIGHT_OF the label and ALIGN_PARENT_RIGHT set, the field's edges are pinned
		// between the label and the parent's right edge, inset by the 50-pixel margins.
		lID_TextInputParams.addRule(RelativeLayout.RIGHT_OF, ID_TEXT_ID);
		lID_TextInputParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lID_TextInputParams.addRule(RelativeLayout.BELOW, ID_TEXT_TITLE);
		lID_TextInputParams.setMargins(nTextInputLeftMargin, nID_TopMargin, nTextInputRightMargin, 0);
		
		mID_TextInput.setLayoutParams(lID_TextInputParams);
		
		lContainerLayout.addView(mID_TextInput);
		
		
		//create Text-input-PW
		mPW_TextInput = new EditText(mContext);
		
		mPW_TextInput.setId(ID_TEXT_INPUT_PW);
		mPW_TextInput.setSingleLine();
		mPW_TextInput.setEms(20);
		// The password variation masks the typed characters; it needs TYPE_CLASS_TEXT alongside it
		// to take effect.
		mPW_TextInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPW_TextInput.setTextColor(Color.BLACK);
		mPW_TextInput.setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams lPW_TextInputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lPW_TextInputParams.addRule(RelativeLayout.RIGHT_OF, ID_TEXT_PW);
		lPW_TextInputParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Stacking below the ID input rather than the ID label keeps the password row under the
		// taller field.
		lPW_TextInputParams.addRule(RelativeLayout.BELOW, ID_TEXT_INPUT_ID);
		lPW_TextInputParams.setMargins(nTextInputLeftMargin, nPW_TopMargin, nTextInputRightMargin, 0);
		
		mPW_TextInput.setLayoutParams(lPW_TextInputParams);
		
		lContainerLayout.addView(mPW_TextInput);
		
		//Create Login Button
		mLoginBtn = new Button(mContext);
		mLoginBtn.setId(ID_LOGIN_BTN);
		// The dialog itself handles the click, and onClick decides what to do by the view's id.
		mLoginBtn.setOnClickListener(this);
		mLoginBtn.setText("Login");
		mLoginBtn.setTextSize(20);
		mLoginBtn.setTextColor(Color.WHITE);
		mLoginBtn.setBackgroundColor(nLoginBtnColor);
		
		RelativeLayout.LayoutParams lLoginButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lLoginButtonParams.addRule(RelativeLayout.BELOW, ID_TEXT_INPUT_PW);
		lLoginButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lLoginButtonParams.setMargins(0, nLoginBtn_TopMargin, 0, 0);		//(int left, int top, int right, int bottom)
		
		mLoginBtn.setLayoutParams(lLoginButtonParams);
		
		lContainerLayout.addView(mLoginBtn);
		
		// Adds the container as the window's content at full size; everything above is only a
		// detached tree until this call.
		this.addContentView(lContainerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void onClick(View v) {
		// A single listener can serve several views, so the id picks the action.
		int nID = v.getId();
		
		if (nID == ID_LOGIN_BTN)		{
			Log.d("OTACertification", "onClick - login");
			
			String strID = mID_TextInput.getText().toString();
			String strPW = mPW_TextInput.getText().toString();
			
			// The text is passed on as typed, including empty strings; nothing here checks or
			// trims it.
			OTACertification.getInstance().login(strID, strPW);
		} else if (nID == ID_LOGOUT_BTN) {
			Log.d("OTACertification", "onClick - logout");
		}
		
	}
	
	/**
	 * Only fills the two fields and does not start a login by itself. It must run after onCreate,
	 * because the EditTexts are created there.
	 */
	public void autoLoginProcess(String strID, String strPW) {
		mID_TextInput.setText(strID);
		mPW_TextInput.setText(strPW);
	}
}
