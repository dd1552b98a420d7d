// 代替无仓库提供的 WMA (JSR 120) API，仅含 XMessage 用到的成员
package javax.wireless.messaging;

public interface BinaryMessage extends Message {
	byte[] getPayloadData();

	void setPayloadData(byte[] data);
}
