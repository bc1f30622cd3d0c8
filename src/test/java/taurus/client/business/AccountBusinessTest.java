/*
 * Login is refused with a WebException both for a known id with a wrong password and for an id
 * that has no account.
 */
package taurus.client.business;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.taurus.web.WebException;

import org.junit.jupiter.api.Test;

import taurus.RobotWorld;

class AccountBusinessTest {

	@Test
	void wrongPasswordOrIdIsRefused() throws Exception {
		RobotWorld.reset();
		RobotWorld.account(101, "secret", 9998, 0);
		assertThrows(WebException.class, () -> new AccountBusiness().idPasswordLogin(101, "guess"));
		assertThrows(WebException.class, () -> new AccountBusiness().idPasswordLogin(102, "secret"));
	}
}
