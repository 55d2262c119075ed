/*
 * Relays in-app purchase, license and targeting results to a Unity scene. It sends string messages
 * through UnityPlayer.UnitySendMessage to the game object named by
 * InAppUnityPlugin.unityObjectName. The six purchase callbacks each send the same five field
 * messages (pid, quantity, uid, additional info, state value), then sendCallback with the event
 * name, so the event arrives after its fields. Array or object state values are first flattened
 * into one tab-separated string. License and targeting callbacks instead send a single message
 * whose method name identifies the event.
 */
package com.daldavel.module.inapp.unityplugin;

import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.inapp.LicenseCallback;
import com.daldavel.module.inapp.SelectTargetCallback;
import com.unity3d.player.UnityPlayer;

/**
 * One instance can serve all three callback interfaces because it keeps no fields; each method
 * only builds strings and sends messages.
 */
class UnityInAppCallback implements InAppCallback, LicenseCallback, SelectTargetCallback {

    @Override
    public void GET_ITEM_LIST(String pid, int Quantity, String Uid,
            String AdditionnalInfo, Object StateValue) {
        StringBuffer strBuf = new StringBuffer();
        // StateValue must hold an InAppCallback.ItemList array here. Each item contributes six
        // fields: product id, formatted price string, title, description, currency code and amount
        // in micros.
        InAppCallback.ItemList[] itemList = (InAppCallback.ItemList[]) StateValue; 
        for(int i=0 ; i<itemList.length ; i++){
            // A tab goes before every item except the first, so all items share one flat
            // tab-separated stream with no separate item delimiter. Two items give twelve fields
            // joined by eleven tabs, and an empty array sends an empty string.
            if(i!=0){
                strBuf.append( "\t" );
            }
            // amountMicros is appended via String.valueOf, so it reaches Unity as plain decimal
            // text.
            strBuf.append(itemList[i].productID).append("\t").append(itemList[i].formattedString).append("\t")
                .append(itemList[i].localizedTitle).append("\t").append(itemList[i].localizedDescription).append("\t")
                .append(itemList[i].currencyCode).append("\t").append(String.valueOf(itemList[i].amountMicros));
        }
        
        String strQuantity;
        try{
        	strQuantity = String.valueOf(Quantity);
        } catch (Exception e) {
        	e.printStackTrace();
            strQuantity = String.valueOf(0);
        }
        
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setPid", pid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setQuantity", strQuantity );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setUid", Uid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setAdditionalInfo", AdditionnalInfo );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setStateValue", strBuf.toString() );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "sendCallback", "GET_ITEM_LIST" );
    }

    @Override
    public void BUY_SUCCESS(final String pid, final int Quantity, final String Uid,
            final String AdditionnalInfo, Object StateValue) {
        
        StringBuffer strBuf = new StringBuffer();
        // Purchase success state is a String array joined with tabs in order; {"a","b","c"}
        // becomes "a\tb\tc", and a one-element array is sent with no tab.
        String[]SuccessStateValue = (String[])StateValue; 
        for(int i=0 ; i<SuccessStateValue.length ; i++){
            if(i!=0){
                strBuf.append( "\t" );
            }
            strBuf.append(SuccessStateValue[i]);
        }
        
        String strQuantity;
        try{
        	strQuantity = String.valueOf(Quantity);
        } catch (Exception e) {
        	e.printStackTrace();
            strQuantity = String.valueOf(0);
        }
        
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setPid", pid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setQuantity", strQuantity );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setUid", Uid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setAdditionalInfo", AdditionnalInfo );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setStateValue", strBuf.toString() );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "sendCallback", "BUY_SUCCESS" );
    }

    @Override
    public void BUY_FAILED(final String pid, final int Quantity, final String Uid,
            final String AdditionnalInfo, Object StateValue) {
        StringBuffer strBuf = new StringBuffer();
        // Failure state must be an ErrorStateValue. Its code, value and message go out as three
        // tab-separated fields in that order, so code 5 yields "5", a tab, errorValue, a tab, then
        // errorMsg.
        ErrorStateValue errorStateValue = (ErrorStateValue)StateValue;
        strBuf.append( String.valueOf(errorStateValue.errorCode) ).append("\t")
              .append( errorStateValue.errorValue ).append("\t")
              .append( errorStateValue.errorMsg );
        
        String strQuantity;
        try{
        	strQuantity = String.valueOf(Quantity);
        } catch (Exception e) {
        	e.printStackTrace();
            strQuantity = String.valueOf(0);
        }
        
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setPid", pid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setQuantity", strQuantity );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setUid", Uid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setAdditionalInfo", AdditionnalInfo );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setStateValue", strBuf.toString() );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "sendCallback", "BUY_FAILED" );
    }

    @Override
    public void BUY_CANCELED(final String pid, final int Quantity, final String Uid,
            final String AdditionnalInfo, Object StateValue) {
        
        String strQuantity;
        try{
        	strQuantity = String.valueOf(Quantity);
        } catch (Exception e) {
        	e.printStackTrace();
            strQuantity = String.valueOf(0);
        }
        
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setPid", pid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setQuantity", strQuantity );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setUid", Uid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setAdditionalInfo", AdditionnalInfo );
        // Unlike the success and failure paths, the cancel state is not flattened: StateValue is
        // cast straight to String and sent as is.
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setStateValue", (String)StateValue );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "sendCallback", "BUY_CANCELED" );
    }

    @Override
    public void RESTORE_SUCCESS(final String pid, final int Quantity, final String Uid,
            final String AdditionnalInfo, Object StateValue) {
        StringBuffer strBuf = new StringBuffer();
        // Restore success uses the same tab join as BUY_SUCCESS, producing the same string format
        // for both events.
        String[]SuccessStateValue = (String[])StateValue; 
        for(int i=0 ; i<SuccessStateValue.length ; i++){
            if(i!=0){
                strBuf.append( "\t" );
            }
            strBuf.append(SuccessStateValue[i]);
        }
        
        String strQuantity;
        try{
        	strQuantity = String.valueOf(Quantity);
        } catch (Exception e) {
        	e.printStackTrace();
            strQuantity = String.valueOf(0);
        }
        
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setPid", pid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setQuantity", strQuantity );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setUid", Uid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setAdditionalInfo", AdditionnalInfo );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setStateValue", strBuf.toString() );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "sendCallback", "RESTORE_SUCCESS" );
    }
    
    @Override
	public void PURCHASE_UPDATED(String pid, int Quantity, String Uid, String AdditionnalInfo, Object StateValue) {
        String strQuantity;
        try{
        	strQuantity = String.valueOf(Quantity);
        } catch (Exception e) {
        	e.printStackTrace();
            strQuantity = String.valueOf(0);
        }
        
        // A missing state becomes an empty string so setStateValue receives a String; a non-null
        // value of any other type would fail the cast below.
        if( StateValue == null ){
            StateValue = "";
        }
        
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setPid", pid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setQuantity", strQuantity );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setUid", Uid );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setAdditionalInfo", AdditionnalInfo );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setStateValue", (String)StateValue );
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "sendCallback", "PURCHASE_UPDATED" );
	}

    @Override
    public void AUTHORIZE_LICENSE_SUCCESS(Object StateValue) {
        // License results send no pid, quantity or sendCallback messages; the message name alone
        // carries the event, and the cast requires StateValue to be a String.
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setAUTHORIZE_LICENSE_SUCCESS", (String)StateValue );
    }
    
    @Override
    public void AUTHORIZE_LICENSE_FAILED(Object StateValue) {
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setAUTHORIZE_LICENSE_FAILED", (String)StateValue );
    }
    
    @Override
    public void TARGETING_SUCCESS(int target) {
        String strTarget;
        try { 
            strTarget = String.valueOf(target);
        } catch (Exception e) {
            e.printStackTrace();
            strTarget = String.valueOf(0);
        }
        
        // The target number is sent as decimal text, so 2 becomes "2", on its own message with no
        // sendCallback step.
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setTARGETING_SUCCESS", strTarget );
    }
    
    @Override
    public void TARGETING_FAILED(int errorCode) {
        String strError;
        try{
            strError = String.valueOf(errorCode);
        } catch (Exception e) {
            e.printStackTrace();
            strError = String.valueOf(0);
        }
        
        // The error code travels the same way, as decimal text on a dedicated message.
        UnityPlayer.UnitySendMessage( InAppUnityPlugin.unityObjectName, "setTARGETING_FAILED", strError );
    }
}
