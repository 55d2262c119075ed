/*
 * Builds and shows a three-button popup dialog for two kinds of prompt, review and more-games,
 * using a layout and view ids looked up by name at runtime. Each constructor fills the per-type
 * text slots. Initialize then records the context, the type and the static instance, and for a
 * real type it calls setPopupLayout, which reads those slots through getPopupLayoutText to set the
 * titles and button labels. A tap shows a pressed image for the button; then, on the main thread,
 * the matching button listener stores the chosen index, reports the type through Mercury and
 * clears Mercury.isPopupOpened, and the dialog is dismissed. getUserInput later turns the type and
 * the stored index into a word.
 */
package com.daldavel.module.mercury;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

public class MercuryPopupDialog extends Dialog
{
	static final int MERCURY_POPUP_NULL = -1;
	static final int MERCURY_POPUP_REVIEW = 0;
	static final int MERCURY_POPUP_MOREGAMES = 1;
		
	/**
	 * Popup types double as indexes into the text slot arrays below, so MERCURY_POPUP_MAX must
	 * stay one above the highest type.
	 */
	static final int MERCURY_POPUP_MAX = 2;
	int popupType = MERCURY_POPUP_NULL;
	// 가변 텍스트 view 5개가 필요하고 노출 예시는 default setting임.
	LayoutText[] ltMainTitle = new LayoutText[MERCURY_POPUP_MAX];	
	LayoutText[] ltSubTitle = new LayoutText[MERCURY_POPUP_MAX];	
	LayoutText[] ltTextButton1 = new LayoutText[MERCURY_POPUP_MAX];
	LayoutText[] ltTextButton2 = new LayoutText[MERCURY_POPUP_MAX];
	LayoutText[] ltTextButton3 = new LayoutText[MERCURY_POPUP_MAX];
	
	/**
	 * These are static, so they hold the context and dialog of the most recent Initialize call;
	 * setPopupLayout and the button listeners go through instance rather than this.
	 */
	private static Context context = null;
	public static MercuryPopupDialog instance = null;
	
	private String strUrl = null;
	/**
	 * This is -1 until a button listener stores 0, 1 or 2 for left, center or right. getUserInput
	 * uses it as a column index, so it has meaning only after a click.
	 */
	private int nButtonUserSelected = -1;
	
	/**
	 * These are assigned in setPopupLayout after the click listener is built; the click listener
	 * reads the fields when it runs, so it sees the assigned values.
	 */
	private View.OnClickListener button1Listener = null;
	private View.OnClickListener button2Listener = null;
	private View.OnClickListener button3Listener = null;
	
	public MercuryPopupDialog(Context _context, int _popupType)
	{
		super(_context);
		
		// With no texts given, every slot of a review or more-games popup holds an empty text, so
		// setPopupLayout hides the titles and keeps the layout's own button texts.
		if ( _popupType != MERCURY_POPUP_NULL )
		{
			ltMainTitle[_popupType] = ltSubTitle[_popupType] = ltTextButton1[_popupType] = ltTextButton2[_popupType] = ltTextButton3[_popupType] = new LayoutText( "", 0, 0 );
		}
		Initialize(_context, _popupType);
	}
	
	/**
	 * _popupType indexes the slot arrays, so here it must be review or more-games. Titles are left
	 * aligned and buttons centered, text sizes step up from 30/22 to 36/28 when Mercury reports a
	 * tablet, and the right button gets its own colour.
	 */
	public MercuryPopupDialog(Context _context, int _popupType, String title, String subTitle, String Button1, String Button2, String Button3 )
	{
		super(_context);
		
		//분기 처리하기
		boolean isTablet = Mercury.instance.isTablet();
		Mercury.logger.d("Mercury", "MercuryPopupDialog:: => isTablet : " + isTablet);
		
		ltMainTitle[_popupType] = new LayoutText( title, Color.rgb(68, 68, 68), isTablet ? 36 : 30);
		ltSubTitle[_popupType] = new LayoutText( subTitle, Color.rgb(119, 119, 119), isTablet ? 28 : 22);
		ltTextButton1[_popupType] = new LayoutText( Button1, Color.rgb(68, 68, 68), isTablet ? 28 : 22, Gravity.CENTER);
		ltTextButton2[_popupType] = new LayoutText( Button2, Color.rgb(68, 68, 68), isTablet ? 28 : 22, Gravity.CENTER);
		ltTextButton3[_popupType] = new LayoutText( Button3, Color.rgb(42, 132, 216), isTablet ? 28 : 22, Gravity.CENTER);			
		
		Initialize(_context, _popupType);
	}
	
