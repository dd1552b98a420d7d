// 代替无仓库提供的 WMA (JSR 120) API，仅含 XMessage 用到的成员
package javax.wireless.messaging;

import java.util.Date;

public interface Message {
	String getAddress();

	void setAddress(String addr);

	Date getTimestamp();
}
