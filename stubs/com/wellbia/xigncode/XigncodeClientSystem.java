package com.wellbia.xigncode;

/**
 * Stand-in for the Xigncode anti-cheat engine object (the engine is not rebuilt here). The client
 * holds one after initialize; Hercules.getXigncodeVersion reads its revision and JAR_VERSION by
 * reflection. Callback is what the game implements to hear detections and send packets.
 */
public class XigncodeClientSystem {
	private static final int JAR_VERSION = 1;

	public interface Callback {
		void OnHackDetected(int nHackCode, String szInfo);
		int SendPacket(byte[] cPackets);
	}

	private int ZCWAVE_GetRevision() {
		return 1;
	}
}
