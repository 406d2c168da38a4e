package com.alvetor.terminal.sns.chinaface.util.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Parent of the reply handlers: keeps the screen's Handler and tells it when a request failed
 * (arg1 0 and a "message" to show).
 */
public abstract class BaseHandler extends DefaultHandler {

	protected Handler handler;

	public BaseHandler(Handler handler) {
		this.handler = handler;
	}

	public void sendInfo() {
		send("网络连接失败，请稍后再试");
	}

	public void sendParseException() {
		send("数据解析出错");
	}

	public void sendSaxException() {
		send("返回的数据格式有误");
	}

	private void send(String message) {
		// A handler built without a Handler drops failures silently.
		if (handler != null) {
			// A new Message every time, because a Message must not be queued twice.
			Message msg = new Message();
			msg.arg1 = 0;
			Bundle bundle = new Bundle();
			bundle.putString("message", message);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
