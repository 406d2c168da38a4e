/*
 * Registers a new name through AppTestSupport.register and checks that the returned user carries
 * that login name and a uid above zero.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Test
	public void registerSignsInTheNewUser() throws Exception {
		String name = AppTestSupport.newName();
		UserItem user = AppTestSupport.register(name);
		assertEquals(name, user.getLoginname());
		assertTrue(user.getUid() > 0);
	}
}
