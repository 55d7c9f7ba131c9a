package com.ralvovio.driverbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.dao.DatabaseOperator;
import com.ralvovio.driverbook.model.LoginInfo;
import com.ralvovio.driverbook.net.BaseTask1;
import com.ralvovio.driverbook.webviewdemo.Login;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J6: log in through HttpUtils; BaseTask1 logs in by itself for an order task and sends the session cookie. */
public class LoginTest extends AppTestBase {

	@Test
	public void loginGetsSessionAndOrderTaskSendsCookie() {
		CommonString app = (CommonString) RuntimeEnvironment.getApplication();
		LoginInfo info = new Login().login(app, null, new Login.LoginInputParams(0, "755", "zhangsan", "pass123"));
		assertFalse(info.getSessionId().isEmpty());

		// the stored account of the last login; no session yet
		DatabaseOperator.storeLoginAndPassword(app, "userinfo", "1", "0", "", "lisi", "pass456", "755", "755");
		app.sessionId = "";
		new BaseTask1(app).ParseM("/getStatus.jsp?p1=0&p2=755&p3=755&p4=0&p5=1&p6=0&p7=1&p8=&p9=0", 45, true);
		assertFalse(app.sessionId.isEmpty());
		// the server knows the caller by the cookie alone (p1 names the guest)
		assertEquals("李四", app.roadStatus.getNickName());
	}

	@Test
	public void wrongPasswordOrNoServerGivesNoLogin() {
		CommonString app = (CommonString) RuntimeEnvironment.getApplication();
		assertNull(new Login().login(app, null, new Login.LoginInputParams(0, "755", "zhangsan", "nope")));
		app.communityServerURL = "http://127.0.0.1:1";
		assertNull(new Login().login(app, null, new Login.LoginInputParams(0, "755", "zhangsan", "pass123")));
	}
}
