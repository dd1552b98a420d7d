/*
 * Holds one message that serves as both a text and a binary wireless message. Callers set its
 * text, bytes and address, and its timestamp is fixed when the object is created.
 */
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.TextMessage;

public class XMessage implements BinaryMessage, TextMessage {
	private String payloadText;
	private String address;
	private byte[] payloadData;
	private final Date timestamp = new Date();
	
	public String getPayloadText() {
		return payloadText;
	}
	public void setPayloadText(String data) {
		this.payloadText = data;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String addr) {
		this.address = addr;
	}
	public Date getTimestamp() {
		return timestamp;
	}
	public byte[] getPayloadData() {
		return payloadData;
	}
	public void setPayloadData(byte[] data) {
		this.payloadData = data;
	}	
	
	/**
	 * Reports the text message type name whatever the payload holds.
	 */
	public String toString(){
		return "javax.wireless.messaging.TextMessage";
	}
}