	public int getUserSelected() 					{ return nButtonUserSelected; }
	public void setUserSelected(int _nButtonUserSelected)	{ nButtonUserSelected = _nButtonUserSelected; }
		
	/**
	 * Order matters here: instance must be set before setPopupLayout runs, because setPopupLayout
	 * reads the texts through instance.getPopupLayoutText().
	 */
	public void Initialize(Context _context, int _popupType){
		
		context = _context;
		popupType = _popupType;
		instance = this;
		
		Mercury.logger.d("Mercury", "MercuryPopupDialog::Initialize -> instance ? " + instance);
		
		if ( popupType == MERCURY_POPUP_NULL )
		{
			Mercury.logger.d("Mercury", "MercuryPopupDialog :: popupLayout NOT generated (popupType is null)");
		}
		else
		{
			Mercury.logger.d("Mercury", "MercuryPopupDialog :: generate popup (popupType = " + popupType + ")");
		
			setPopupLayout();
		}
	}
	
	/**
	 * Stores the address that the right button opens, for either popup type.
	 */
	public void setStrUrl(String _strUrl)	{ strUrl = new String(_strUrl); }
	public String getStrUrl()				{ return strUrl; }
	
	/**
	 * Review falls into the default branch too, so both types return the five keys that
	 * setPopupLayout reads (mainTitle, subTitle, textButton1, textButton2, textButton3), each
	 * taken from the current type's slot.
	 */
	public HashMap<String, LayoutText> getPopupLayoutText(){
		
		HashMap<String, LayoutText> retVal;
		retVal = new HashMap<String, LayoutText>();
		
		//만약 프로젝트에서 stringResource로부터 새로 텍스트값을 채우려면 아래에 연결하면됨.
		switch ( popupType )
		{
		case MERCURY_POPUP_MOREGAMES: default:
			retVal.put("mainTitle", ltMainTitle[popupType]);
			retVal.put("subTitle", ltSubTitle[popupType]);
			retVal.put("textButton1", ltTextButton1[popupType]);
			retVal.put("textButton2", ltTextButton2[popupType]);
			retVal.put("textButton3", ltTextButton3[popupType]);
			break;
		}
		
		return retVal;
	}
	
	/**
	 * Rows are popup types and columns are the selected button. For example, more-games (1) with
	 * the right button (2) gives "more", and review (0) with the left button (0) gives "no".
	 */
	public String getUserInput( int _popupType ){
		String[][] userInput = {{ "no", "next", "ok" }, { "close", "cancel", "more" }};
		
		Mercury.logger.d("Mercury", "MercuryPopupLayout::getUserInput => " + userInput[_popupType][nButtonUserSelected]);
		
		return userInput[_popupType][nButtonUserSelected];
	}
	
	/**
	 * Holds the text, colour, size and gravity for one view slot; the three-argument form turns a
	 * null text into an empty string and aligns left.
	 */
	class LayoutText{
		String str;
		int color;
		int size;
		int gravity;
		
		LayoutText( String _str, int _color, int _size ){
			final String s = (_str == null ? "" : _str );
			str = new String(s);
			color = _color;
			size = _size;
			gravity = Gravity.LEFT;
		}
		
		LayoutText( String _str, int _color, int _size, int _gravity ){
			str = new String( _str );
			color = _color;
			size = _size;
			gravity = _gravity;
		}
		
		public String getString(){ return str; }
		public int getColor(){ return color; }
		public int getSize(){ return size; }
		public int getGravity() { return gravity; }
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		
		super.onCreate( savedInstanceState );
		
		Mercury.logger.d("Mercury", "MercuryPopupDialog :: onCreate ");
	}
	
	public void close()
	{
		Mercury.logger.d("Mercury", "MercuryPopupDialog.close()");
		
		dismiss();
	}
	
	/**
	 * Clearing Mercury.isPopupOpened here covers both close() and the dismissal that follows a
	 * button click.
	 */
	@Override
	public void dismiss(){
		super.dismiss();
		Mercury.isPopupOpened = false;
		
		Mercury.logger.d("Mercury", "MercuryPopup dismiss()");
	}
	
