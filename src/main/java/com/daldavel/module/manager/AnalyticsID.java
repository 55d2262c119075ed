/*
 * Keeps one process-wide UUID as an analytics identifier, persisted in ModuleDataProperties under
 * KEY_ANALYTICS_ID. The singleton constructor loads the stored properties first and only generates
 * and saves a random UUID when none is stored, so later runs reuse the same value. toString
 * renders the UUID as compact Base64.
 */
package com.daldavel.module.manager;

import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

class AnalyticsID {
	static final String KEY_ANALYTICS_ID = "common.analytics_id";
	
	UUID uuid = null;
	
	// singleton
	private static final AnalyticsID ourInstance = new AnalyticsID();

	static AnalyticsID getInstance() {
		return ourInstance;
	}

	private AnalyticsID() {

		// Loading must come before the null check; otherwise a new UUID would overwrite the stored
		// one on every start.
		loadFromProperty();
		
		if(uuid == null) {
			createNewUUID();
			saveToProperty();
		}
		
	}
	
	private void loadFromProperty() {
		ModuleDataProperties.loadProperties();

		String value = ModuleDataProperties.getProperty(KEY_ANALYTICS_ID);
		if(value != null) {
			// The stored text must be in standard UUID form, or UUID.fromString throws and
			// construction fails.
			uuid = UUID.fromString(value);
		}
	}
	
	private void createNewUUID() {
		uuid = UUID.randomUUID();
	}
	
	private void saveToProperty() {
		if(uuid != null) {
			ModuleDataProperties.setProperty(KEY_ANALYTICS_ID, uuid.toString());
			ModuleDataProperties.storeProperties();
		}
	}
	

	
	public void toDebugString() {
		byte[] t = new byte[16];
		ByteBuffer bb = ByteBuffer.wrap(t);
		// Layout is the low 64 bits then the high 64 bits, each written least-significant byte
		// first.
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putLong( uuid.getLeastSignificantBits() );
		bb.putLong( uuid.getMostSignificantBits() );
		String base64Exp = Base64.encodeToString( bb.array(), Base64.NO_WRAP );

		
		// BigInteger reads these bytes as big-endian two's complement, so the decimal form can be
		// negative.
		BigInteger bi = new BigInteger( bb.array() );
		
		Log.e("TEST", "\n UUID (HEX) = "+uuid.toString() + " [Size:" + uuid.toString().length() + "]" );
		Log.e("TEST", "\n UUID (DEC) = "+bi.toString() + " [Size:" + bi.toString().length() + "]"  );
		Log.e("TEST", "\n UUID (Base64) = "+base64Exp + " [Size:" + base64Exp.length() + "]"  );
	}
	
	@Override
	public String toString() {
		if(uuid != null) {
			byte[] t = new byte[16];
			ByteBuffer bb = ByteBuffer.wrap(t);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.putLong( uuid.getLeastSignificantBits() );
			bb.putLong( uuid.getMostSignificantBits() );
			// Sixteen bytes encode to 24 Base64 characters, including two padding characters, with
			// no line breaks.
			String base64Exp = Base64.encodeToString( bb.array(), Base64.NO_WRAP );
			return base64Exp;
		} else {
			return super.toString();
		}
	}

}