	// Lang Dialog setting
	public void setPopupLayout()
	{
		Mercury.logger.d("Mercury", "MercuryPopup setPopupLayout()");
		
		HashMap<String, LayoutText> layoutText;
		
		// The texts are read through the static instance, which Initialize sets just before this
		// call. The window feature request below must come before setContentView, because Android
		// throws once content has been added.
		layoutText = instance.getPopupLayoutText();
		
		//PopupLayout 만들기 준비. 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		// transparent dialog background
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Dims the screen behind the popup by 0.8, and a touch outside the popup does not close
		// it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		getWindow().setAttributes(lp);
		
		// The layout and every view id are found by resource name at runtime, so those names must
		// exist in the host app's package resources.
		setContentView(context.getResources().getIdentifier("promotion_popup_3btn_dialog", "layout", context.getPackageName() ));
		
		final TextView tv_title = (TextView) findViewById(context.getResources().getIdentifier( "promotion_popup_dialog_title", "id", context.getPackageName() ));
		final TextView tv_message = (TextView) findViewById(context.getResources().getIdentifier( "promotion_popup_dialog_message", "id", context.getPackageName() ));
		final TextView tv_btnLeft = (TextView) findViewById(context.getResources().getIdentifier( "promotion_popup_dialog_3button_1_left", "id", context.getPackageName() ));
		final ImageView iv_btnLeft = (ImageView) findViewById(context.getResources().getIdentifier( "promotion_popup_dialog_3touch_1_left", "id", context.getPackageName() ));
		final TextView tv_btnCenter = (TextView) findViewById(context.getResources().getIdentifier( "promotion_popup_dialog_3button_2_center", "id", context.getPackageName() ));
		final ImageView iv_btnCenter = (ImageView) findViewById(context.getResources().getIdentifier( "promotion_popup_dialog_3touch_2_center", "id", context.getPackageName() ));
		final TextView tv_btnRight = (TextView) findViewById(context.getResources().getIdentifier( "promotion_popup_dialog_3button_3_right", "id", context.getPackageName() ));
		final ImageView iv_btnRight = (ImageView) findViewById(context.getResources().getIdentifier( "promotion_popup_dialog_3touch_3_right", "id", context.getPackageName() ));
		
		// An empty main title removes the title view. A more-games title may wrap to three lines,
		// and its bold style is faked through a paint flag.
		if(TextUtils.isEmpty(layoutText.get("mainTitle").getString())){
			tv_title.setVisibility(View.GONE);
		} else {
			if( popupType == MERCURY_POPUP_MOREGAMES ) tv_title.setMaxLines(3);
			tv_title.setText(layoutText.get("mainTitle").getString());
			tv_title.setPaintFlags(tv_title.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG );
		}
		
		// With no subtitle, the message scroll view is removed and the article bottom and top
		// images are set to 17 dp and 32 dp, converted with the screen density. At density 2.0
		// that gives 34 px and 64 px, truncated by the int cast.
		if(TextUtils.isEmpty(layoutText.get("subTitle").getString())){
			
			final ScrollView tv_message_scrollview = (ScrollView) findViewById(context.getResources().getIdentifier( "promotion_popup_dialog_message_scrollview", "id", context.getPackageName() )); 
			tv_message_scrollview.setVisibility(View.GONE);
			float density = context.getResources().getDisplayMetrics().density;
			
			final ImageView iv_dialog_article_bottom = (ImageView) findViewById(context.getResources().getIdentifier( "promotion_popup_dialog_article_bottom", "id", context.getPackageName() ));
			LinearLayout.LayoutParams article_bottom = (LinearLayout.LayoutParams) iv_dialog_article_bottom.getLayoutParams();
			article_bottom.height = (int)(17 * density);
			
			final ImageView iv_dialog_article_top = (ImageView) findViewById(context.getResources().getIdentifier( "promotion_popup_dialog_article_top", "id", context.getPackageName() ));
			RelativeLayout.LayoutParams article_top = (RelativeLayout.LayoutParams) iv_dialog_article_top.getLayoutParams();
			article_top.height = (int)(32 * density);	
		}else{
			tv_message.setText(layoutText.get("subTitle").getString());
		}
		
		// An empty button text, as the two-argument constructor gives, keeps the label defined in
		// the layout.
		if(!TextUtils.isEmpty(layoutText.get("textButton1").getString())){
			tv_btnLeft.setText(layoutText.get("textButton1").getString());
		}
		
		if(!TextUtils.isEmpty(layoutText.get("textButton2").getString())){
			tv_btnCenter.setText(layoutText.get("textButton2").getString());
		}
		
		if(!TextUtils.isEmpty(layoutText.get("textButton3").getString())){
			tv_btnRight.setText(layoutText.get("textButton3").getString());
		}
		
		// Shows a button's pressed image on ACTION_DOWN and hides it on ACTION_UP, matching the
		// view by id.
		final View.OnTouchListener touchListener = new View.OnTouchListener() {
			
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(final View v, final MotionEvent event) {
				// The action is read now, since the event is recycled once this call returns.
				final int action = event.getAction();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						if (action == MotionEvent.ACTION_DOWN) {
							if (v.getId() == tv_btnLeft.getId()) {
								iv_btnLeft.setVisibility(View.VISIBLE);
							}else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
								iv_btnCenter.setVisibility(View.VISIBLE);
							}else if (tv_btnRight != null && v.getId() == tv_btnRight.getId()) {
								iv_btnRight.setVisibility(View.VISIBLE);
							}
						}else if (action == MotionEvent.ACTION_UP) {
							if (v.getId() == tv_btnLeft.getId()) {
								iv_btnLeft.setVisibility(View.INVISIBLE);
							}else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
								iv_btnCenter.setVisibility(View.INVISIBLE);
							}else if (tv_btnRight != null && v.getId() == tv_btnRight.getId()) {
								iv_btnRight.setVisibility(View.INVISIBLE);
							}
						}
					}
				});
				// Returning false leaves the event to the view itself, so its click listener still
				// fires after the touch.
				return false;
			}
		};
		
		// On the main looper, this calls the listener of the tapped button, matched by view id,
		// and only then dismisses, so the listener runs while the dialog is still open.
		final View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
						if (v.getId() == tv_btnLeft.getId() ){
							if(button1Listener != null){
								button1Listener.onClick(v);
							}
						}else if (tv_btnCenter != null && v.getId() == tv_btnCenter.getId()) {
							if(button2Listener != null){
								button2Listener.onClick(v);
							}
						}else if (tv_btnRight != null && v.getId() == tv_btnRight.getId()) {
							if(button3Listener != null){
								button3Listener.onClick(v);
							}
						}
						dismiss();
					}
				});
			}
		};
		
		// Each button listener stores its index for getUserInput, reports the popup type through
		// Mercury and clears the open flag. The right-button listener also opens strUrl as an
		// activity for both popup types.
		button1Listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Mercury.logger.d("Mercury", "MercuryPopup onClick leftButton");
				instance.setUserSelected(0);
				Mercury.instance.sendPopoupLogging(popupType);
				Mercury.isPopupOpened = false;
			}
		};

		button2Listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Mercury.logger.d("Mercury", "MercuryPopup onClick centerButton");
				instance.setUserSelected(1);
				Mercury.instance.sendPopoupLogging(popupType);
				Mercury.isPopupOpened = false;
			}
		};

		button3Listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Mercury.logger.d("Mercury", "MercuryPopup onClick rightButton");
				instance.setUserSelected(2);
				Mercury.instance.sendPopoupLogging(popupType);
				
				if ( popupType == MERCURY_POPUP_REVIEW )
				{
					Mercury.instance.openUrl(instance.getStrUrl(), Mercury.VIEW_TYPE.ACTIVITY_TYPE);
				}
				else if ( popupType == MERCURY_POPUP_MOREGAMES )
				{
					Mercury.instance.openUrl(instance.getStrUrl(), Mercury.VIEW_TYPE.ACTIVITY_TYPE);
				}
				Mercury.isPopupOpened = false;
			}
		};

		// Each button view is wired to both listeners only when the layout provides it.
		if (tv_btnLeft != null) {
			tv_btnLeft.setOnTouchListener(touchListener);
			tv_btnLeft.setOnClickListener(clickListener);
		}

		if (tv_btnCenter != null) {
			tv_btnCenter.setOnTouchListener(touchListener);
			tv_btnCenter.setOnClickListener(clickListener);
		}

		if (tv_btnRight != null) {
			tv_btnRight.setOnTouchListener(touchListener);
			tv_btnRight.setOnClickListener(clickListener);	
		}
	}
}
